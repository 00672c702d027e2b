/*
 * Lays out the main screen's option tiles and routes taps to a listener. The first six positions
 * are switchable options. Each shows a green or light-grey indicator for its on state, and while
 * the public mEnabled flag is false they are drawn light grey and ignore taps. Later positions
 * never show the indicator and stay dark grey and tappable whatever mEnabled holds.
 */
package mivovik.androidapps.smart.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.holder.MainViewHolder;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.model.ScreenData;

import java.util.List;

public class MainViewAdapter extends RecyclerView.Adapter<MainViewHolder> {

	private List<ScreenData> mOptionList;
	private onRecyclerViewInterface mListener;
	/**
	 * Read on every bind and every tap. After changing it, the list must be rebound for the
	 * colours to follow.
	 */
	public boolean mEnabled;

	/**
	 * The list is kept as passed, not copied.
	 */
	public MainViewAdapter(List<ScreenData> optionList,onRecyclerViewInterface listener) {
		mEnabled = true;
		mListener = listener;
		mOptionList = optionList;
	}

	@Override
	public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.main_screen_item, parent, false);

		return new MainViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final MainViewHolder holder, int position) {
		ScreenData option = mOptionList.get(position);
		holder.optionImageView.setImageResource(option.getmResource());
		holder.optionsText.setText(option.getSettingName());
		if(position < 6) {
			holder.optionsTogView.setVisibility(View.VISIBLE);
			// The indicator's background must be a GradientDrawable, or this cast throws.
			GradientDrawable bgShape = (GradientDrawable) holder.optionsTogView.getBackground();
			if(bgShape != null) {
				if(option.isSettignOn()) {
					bgShape.setColor(Color.GREEN);
				} else {
					bgShape.setColor(Color.LTGRAY);
				}
			}
		} else {
			holder.optionsTogView.setVisibility(View.GONE);
		}

		if(mEnabled) {
			holder.optionImageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
			holder.optionsText.setTextColor(Color.DKGRAY);
		} else {
			if(position < 6) {
				holder.optionImageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
				holder.optionsText.setTextColor(Color.LTGRAY);
			} else {
				holder.optionImageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
				holder.optionsText.setTextColor(Color.DKGRAY);
			}
		}

		holder.itemView.setId(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = v.getId();
				// Worked example: with mEnabled false, a tap at position 3 does nothing, while a
				// tap at position 7 still reaches the listener.
				if(position < 6) {
					if(mEnabled && mListener != null) {
						mListener.onItemClicked(position);
					}
				} else {
					if(mListener != null) {
						mListener.onItemClicked(position);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return (mOptionList!=null) ? mOptionList.size() : 0;
	}
}
