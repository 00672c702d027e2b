/*
 * Builds each cell of a title-and-image list and sizes the cell from the screen width, height and
 * density given to the constructor. getView inflates a row only when no recycled view is passed
 * in. A new row gets its size and font once, and its text and image views are cached in a
 * RecordHolder tag. A recycled row skips that setup and only binds the item at its position.
 */
package mivovik.androidapps.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.R;

import java.util.ArrayList;

public class CallAnnoucerAdapter extends ArrayAdapter<AdapterItemHelper> {
	Context context;
	ArrayList<AdapterItemHelper> data = new ArrayList<AdapterItemHelper>();
	int layoutResourceId,mWidth,mHeight;
	int mDpi;
	/**
	 * The context must be an Activity, because getView casts it to get the inflater. The list is
	 * kept as passed, so later changes to it show on the next redraw.
	 */
	public CallAnnoucerAdapter(Context context,int layoutRsrcId,ArrayList<AdapterItemHelper> imageItem,int width,int height,int dpi) {
		super(context, layoutRsrcId, imageItem);
		layoutResourceId = layoutRsrcId;
        this.context = context;
        data = imageItem;
        mWidth = width;
        mHeight = height;
        mDpi = dpi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			RelativeLayout mParent = row.findViewById(R.id.layout);
			int lengthLand,lengthPort,lWidth;
			// Worked example, landscape 1920x1080 at 240 dpi: height is 1080/2+60-70 = 530 and
			// width is 1920/3 = 640. Portrait 1080x1920 gives a height of 1920/3-70 = 570 and a
			// width of 1080/2 = 540.
			if(mWidth>mHeight)
			{	//Landscape
				lengthLand = mHeight/2;
				lengthLand = lengthLand+60;
				lWidth = mWidth/3;
				// The size changes only above 160 dpi. Otherwise the cell keeps the size set in
				// the layout file.
				if(mDpi>120 && mDpi>160)
				{
					lengthLand = lengthLand-70;
					mParent.getLayoutParams().height = lengthLand;
					mParent.getLayoutParams().width = lWidth;
				}
			}
			else
			{	//Portrait
				lengthPort = mHeight/3;
				lWidth = mWidth/2;
				if(mDpi>120 && mDpi>160)
				{
					lengthPort = lengthPort-70;
					mParent.getLayoutParams().height = lengthPort;
					mParent.getLayoutParams().width = lWidth;
				}
			}
			
			holder = new RecordHolder();
			// Loaded for each newly inflated row, never for recycled ones.
			Typeface mType = Typeface.createFromAsset(context.getResources().getAssets(), "Roboto-Condensed.ttf");
			holder.txtTitle = row.findViewById(mivovik.androidapps.smart.annoucer.R.id.item_text);
			holder.txtTitle.setTypeface(mType);
			holder.imageItem = row.findViewById(mivovik.androidapps.smart.annoucer.R.id.item_image);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		AdapterItemHelper item = data.get(position);
		holder.txtTitle.setText(item.getTitle());
		holder.imageItem.setImageResource(item.getImage());
		return row;
	}
	
	static class RecordHolder {
		TextView txtTitle;
		ImageView imageItem;
	}
}
