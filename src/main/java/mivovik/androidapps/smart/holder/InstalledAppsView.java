/*
 * Holds the title, logo and enable switch of one installed-app row for a RecyclerView adapter. The
 * views are looked up once, when the holder is created, so each rebind reuses them.
 */
package mivovik.androidapps.smart.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.annoucer.R;

public class InstalledAppsView extends RecyclerView.ViewHolder {

    private TextView mAppTiltle;
    private ImageView mAppLogo;
    private SwitchCompat mAppEnabled;

    /**
     * Finds each child by id in the row layout; an id absent from that layout leaves its field
     * null.
     */
    public InstalledAppsView(View view)
    {
        super(view);
        mAppTiltle = view.findViewById(R.id.shareapptext);
        mAppLogo = view.findViewById(R.id.shareapplogo);
        mAppEnabled = view.findViewById(R.id.app_added);
    }

    public TextView getmAppTiltle() {
        return mAppTiltle;
    }

    public ImageView getmAppLogo() {
        return mAppLogo;
    }

    public SwitchCompat getmAppEnabled() {
        return mAppEnabled;
    }
}
