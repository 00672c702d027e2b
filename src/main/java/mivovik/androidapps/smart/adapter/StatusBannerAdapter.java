/*
 * Serves a ViewPager one inflated page per StatusData in the caller's list. instantiateItem adds
 * the page to the container and returns that view as the page key, which isViewFromObject matches
 * by identity and destroyItem removes.
 */
package mivovik.androidapps.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.model.StatusData;

import java.util.List;

/**
 * Status banner pages: one page per StatusData, showing the big value above its caption
 * (R.layout.status_banner_page).
 */
public class StatusBannerAdapter extends PagerAdapter {

    /**
     * Edits to the caller's list reach the pager only after notifyDataSetChanged is called on this
     * adapter.
     */
    private List<StatusData> mStatusList;

    /**
     * The list is kept by reference, not copied.
     */
    public StatusBannerAdapter(List<StatusData> statusList) {
        mStatusList = statusList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks for one.
        return (mStatusList != null) ? mStatusList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StatusData data = mStatusList.get(position);
        // The container supplies layout params, but attachToRoot stays false because addView
        // attaches the page below.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.status_banner_page, container, false);
        ((TextView) page.findViewById(R.id.banner_value)).setText(data.getVal());
        ((TextView) page.findViewById(R.id.banner_caption)).setText(data.getVal_text());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
