package mivovik.androidapps.smart.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import mivovik.androidapps.calltalking.service.DataBaseManageSer;
import mivovik.androidapps.smart.provider.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** An app installed or removed keeps the app picker's table in step. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers manifest receivers by action only, so an intent with data would reach
     * none: the receiver is found through the manifest's filters and handed the broadcast.
     */
    Intent broadcast(String action, boolean replacing) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        return shadowOf(app).getNextStartedService();
    }

    List<String> disabledApps() {
        DataManager db = new DataManager(app);
        List<String> apps = db.fetchEnabledApps("pkg_enable = 0");
        db.close();
        return apps;
    }

    @Test
    public void installAndRemovalReachTheTable() throws Exception {
        Intent start = broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals(DataBaseManageSer.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DataBaseManageSer.class, start).create().startCommand(0, 1);
        assertEquals(Arrays.asList("com.example.chat"), disabledApps());

        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, true));
        Robolectric.buildService(DataBaseManageSer.class, broadcast(Intent.ACTION_PACKAGE_REMOVED, false))
                .create().startCommand(0, 1);
        assertEquals(Arrays.asList(), disabledApps());
    }
}
