/*
 * Robolectric tests of PremissionReqActivity when it is started with the "ToLaunch" extra
 * "CallAnc". The first test reaches it by tapping the main screen's settings list. It then grants
 * both call permissions and checks that CallAnnouncerCallSettings opens and the permission screen
 * finishes. The second test feeds denial results straight into onRequestPermissionsResult. Whether
 * a rationale dialog or an app-settings dialog appears depends on the rationale flag set for
 * READ_PHONE_STATE. All results are delivered with request code 3000.
 */
package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.calltalking.service.AnnouncerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The call-permission path: tile 4 without READ_PHONE_STATE/READ_CONTACTS, then the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class PremissionReqActivityTest {

    /**
     * Order matters: every grant-result array passed below lines up index by index with these two
     * permissions.
     */
    private static final String[] CALL_PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
    /**
     * Two entries, one for each name in CALL_PERMS.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    /**
     * JUnit makes a new instance for each test, so this field is read again for every test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the preference singleton so values written by an earlier test do not reach this
        // one.
        AnnouncerHost.resetPreferenceSingleton();
    }

    /**
     * setup() drives the activity through create, start and resume; the "CallAnc" extra selects
     * the call-announcer target that these tests check.
     */
    private PremissionReqActivity openCallAnc() {
        return Robolectric.buildActivity(PremissionReqActivity.class,
                new Intent(app, PremissionReqActivity.class).putExtra("ToLaunch", "CallAnc")).setup().get();
    }

    @Test
    public void tileFourAsksForCallPermissionsAndGrantingOpensCallSettings() {
        AnnouncerHost.stickyBattery(50);
        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        // Runs the posted layout work first; until the list is laid out,
        // findViewHolderForAdapterPosition returns null and the click below would throw.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = main.findViewById(R.id.settings_recy);
        // Adapter positions are zero-based, so this is the fifth tile.
        tiles.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is read once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PremissionReqActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CallAnc", next.getStringExtra("ToLaunch"));

        // Reuses the captured intent so the permission screen receives the same "ToLaunch" extra
        // that the main screen sent.
        PremissionReqActivity permission = Robolectric.buildActivity(PremissionReqActivity.class, next).setup().get();
        permission.findViewById(R.id.allow_permissions).performClick();
        // One tap requests both permissions in a single request.
        assertEquals(2, shadowOf(permission).getLastRequestedPermission().requestedPermissions.length);
        // Grants in the shadow application before delivering the result, so any permission check
        // made while handling it also sees them granted.
        shadowOf(app).grantPermissions(CALL_PERMS);
        permission.onRequestPermissionsResult(3000, CALL_PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(CallAnnouncerCallSettings.class.getName(), shadowOf(permission).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true only if the activity called finish after starting the call settings.
        assertTrue(permission.isFinishing());
    }

    @Test
    public void denialShowsRationaleAndPermanentDenialOffersAppSettings() {
        PremissionReqActivity permission = openCallAnc();
        // With the rationale flag true, a denial shows the check_perms rationale dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        permission.onRequestPermissionsResult(3000, CALL_PERMS, DENIED);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_perms), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the rationale dialog ends the flow; idling runs the posted click
        // handling before the finishing check.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(permission.isFinishing());

        // "Don't ask again": no rationale, still denied.
        permission = openCallAnc();
        // A new instance with the flag false stands for "don't ask again": the permission is
        // denied and no rationale is due.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        permission.onRequestPermissionsResult(3000, CALL_PERMS, DENIED);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reference inequality proves that a second, different dialog is now showing.
        assertTrue(settings != rationale && settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system details page for this package through a "package:"
        // data URI.
        Intent appDetails = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appDetails.getAction());
        assertEquals("package:" + app.getPackageName(), appDetails.getDataString());
    }
}
