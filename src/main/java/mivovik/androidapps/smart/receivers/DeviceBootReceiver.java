/*
 * Restores announcer behavior after the device finishes booting. It reads the default
 * SharedPreferences and restarts the battery step-charge service when a battery option asks for
 * it. It then returns if time announcements are off, and otherwise sets one exact wake-up alarm
 * aimed at TimeClockReciever, which schedules each later alarm itself.
 */
package mivovik.androidapps.smart.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast reaching this receiver is ignored.
        if(intent.getAction()!=null && intent.getAction().equals(
                Intent.ACTION_BOOT_COMPLETED)){

            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            if(mPref!=null){
                boolean isBatSetOn = mPref.getBoolean("enable_batstep_tts", false);
                boolean isBatOn = mPref.getBoolean("enable_bat_tts", false);

                    // Step mode always restarts the service; plain battery mode restarts it only
                    // on Android O and above.
                    if (isBatSetOn) {
                        enableStepCharge(context);
                    }else{
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
                            if (isBatOn) {
                                enableStepCharge(context);
                            }
                        }
                    }

                boolean isCallTimeOn = mPref.getBoolean("enable_time_tts", false);

                // The battery handling above still runs when time announcements are off; only the
                // alarm is skipped.
                if(!isCallTimeOn)
                    return;
            }
            // Request code 36491 and the same target match TimeClockReciever's own alarm, and
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so boot and each firing
            // keep replacing one alarm.
            PendingIntent pend = PendingIntent.getBroadcast(context, 36491,
                    new Intent(context, TimeClockReciever.class),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int RequestInterval = 0;

            if(mPref!=null) {
                // The interval in minutes is stored as a string; a value that is not numeric falls
                // back to 10.
                String fileInterval = mPref.getString("when_annouce", "10");
                try {
                    RequestInterval = Integer.parseInt(fileInterval);
                } catch (NumberFormatException nFe) {
                    RequestInterval = 10;
                }
            }
            DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar calendar = Calendar.getInstance();
            long _time = Calendar.getInstance().getTimeInMillis();
            long timeTrigger = 0;

            // A one-minute interval schedules two minutes ahead, at the start of a minute, instead
            // of rounding.
            if(RequestInterval==1)
            {
                calendar.add(Calendar.MINUTE, 2);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long currentTime = calendar.getTimeInMillis();
                if (currentTime < _time) {
                    calendar.add(Calendar.HOUR, 1);
                }
                timeTrigger = calendar.getTimeInMillis();
            }else if (RequestInterval <= 60)
            {
                // Round up to the next multiple of the interval within the hour
                String timeNow= df.format(_time);
                // For example, with interval 15 at 10:37, 37/15 is 2 and 2*15+15 gives 45, so the
                // alarm is 10:45:00. At 10:50 the result is 60, which moves it to 11:00:00.
                int currentMinute = Utils.getMinute(timeNow);
                int calMin = currentMinute/RequestInterval;
                int _newMin = calMin*RequestInterval + RequestInterval;
                if(_newMin>=60)
                {
                    calendar.add(Calendar.HOUR,1);
                    calendar.set(Calendar.MINUTE,0);
                }else{
                    calendar.set(Calendar.MINUTE,_newMin);
                }
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                timeTrigger = calendar.getTimeInMillis();

            }
            if (alarmManager != null) {

                // setExact fires once, which is why TimeClockReciever sets the following alarm.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeTrigger, pend);
            }
        }

    }

    /**
     * Starts the battery step-charge service with a marker extra. On Android O and above a
     * receiver must start it as a foreground service.
     */
    private void enableStepCharge(Context context) {
        Intent mIntent = new Intent(context, BatteryStepChargeService.class);
        mIntent.putExtra("android.step.shut", "hello");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(mIntent);
        } else {
            context.startService(mIntent);
        }
    }

}
