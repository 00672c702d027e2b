package mivovik.androidapps.smart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import mivovik.androidapps.smart.model.StatusData;

import java.util.List;

/**
 * Status banner pages: one page per StatusData, showing the big value above its caption, in white
 * and centred.
 */
public class StatusBannerAdapter extends PagerAdapter {

    private List<StatusData> mStatusList;

    /**
     * The list is kept by reference, not copied.
     */
    public StatusBannerAdapter(List<StatusData> statusList) {
        mStatusList = statusList;
    }

    @Override
    public int getCount() {
        return (mStatusList != null) ? mStatusList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        StatusData data = mStatusList.get(position);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);

        TextView valueText = new TextView(context);
        valueText.setTextColor(Color.WHITE);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        valueText.setText(data.getVal());
        page.addView(valueText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView captionText = new TextView(context);
        captionText.setTextColor(Color.WHITE);
        captionText.setGravity(Gravity.CENTER);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        captionText.setText(data.getVal_text());
        page.addView(captionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
