/*
 * Gives each settings screen its start-up order. First the selected theme is applied, then a frame
 * layout is chosen, then the toolbar is installed with an up arrow. On first creation only, the
 * subclass's fragment is placed under its tag, so subclasses only supply getFragmentTag and
 * getRequiredFragment. Subclasses can call checkSettings to block the screen with a dialog until
 * notification access is granted, and can use getmToolbar to retitle the toolbar.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * Base for settings screens: applies theme and the app language, sets up the toolbar, and hosts one
 * fragment supplied by the subclass under its tag.
 */
public abstract class AnnouncerBaseActvity extends BaseActivity {

	private Toolbar mToolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Applying Theme
		super.setTheme(Utils.sThemeSelected);
		
		// Must follow setTheme, because the theme has to be in place before the window and its
		// views are created.
		super.onCreate(savedInstanceState);
		
		// Only the call settings screen on Android 9 (API 28) or later gets the alternate frame;
		// every other case uses the standard one.
		if (this instanceof CallAnnouncerCallSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setContentView(R.layout.pref_frame_calllayout);
		}else {
			setContentView(R.layout.pref_frame_layout);
		}

		// Assigned after setContentView, since the view exists only once the layout is set.
		mAdViewLayout = findViewById(R.id.adlayout);
		
		mToolbar = findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		// getSupportActionBar is non-null here only because the toolbar was installed on the line
		// before.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The fragment is added only on first creation. After recreation, the fragment manager
		// restores the existing one itself.
		if (savedInstanceState == null) {
			// An existing fragment under the same tag is reused instead of building a new one.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
			if(fragment==null) {
				fragment = getRequiredFragment();
			 }
			 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			 ft.replace(R.id.fragment_container, fragment, getFragmentTag());
			 ft.commit();
		 }
	}

	@Override
	protected void attachBaseContext(Context newBase) {
        // Every screen extending this class gets its resources in the stored app language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
	}
	
	abstract String getFragmentTag();
	
	abstract Fragment getRequiredFragment();

    protected void checkSettings() {
        // Does nothing when notification listener access is on. Otherwise it shows a
        // non-cancelable dialog, so the user must open settings or leave the screen.
        if(!Utils.isNotificationListenerSettingsOn(AnnouncerBaseActvity.this)) {
            //requires manual navigation
            final View layout = getLayoutInflater().inflate(R.layout.popuplayout, null);
            TextView mPopupMsg = layout.findViewById(R.id.popupmsg);
            final Typeface mFont = Utils.getFont(getApplicationContext());
            if(mFont!=null) {
                mPopupMsg.setTypeface(mFont);    
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getResources().getString(R.string.allow_smart)+" "+getApplicationContext().getResources().getString(R.string.app_name));
            builder.setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
                            // Opened for result with request code 0. If no activity handles the
                            // action, the exception path below runs.
                            Intent mPopupintent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            startActivityForResult(mPopupintent,0);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                // A BadTokenException from the toast is swallowed so the screen
                                // still finishes.
                                Toast.makeText(getApplicationContext(),R.string.feature_not_supported, Toast.LENGTH_SHORT).show();
                            }
                            catch (WindowManager.BadTokenException exce){}
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
            AlertDialog alert = builder.create();
            // The dialog buttons exist only once it is shown, so their font is set in this
            // listener.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    Button mPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    mPositive.setTypeface(mFont);
                    Button mNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    mNegative.setTypeface(mFont);	
                }
            });
            alert.show();
        }
    }

    Toolbar getmToolbar() {
        return mToolbar;
    }
}
