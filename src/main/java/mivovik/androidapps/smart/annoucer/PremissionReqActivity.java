/*
 * Shows a permission screen. Once the runtime permissions for the requested feature are granted,
 * it opens that feature and closes itself. The "ToLaunch" extra selects both the permission set
 * and the target: no extra means all permissions and the main screen, "CallAnc" means the call
 * permissions and the call settings screen. The allow button and onResume call
 * checkAndRequestPermissions, and the system answers its request in onRequestPermissionsResult. A
 * denial leads to a rationale dialog, to a dialog sending the user to the app's settings page, or,
 * with no extra, straight to the main screen.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

import java.util.ArrayList;

public class PremissionReqActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so both places must
     * use this same value.
     */
    private static final int REQUEST_ID_IMP_PERMISSIONS = 3000;
    private Button allowPer;
    private TextView mFeatureName;
    /**
     * Rebuilt on each check to hold only the permissions not yet granted.
     */
    private ArrayList<String> listPermissionsNeeded;
    /**
     * Set when the user is sent to the app settings page, so onResume checks again once on return.
     */
    private boolean mFromSettingsPermission = false;
    private ImageView mPerImg;
    /**
     * Value of the ToLaunch extra: null selects the main-screen flow, "CallAnc" the call-settings
     * flow.
     */
    private String mCheckCallingActivity;
    private String mDialogMsg;
    private String[] mReqPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_screen_lay);

        allowPer = findViewById(R.id.allow_permissions);
        mFeatureName = findViewById(R.id.feature_title);
        mPerImg = findViewById(R.id.per_img);


        allowPer.setBackgroundColor(Utils.sAccentColor);
        allowPer.setOnClickListener(this);

        listPermissionsNeeded = new ArrayList<>();
        mCheckCallingActivity = getIntent().getStringExtra("ToLaunch");
        if (mCheckCallingActivity == null) {
            mDialogMsg = getResources().getString(R.string.callapp_name);
            mReqPermission = PermissionsHelper.mAllReqPermissions;
            mFeatureName.setText(mDialogMsg);
        } else if (mCheckCallingActivity.equals("CallAnc")) {
            mReqPermission = PermissionsHelper.mCallReqPermissions;
            mDialogMsg = getResources().getString(R.string.callapp_name);
            mFeatureName.setText(mDialogMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPerImg.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        // Runs only after returning from the settings page. The flag is cleared first so later
        // resumes skip this check.
        if (mFromSettingsPermission) {
            mFromSettingsPermission = false;
            if (checkAndRequestPermissions()) {
                launchActivity();
            }
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    public void onBackPressed() {
        // With no ToLaunch extra, back does not leave directly; a dialog asks first.
        if(mCheckCallingActivity ==null) {
            UpdateDialog();
        }else{
            super.onBackPressed();
        }
    }

    protected void UpdateDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setMessage(R.string.check_perms);
        // The positive button only dismisses, keeping the user here to grant permissions. Cancel
        // goes on to the main screen without them.
        aBuilder.setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        aBuilder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchActivity();
                dialog.dismiss();
            }
        });
        aBuilder.create();
        aBuilder.show();
    }

    @Override
    public void onClick(View view) {

        if (view == allowPer) {
            if (checkAndRequestPermissions()) {
                launchActivity();
            }
        }
    }

    /**
     * Requests only the permissions in mReqPermission that are not yet granted, and returns true
     * only when none is missing. With three required and one denied, just that one is requested
     * and false is returned, so the caller waits for onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {

        // Cleared so entries from an earlier check are not requested again.
        listPermissionsNeeded.clear();

        for (int i = 0; i < mReqPermission.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(PremissionReqActivity.this, mReqPermission[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(mReqPermission[i]);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_IMP_PERMISSIONS);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_ID_IMP_PERMISSIONS) {
            // An empty permissions array means the request was interrupted, so nothing is done and
            // the screen stays.
            if (permissions.length == 0) {
                return;
            }
            boolean perPermissionsGiven = true;
            // Every result must be granted; a single denial takes the denied path.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    perPermissionsGiven = false;
                    break;
                }
            }
            if (perPermissionsGiven) {
                launchActivity();
            } else {
                if (mCheckCallingActivity != null) {
                    boolean shouldAllow = false;
                    for (String aPermission : permissions) {
                        // The first permission for which Android wants a rationale shows the
                        // explanation dialog and ends the handling. OK requests the missing
                        // permissions again, and Cancel closes this screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(PremissionReqActivity.this, aPermission)) {
                            //show sAlert
                            showDialogOK(getResources().getString(R.string.check_perms),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                            return;
                        } else {
                            // A still-denied permission with no rationale is recorded in
                            // shouldAllow. On the platform this happens after a denial with "don't
                            // ask again", when only the settings page can grant it.
                            if (ActivityCompat.checkSelfPermission(PremissionReqActivity.this, aPermission) != PackageManager.PERMISSION_GRANTED) {
                                shouldAllow = true;
                            }
                        }
                    }
                    if (shouldAllow) {
                        //Show permission sAlert and redirect user to Settings screen
                        final String msg = String.format(getResources().getString(R.string.allow_hidden_per), mDialogMsg);
                        // Not cancelable, so the user must choose between the settings page and
                        // leaving this screen.
                        AlertDialog newAlert = new AlertDialog.Builder(PremissionReqActivity.this).setMessage(msg)
                                .setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do stuff to launch settings here
                                        mFromSettingsPermission = true;
                                        //Open the specific App Info page:
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        PremissionReqActivity.this.startActivity(intent);
                                    }
                                })
                                .setNegativeButton( R.string.go_back, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //User selected cancel so close the Activity.
                                        PremissionReqActivity.this.finish();
                                    }
                                }).setCancelable(false).create();

                        newAlert.show();
                    }
                } else {
                    // Without a ToLaunch extra, the main screen opens even though some permission
                    // was denied.
                    launchActivity();
                }
            }
        }
    }

    //start the activity for the calling feature and close this screen
    private void launchActivity() {
        // For any ToLaunch value other than "CallAnc" the intent stays null, so nothing is
        // started, but widgets are still updated and the screen still finishes.
        Intent intent = null;

        if (mCheckCallingActivity == null) {
            intent = new Intent(this, SmartAnnouncerMainScreen.class);
        } else if (mCheckCallingActivity.equals("CallAnc")) {
            intent = new Intent(this, CallAnnouncerCallSettings.class);
        }

        if (intent != null)
            startActivity(intent);
        Utils.updateWidgets(getApplicationContext());
        finish();
    }


    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }
}
