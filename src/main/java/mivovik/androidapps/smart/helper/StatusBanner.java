/*
 * Builds the cards for a status banner: battery percent, number of known apps and number of
 * enabled apps. Each card is a value string plus a resource label. getStatusData fills the list in
 * that order and returns it. The list is a field, so each call appends three more entries to the
 * same list.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;

import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.model.StatusData;
import mivovik.androidapps.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

public class StatusBanner {

    private List<StatusData> mStatusList = null;
    private Context mContext;

    public StatusBanner(Context context)
    {
        mContext = context;
        mStatusList = new ArrayList<>();
    }

    public List<StatusData> getStatusData()
    {
        // The order of these three calls sets the order of the cards.
        addBatteryData();
        addTotalAppIsntalled();
        addAppsEnabled();
        return mStatusList;
    }

    /**
     * Counts the rows returned by getAllApps. An empty, null or failing query leaves the count at
     * 0, and the manager is closed afterwards if it is still open.
     */
    private void addTotalAppIsntalled()
    {
        DataManager manager = new DataManager(mContext);
        int mAppsCount = 0;
        try {
            Cursor mCursor = manager.getAllApps();
            if(mCursor!=null && mCursor.getCount()>0) {
                mAppsCount = mCursor.getCount();
                mCursor.close();
            }
            // Closes the cursor when the branch above did not, such as when it had no rows.
            if(mCursor!=null && !mCursor.isClosed())
                mCursor.close();

        }catch (Exception e)
        {

        }
        if(manager.isOpen())
            manager.close();

        StatusData _app = new StatusData();
        _app.setVal(""+mAppsCount);
        _app.setVal_text(mContext.getString(R.string.apps_installed));
        mStatusList.add(_app);
    }

    private void addAppsEnabled()
    {
        DataManager dataManager = new DataManager(mContext);
        int mAppsCount = 0;
        try {
            // Counts rows whose pkg_enable is 1, with the same zero-on-empty-or-error rule as the
            // installed count.
            Cursor mCursor = dataManager.fetchDistAll("pkg_enable = 1", null);
            if(mCursor!=null && mCursor.getCount()>0)
            {
                mAppsCount = mCursor.getCount();
                mCursor.close();
            }
            if(mCursor!=null && !mCursor.isClosed())
                mCursor.close();

        }catch (Exception e)
        {

        }
        if(dataManager.isOpen())
            dataManager.close();
        StatusData _app = new StatusData();
        _app.setVal(""+mAppsCount);
        _app.setVal_text(mContext.getString(R.string.apps_enabled));
        mStatusList.add(_app);
    }

    private void addBatteryData()
    {
        // A null receiver reads the sticky battery broadcast once without registering anything.
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to a percent and truncates it; for example, level 37 of scale 50 gives
        // 74.
        int _batlevel = (int) ((level / (float) scale) * 100);
        StatusData _bat = new StatusData();
        _bat.setVal(_batlevel+"%");
        _bat.setVal_text(mContext.getString(R.string.battery_percent));
        mStatusList.add(_bat);
    }
}
