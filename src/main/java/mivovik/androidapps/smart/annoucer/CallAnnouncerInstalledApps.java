/*
 * Lets the user pick which launchable apps are switched on, backed by an app table reached through
 * DataManager. On the first visit it fills the table from the launcher activities on the device,
 * with every app off. A pull to refresh adds apps not yet stored and deletes listed ones that no
 * longer have a launch intent. mUpdatedAppList is reloaded from the table for display and search,
 * and a tap flips one entry both in that list and in the table. A banner ad is shown only while
 * the device has a network connection, and is hidden again if loading fails.
 */
package mivovik.androidapps.smart.annoucer;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mivovik.androidapps.calltalking.sp.AppInfoInstall;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.InstalledAppsAdapter;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.provider.DataManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallAnnouncerInstalledApps extends AppCompatActivity {

    /**
     * Shared by loadAppList, which refills it, and the click handler, which indexes it by adapter
     * position. The two stay aligned because every non-empty reload passes this same list to the
     * adapter.
     */
    private List<AppInfoInstall> mUpdatedAppList;
    private SharedPreference mSharePref;
    private Context mContext;
    private Typeface mFont;
    private RelativeLayout mEmptyView;
    private InstalledAppsAdapter mAppsAdapter;
    private RecyclerView mAppsCheckRcy;
    private SwipeRefreshLayout swipeLayout;
    private Toolbar mToolbar;
    private AdView mAdView;
    private RelativeLayout mAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installed_app_list);
        mContext = getBaseContext();

        mAdView = findViewById(R.id.google_add);
        mAdLayout = findViewById(R.id.adlayout);

        mToolbar = findViewById(R.id.toolbar_view);
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFont = Utils.getFont(getApplicationContext());
        mUpdatedAppList = new ArrayList<>();
        mEmptyView = findViewById(R.id.emptylayout);
        TextView emptyText = findViewById(R.id.empty_txtview);
        TextView retryDescrip = findViewById(R.id.textdesc);
        if (mFont != null) {
            emptyText.setTypeface(mFont);
            retryDescrip.setTypeface(mFont);
        }

        mAppsCheckRcy = findViewById(R.id.apps_enabled_rcy);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mAppsCheckRcy.setLayoutManager(linearLayoutManager);
        mAppsCheckRcy.setHasFixedSize(true);
        mAppsAdapter = new InstalledAppsAdapter();
        mAppsAdapter.setListener(new onRecyclerViewInterface() {
            @Override
            public void onItemClicked(int position) {
                // The new state is stored as an int. A row that was on (true) becomes off and
                // writes 0; a row that was off writes 1.
                boolean currVal = mUpdatedAppList.get(position).isSelected();
                int selected = currVal ? 0 : 1;
                mUpdatedAppList.get(position).setSelected(!currVal);

                // The adapter is refreshed before the database write, so the display changes
                // before the row is stored.
                mAppsAdapter.updateDataset(mUpdatedAppList);

                final String pkgName = mUpdatedAppList.get(position).getPkgName();
                // A fresh DataManager is opened and closed for each tap.
                DataManager dbHandler = new DataManager(getApplicationContext());
                dbHandler.updateSingle(pkgName,selected);
                dbHandler.close();
            }
        });
        mAppsCheckRcy.setAdapter(mAppsAdapter);

        //the swipe layout
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // refreshTheData runs on the main thread before the delayed task is posted; the
                // 2000 ms delay only keeps the spinner visible.
                refreshTheData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        // Reloads with no filter, so any search text typed earlier no longer
                        // limits the list.
                        showData(null);
                    }
                }, 2000);
            }
        });

        swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        initAdMobXML();
    }

    @Override
    protected void onDestroy() {
        // The AdView is destroyed before the activity itself is torn down.
        if (mAdView!=null)mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources follow the persisted app language, "en" when none was chosen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    private void initAdMobXML() {
        // Without a connection the ad area is hidden at once and no ad request is made.
        if (Utils.haveNetworkConnection(getApplicationContext())) {
            mAdLayout.setVisibility(View.VISIBLE);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load hides the whole ad layout so no blank space is left
                        // behind.
                        mAdLayout.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem menuItem = menu.findItem(R.id.search_menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed without further action, because onQueryTextChange already
                // filters on every change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Each change re-queries the table; clearing the text brings back the full list.
                refreshListData(newText);
                Utils.decAdsCounter();
                return true;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The AdView is paused before super.onPause so ad work stops while the screen is hidden.
        if (mAdView!=null)mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.enable_apps);
        // The flag defaults to true, so the table is rebuilt on resume only until the flag has
        // been saved as false, which happens right after the rebuild.
        if (mSharePref.getSettingsBooleanDefault("Pref_1st_visit_app2", true)) {
            String toastString = getApplication().getResources().getString(R.string.getting_ready);
            try {
                // A BadTokenException from the toast is swallowed so the table is still filled.
                Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException ex) {

            }
            // Runs on the main thread and its result is ignored; the flag is cleared whether or
            // not the rebuild succeeded.
            populate1stTime();
            mSharePref.saveSettingsBoolean("Pref_1st_visit_app2", false);
        }

        // Runs on every resume, so the list reflects changes made while the screen was away.
        showData(null);
    }

    /**
     * searchValue is a WHERE fragment for the table query, or null for all rows. An empty result
     * shows the empty view and passes null to the adapter.
     */
    private void showData(String searchValue) {
        loadAppList(searchValue);
        if (mUpdatedAppList != null && mUpdatedAppList.size() != 0) {
            mEmptyView.setVisibility(View.GONE);
            mAppsAdapter.updateDataset(mUpdatedAppList);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mAppsAdapter.updateDataset(null);
        }
    }

    //update the list based on search value given
    private void refreshListData(String searchText) {
        char[] searchValue = searchText.toCharArray();
        int searchLen = searchValue.length;
        String value;
        // Empty text means no filter, and showData(null) lists every row.
        if (searchLen < 1) {
            DataManager dbManager = new DataManager(mContext);
            value = null;
            showData(value);
            dbManager.close();
            return;
        } else {
            value = new String(searchValue);
        }

        DataManager dbManager = new DataManager(mContext);
        // quotes are doubled so the search text stays inside the SQL literal
        value = "pkg_label LIKE '%" + value.replace("'", "''") + "%' ";
        showData(value);
        dbManager.close();

    }

    private void loadAppList(String query) {
        // The list is cleared first so a reload never mixes old and new rows, even when the query
        // returns nothing.
        mUpdatedAppList.clear();
        DataManager dbManager = new DataManager(mContext);

        AppInfoInstall installedApps;

        // The order string puts rows with a higher pkg_enable first, so apps that are switched on
        // lead the list.
        Cursor sourceCursor = dbManager.fetchDistAll(query, "pkg_enable DESC");
        if (null != sourceCursor && 0 != sourceCursor.getCount()) {
            if (sourceCursor.moveToFirst()) {
                do {

                    String packName = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("pkg_name"));
                    String label = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("pkg_label"));
                    int enabled = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("pkg_enable"));

                    // Any nonzero pkg_enable counts as selected.
                    boolean enableBool = (0 != enabled);

                    installedApps = new AppInfoInstall(packName, label, enableBool);
                    mUpdatedAppList.add(installedApps);
                } while (sourceCursor.moveToNext());
            }
            // The cursor and DataManager are closed on both paths, including when the cursor is
            // empty.
            sourceCursor.close();
            dbManager.close();
        } else {
            if (sourceCursor != null) sourceCursor.close();
            dbManager.close();
        }
    }

    /**
     * Rebuilds the table from scratch: it deletes all rows, then inserts one row per launcher
     * activity whose package name passes the filter. It returns true only when the whole pass
     * finishes; any exception is swallowed and gives false, possibly after some batches were
     * already written.
     */
    protected boolean populate1stTime() {
        boolean retBoolean = false;
        List<ContentValues> rowsToInsert = new ArrayList<>();
        try {

            DataManager dbHandler = new DataManager(getApplicationContext());
            dbHandler.delete(null);//clear the appsList table

            String packageName = null;
            PackageManager packageManager = getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities with a MAIN and LAUNCHER entry are listed, so apps without a
            // launcher entry never appear.
            final List<ResolveInfo> allInstalledApps = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

            ResolveInfo resolveInfo;
            Iterator<ResolveInfo> i = allInstalledApps.iterator();
            while (i.hasNext()) {
                ContentValues initialValues = new ContentValues();
                String label = null;
                int iconRes = 0;
                resolveInfo = i.next();

                if (resolveInfo != null) {
                    packageName = resolveInfo.activityInfo.packageName;
                    label = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                    iconRes = resolveInfo.activityInfo.icon;
                } else {
                    packageName = null;
                }

                // Package names containing any of these substrings are left out; the last one,
                // .smart.annoucer, is a segment of the package these classes live in.
                if (packageName.contains("phone") ||
                        packageName.contains(".mms") ||
                        packageName.contains(".sms") ||
                        packageName.contains(".contacts") ||
                        packageName.contains(".smart.annoucer")) {
                    //do nothing
                } else {
                    initialValues.put("pkg_name", packageName);
                    initialValues.put("pkg_label", label);
                    initialValues.put("pkg_icon", iconRes);
                    // New apps start off (0) and are switched on from the list.
                    initialValues.put("pkg_enable", 0);
                    rowsToInsert.add(initialValues);
                    // Rows are flushed once the batch exceeds 30, so full batches hold 31 rows.
                    // For 70 kept apps the writes are 31 and 31, then 8 after the loop.
                    if (rowsToInsert.size()>30) {
                        dbHandler.blukInsert(rowsToInsert);
                        rowsToInsert.clear();
                    }
                }
            }
            // if we have anything to add still
            if (rowsToInsert.size()>0) {
                dbHandler.blukInsert(rowsToInsert);
                rowsToInsert.clear();
            }
            dbHandler.close();
            retBoolean = true;
        } catch (Exception e) {
        }
        return retBoolean;
    }

    /**
     * Brings the table in line with the device without losing user choices. New launcher packages
     * are added as off, and stored rows are left as they are.
     */
    protected void refreshTheData() {

        List<ContentValues> rowsToInsert = new ArrayList<>();
        try {

            String packageName = null;
            PackageManager packageManager = getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> allInstalledApps = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

            String label = "";
            int iconRes = 0;
            Iterator<ResolveInfo> i = allInstalledApps.iterator();
            ResolveInfo resolveInfo;
            DataManager dbHandler = new DataManager(getApplicationContext());

            while (i.hasNext()) {
                ContentValues initialValues = new ContentValues();

                resolveInfo = i.next();
                if (resolveInfo != null) {
                    packageName = resolveInfo.activityInfo.packageName;
                    label = resolveInfo.activityInfo.loadLabel(packageManager).toString();
                    iconRes = resolveInfo.activityInfo.icon;
                } else {
                    packageName = null;
                    label = null;
                    iconRes = 0;
                }

                // A null ResolveInfo leaves packageName null, and that entry is skipped.
                if (packageName==null) continue;
                if (packageName.contains("phone") ||
                        packageName.contains(".mms") ||
                        packageName.contains(".sms") ||
                        packageName.contains(".contacts") ||
                        packageName.contains(".smart.annoucer")) {
                    //do nothing
                } else {
                    // CHECK IF PACKAGE IS ALREADY THERE
                    String packageWhereString = "pkg_name = '" + packageName + "'";
                    // The presence check leaves existing rows, and their pkg_enable value,
                    // untouched.
                    boolean isThere = dbHandler.checkAppPresent(packageWhereString);

                    if (!isThere) {//insert into DB only when the app is not present already.
                        initialValues.put("pkg_name", packageName);
                        initialValues.put("pkg_label", label);
                        initialValues.put("pkg_icon", iconRes);
                        initialValues.put("pkg_enable", 0);
                        rowsToInsert.add(initialValues);
                    }
                }
            }

            // All new rows go in as one bulk insert here, unlike the batches of 31 in
            // populate1stTime.
            if (rowsToInsert.size() > 0) {
                dbHandler.blukInsert(rowsToInsert);
                rowsToInsert.clear();
            }

            // Each package returned by fetchEnabledApps(null) that no longer has a launch intent,
            // for example one that was uninstalled, is deleted from the table.
            List<String> dataExtractList = dbHandler.fetchEnabledApps(null);
            for (String pkgName : dataExtractList) {
                if (null == packageManager.getLaunchIntentForPackage(pkgName)) {
                    dbHandler.delete(pkgName);
                }
            }
            dbHandler.close();
        } catch (Exception e) {
            // Failures are only printed; rows written before the exception stay in the table.
            e.printStackTrace();
        }
    }
}
