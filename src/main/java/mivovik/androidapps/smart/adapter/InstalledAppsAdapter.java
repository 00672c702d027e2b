/*
 * Shows installed apps in a list, with a switch per row that turns announcing on or off for that
 * package. The adapter owns its own list, which updateDataset refills. Binding writes the stored
 * selection into the switch. Toggling the switch updates the in-memory item and also persists a
 * flag for the package name kept in the switch's tag. Row taps report the position to the listener
 * set by setListener.
 */
package mivovik.androidapps.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.calltalking.sp.AppInfoInstall;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.holder.InstalledAppsView;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsView>{
	private List<AppInfoInstall> mShareApplList;
	private onRecyclerViewInterface mListener;
	
	public InstalledAppsAdapter() {
		mShareApplList = new ArrayList<>();
	}
	
	public void setListener(onRecyclerViewInterface listener) {
		this.mListener = listener;
	}

	/**
	 * Copies the entries instead of keeping the caller's list. Null or an empty list leaves the
	 * adapter empty, and it still redraws.
	 */
	public void updateDataset(List<AppInfoInstall> shareApplList) {
		mShareApplList.clear();
		if(shareApplList!=null && shareApplList.size()>0) {
			mShareApplList.addAll(shareApplList);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public InstalledAppsView onCreateViewHolder(ViewGroup parent, int viewType) {
		  View v = LayoutInflater.from(parent.getContext())
			        .inflate(R.layout.extraapp_list_rtl, parent, false);

		    return new InstalledAppsView(v);
	}

	@Override
	public void onBindViewHolder(final InstalledAppsView holder, int position) {
		AppInfoInstall app = mShareApplList.get(position);
		holder.getmAppTiltle().setText(app.getLabel());
		holder.getmAppLogo().setImageDrawable(Utils.getIconFromPackageName(app.getPkgName(), holder.itemView.getContext()));
		// The package name travels with the switch, so the change handler reads it from the view
		// it fires on.
		holder.getmAppEnabled().setTag(app.getPkgName());
		// no listener while the bound state is set, so a rebind writes nothing
		holder.getmAppEnabled().setOnCheckedChangeListener(null);
		holder.getmAppEnabled().setChecked(app.isSelected());
		holder.getmAppEnabled().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// the row keeps the switch's state, so a later redraw or row tap starts from it
				app.setSelected(isChecked);
				// Checked is stored as 1 and unchecked as 0.
				int enable = 0;
                if (isChecked) {
                    enable = 1;
                }
				String pkgname = buttonView.getTag().toString();
                // A fresh DataManager is opened for each toggle and closed right after the single
                // update.
                DataManager mUpdate = new DataManager(holder.itemView.getContext());
                mUpdate.updateSingle(pkgname, enable);
                mUpdate.close();
			}
		});
		// The position is stored as the view id so the click handler can read it back from the
		// clicked view.
		holder.itemView.setId(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = v.getId();
				if(mListener!=null) {
					mListener.onItemClicked(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return (mShareApplList!=null) ? mShareApplList.size() : 0;
	} 
}
