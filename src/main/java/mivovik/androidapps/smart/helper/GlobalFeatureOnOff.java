/*
 * Turns the app's saved on/off switches into what the feature screen and widgets show. It builds
 * the label and color for the master switch, decides whether every announcer feature is off, and
 * reports one enabled flag per feature. All reads and the single write go through the
 * SharedPreference instance taken in the constructor.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SmartAnnouncerApplication;

public class GlobalFeatureOnOff {

    /**
     * getOptionColor writes to this store; the other methods only read from it.
     */
    SharedPreference mDefaultPrefManager;
    Context mContext;

    public GlobalFeatureOnOff(Context context){
        mContext = context;
        mDefaultPrefManager = SharedPreference.GetInstance(mContext);
    }

    public String getOptionText(boolean globalOptionState){
        return globalOptionState ? mContext.getResources().getString(R.string.call_annoucer_enabled)
                : mContext.getResources().getString(R.string.call_annoucer_disabled);
    }

    /**
     * Saves the passed state as "global_enable" before choosing a color, so painting the switch
     * also persists it. True gives red and false gives green.
     */
    public int getOptionColor(boolean globalOptionState){
        mDefaultPrefManager.saveSettingsBoolean("global_enable",globalOptionState);
        return globalOptionState ? Color.RED : Color.GREEN;
    }

    /**
     * Returns true only when the master switch and each feature flag checked below are off, since
     * any flag that is on returns false early. A null store also gives false. The time flag is not
     * consulted here.
     */
    public boolean UpdateTheWidgets()
    {
        if(mDefaultPrefManager!=null)
        {
            if(mDefaultPrefManager.getSettingsBooleanDefault("global_enable",true))
                return false;
            if(mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts",false))
                return false;
            if(mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings",true))
                return false;
            if(mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings",true))
                return false;
            if(mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts",false)|| mDefaultPrefManager.getSettingsBooleanDefault("enable_batstep_tts",false))
                return false;
            return !mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts",true);
        }
        return false;
    }

    /**
     * Returns six flags in fixed order: battery, time, app notifications, SMS, calls, data. All
     * six stay false when the master switch is off or the store is null.
     */
    public boolean[] getEnabledState()
    {
        boolean[] _state={false,false,false,false,false,false};
        if(mDefaultPrefManager!=null) {
            if(mDefaultPrefManager.getSettingsBooleanDefault("global_enable",true))
            {

                // Either battery mode counts as the battery feature being on.
                _state[0] = mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts", false)|| mDefaultPrefManager.getSettingsBooleanDefault("enable_batstep_tts", false);
                _state[1] = mDefaultPrefManager.getSettingsBooleanDefault("enable_time_tts", false);
                // App and SMS announcements need notification listener access, so without it both
                // report off whatever their saved switch says.
                if(Utils.isNotificationListenerSettingsOn(SmartAnnouncerApplication.getInstance().getApplicationContext())){
                    _state[2] = mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts", false);
                    _state[3] = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", false);
                }else{
                    _state[2] = false;
                    _state[3] = false;
                }


                // Where runtime permissions apply, a true "Call" check forces the call flag off.
                // Otherwise the saved call switch is used, with a default of true.
                if (PermissionsHelper.areExplicitPermissionsRequired()) {
                    if (PermissionsHelper.getPermissionCheck("Call", mContext)) {
                        _state[4] = false;
                    } else {
                        _state[4] = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
                    }
                } else {
                    _state[4] = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
                }


                // The data flag can only be on below Android N.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    _state[5] = mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts", true);
                }else{
                    _state[5] = false;
                }

            }

        }

        return _state;
    }
}
