/*
 * Sends package-added and package-removed broadcasts for one package and checks that the receiver
 * starts DataBaseManageSer. The test then runs that service as the system would and reads the app
 * table through DataManager. broadcast returns the next started service, or null when none was
 * started.
 */
package mivovik.androidapps.smart.receivers;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Looper;

import mivovik.androidapps.calltalking.service.DataBaseManageSer;
import mivovik.androidapps.smart.provider.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

/** An app installed or removed keeps the app picker's table in step. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    Context app = RuntimeEnvironment.getApplication();

    /** The system broadcasts a package change; returns the service the app started for it. */
    Intent broadcast(String action, boolean replacing) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.chat")).putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    List<String> disabledApps() {
        DataManager db = new DataManager(app);
        // A newly added package is stored disabled, so this filter lists it.
        List<String> apps = db.fetchEnabledApps("pkg_enable = 0");
        db.close();
        return apps;
    }

    @Test
    public void installAndRemovalReachTheTable() {
        Intent start = broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals(DataBaseManageSer.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DataBaseManageSer.class, start).create().startCommand(0, 1);
        assertEquals(asList("com.example.chat"), disabledApps());

        // A removal flagged as replacing, as during an update, starts no service.
        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, true));
        // A plain removal does start the service, and the service deletes the row.
        Robolectric.buildService(DataBaseManageSer.class, broadcast(Intent.ACTION_PACKAGE_REMOVED, false))
                .create().startCommand(0, 1);
        assertEquals(asList(), disabledApps());
    }
}
