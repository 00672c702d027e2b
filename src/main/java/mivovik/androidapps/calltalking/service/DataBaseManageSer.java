/*
 * Keeps a package table in sync with install and uninstall events: each start reads the package
 * name from "pkgname" and the action from "pkgtrack", inserts a row through DataManager on
 * "install" or deletes it on "uninstall", then stops itself.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManageSer extends Service{


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        trackAddonPackages(intent);

        return START_NOT_STICKY;
    }

    private void trackAddonPackages(Intent intent) {


        try{
            final String packageName = intent.getStringExtra("pkgname");
            final String addonpkgupdate= intent.getStringExtra("pkgtrack");

            // Both extras are required, and any other action value is ignored.
            if (addonpkgupdate != null && packageName != null) {

                if (addonpkgupdate.equals("install")) {

                    DataManager mDb = new DataManager(getApplicationContext());
                    List<ContentValues> insertData=new ArrayList<ContentValues>();
                    insertData.clear();
                    // New rows start with pkg_icon and pkg_enable at 0 and a label fetched for the
                    // package.
                    ContentValues newData=new ContentValues();

                    newData.put("pkg_name", packageName);
                    newData.put("pkg_label",Utils.fetchAppName(getApplicationContext(), packageName));
                    newData.put("pkg_icon",0);
                    newData.put("pkg_enable",0);
                    insertData.add(newData);

                    // A one-row list goes through the bulk insert, and the database is closed
                    // afterwards.
                    mDb.blukInsert(insertData);

                    mDb.close();

                }
                if (addonpkgupdate.equals("uninstall")) {
                    deletefromPackageDB(packageName);
                }
            }
        }catch(Exception e){}
        // Reached whether the work succeeded or threw, so each start ends the service.
        stopSelf();
    }

    /**
     * Removes the rows for the package name and closes the database.
     */
    private void deletefromPackageDB(String pkgname) {
        DataManager mDb = new DataManager(getApplicationContext());
        mDb.delete(pkgname);
        mDb.close();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
