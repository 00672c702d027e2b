/*
 * Lets the user pick an installed app and share a text message with a store link to this app.
 * onCreate asks the package manager for every activity that accepts ACTION_SEND with a text type,
 * stores them in mShareApplList, and binds that list to a grid through the inner adapter. Tapping
 * a grid cell, or on older platforms the cell's icon, builds a text/plain send intent pinned to
 * that app's package, starts it, and closes this screen. If nothing handles sharing, a toast is
 * shown and the grid is never set up.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class CallAnnouncerShareClass extends AppCompatActivity {
	private Toolbar mToolbar;
	private Context mContext;
	/**
	 * Filled only by initShareIntent; a grid position is used directly as an index here by the
	 * adapter and by both click handlers.
	 */
	private ArrayList<ResolveInfo> mShareApplList = new ArrayList<ResolveInfo>();
	private ShareAppListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so that the
		// inflated views pick it up.
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app_list);
		mContext = getBaseContext();
		mToolbar = findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Replaces the base context assigned above; the adapter's inflater and its label and icon
		// lookups use this application context.
		mContext = getApplicationContext();

		initShareIntent("text/*");
		// Returns without calling finish, so the activity stays open with the toolbar and a grid
		// that has no adapter.
		if (mShareApplList.size() == 0) {
			try {
				Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
			} catch (WindowManager.BadTokenException e) {
			}
			return;
		}

		GridView gridview = findViewById(R.id.share_popup);

		gridview.setFocusable(true);
		gridview.setClickable(true);
		gridview.setFocusableInTouchMode(true);
		mAdapter = new ShareAppListAdapter(mContext);
		gridview.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				ResolveInfo app = mShareApplList.get(position);
				try {
					Intent shareIntent = getShareIntent(app.activityInfo.packageName);
					// The intent is started from the application context, which is why
					// getShareIntent sets FLAG_ACTIVITY_NEW_TASK.
					getApplicationContext().startActivity(shareIntent);
				} catch (ActivityNotFoundException e) {
					try {
						Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
					} catch (WindowManager.BadTokenException e1) {
					}
				}
				// Runs whether or not the start succeeded, so every pick closes this screen.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Passes the incoming context through LocaleHelper.onAttach with "en" and attaches
		// whatever it returns, so resources resolve through that context.
		super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
	}

	protected void onResume() {
		super.onResume();
		mToolbar.setTitle(R.string.share_app);
	}

	private Intent getShareIntent(String packageName) {
		String message = getString(R.string.share_text);
		String extra_txt = getString(R.string.extra_text);
		// The body is the share_text string followed by the Play Store details link for this app's
		// package id.
		String fullMessage = message + " https://play.google.com/store/apps/details?id="
				+ "mivovik.androidapps.smart.annoucer";
		Intent target = new Intent(Intent.ACTION_SEND);
		target.setType("text/plain");
		target.putExtra(Intent.EXTRA_SUBJECT, extra_txt);
		target.putExtra(Intent.EXTRA_TEXT, fullMessage);
		target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Setting the package sends the intent straight to the chosen app instead of showing the
		// system chooser.
		target.setPackage(packageName);
		return target;
	}

	private void initShareIntent(String type) {
		// Cleared first so repeated calls don't duplicate entries; every match from the query is
		// then copied in the order it was returned.
		mShareApplList.clear();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(type);
		List<ResolveInfo> resInfo = getApplicationContext().getApplicationContext().getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				mShareApplList.add(info);
			}
		}
	}

	private class ShareAppListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ShareAppListAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return mShareApplList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ResolveInfo; code that needs the app reads
			// mShareApplList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated and get their holder and optional font once; recycled rows
			// reuse the stored holder and only rebind the text, icon and tag below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shareapp_layout_item, null);
				holder = new ViewHolder();
				holder.mShareAppText = convertView.findViewById(R.id.shareapptext);
				holder.mShareAppIcon = convertView.findViewById(R.id.shareapplogo);
				convertView.setTag(holder);
				Typeface tf = Utils.getFont(getApplicationContext());
				if (tf != null) {
					holder.mShareAppText.setTypeface(tf);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResolveInfo info = mShareApplList.get(position);
			String appName = info.loadLabel(mContext.getPackageManager()).toString();
			holder.mShareAppText.setText(appName);
			holder.mShareAppIcon.setImageDrawable(info.loadIcon(mContext.getPackageManager()));
			// The package name is kept on the icon so the listener below reads the current row's
			// package at click time, even after the view has been recycled.
			holder.mShareAppIcon.setTag(info.activityInfo.packageName);

			// Below KitKat the icon gets its own listener that repeats the grid click path: share
			// to that package, show a toast on failure, then finish.
			if (Utils.SDK_VERSION < Build.VERSION_CODES.KITKAT) {
				holder.mShareAppIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent shareIntent = getShareIntent(holder.mShareAppIcon.getTag().toString());
							getApplicationContext().startActivity(shareIntent);
						} catch (ActivityNotFoundException e) {
							try {
								Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
							} catch (WindowManager.BadTokenException e1) {
							}
						}
						finish();
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			TextView mShareAppText;
			ImageView mShareAppIcon;
		}
	}
}
