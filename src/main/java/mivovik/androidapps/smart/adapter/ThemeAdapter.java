/*
 * Lists the available themes with a preview background and a name, and marks the selected one.
 * updateDataSet replaces the adapter's own list and redraws. A tap hands the row position, read
 * back from the view id, to the listener given at construction.
 */
package mivovik.androidapps.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.holder.ThemeView;
import mivovik.androidapps.smart.interfaces.onGenericListener;
import mivovik.androidapps.smart.model.ThemeData;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeView> {
	
	private List<ThemeData> mThemeList;
	private onGenericListener mListener;
	
	public ThemeAdapter(onGenericListener mListener) {
		this.mListener = mListener;
		mThemeList = new ArrayList<ThemeData>();
	}
	
	/**
	 * Entries are copied; null clears the list.
	 */
	public void updateDataSet(List<ThemeData> themeList) {
		mThemeList.clear();
		if(themeList!=null) {
			mThemeList.addAll(themeList);
		}
		notifyDataSetChanged();
	}

	@Override
	public ThemeView onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.theme_data_item, parent, false);

		return new ThemeView(v);
	}

	@Override
	public void onBindViewHolder(ThemeView holder, int position) {
		ThemeData mThemeData = mThemeList.get(position);
		holder.getThemebg().setBackgroundResource(mThemeData.getmResToolbar());
		holder.getThemeName().setText(mThemeData.getThemeName());
		// Both branches set visibility, so a recycled row never keeps another theme's marker.
		if(mThemeData.isThemeSel()) {
			holder.getThemeSelView().setVisibility(View.VISIBLE);
		}
		else {
			holder.getThemeSelView().setVisibility(View.GONE);	
		}
		// The position is kept as the view id so the click handler can recover it.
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
		return (mThemeList!=null) ? mThemeList.size() : 0;
	}
}
