/*
 * Runs on each firing of the announcement alarm. It first arms the next alarm from the saved
 * interval, then starts the time announcement service unless the current time is inside the slot
 * Utils checks. The schedule math matches the boot receiver's, and both use request code 36491, so
 * they keep replacing the same pending alarm.
 */
package mivovik.androidapps.smart.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mivovik.androidapps.calltalking.service.TimeAnnouncementService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Alarm target for periodic time announcements. Each firing schedules the next one.
 */
public class TimeClockReciever extends BroadcastReceiver {

    /**
     * A public no-argument constructor, so the system can create the receiver.
     */
    public TimeClockReciever() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        long _time = System.currentTimeMillis();
        DateFormat df = new SimpleDateFormat("HH:mm");
        // Inside the slot nothing is announced, but the next alarm is still set.
        boolean is_in_range = Utils.CheckTimeinSlot(df.format(_time), context, true);
        // Arming the next alarm before starting the service keeps the chain going even if starting
        // the service throws.
        setTimeAgainAbove_19(context);
        if(!is_in_range)
        {
            Intent mIntent = new Intent(context, TimeAnnouncementService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O a receiver must start this service as a foreground service.
                context.startForegroundService(mIntent);
            } else {
                context.startService(mIntent);
            }
        }
    }

    private void setTimeAgainAbove_19(Context context) {

        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);

        // FLAG_CANCEL_CURRENT drops the pending intent that just fired and creates a fresh one for
        // the next alarm.
        PendingIntent pend = PendingIntent.getBroadcast(context, 36491,
                new Intent(context, TimeClockReciever.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int RequestInterval = 0;

        if(mPref!=null) {
            // The same string-stored interval as at boot, with 10 minutes as the fallback for
            // values that cannot be parsed.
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

        if(RequestInterval==1)
        {
            // With a one-minute interval the next alarm is two minutes ahead with seconds cleared;
            // a firing at 08:14:00.3 gives 08:16:00.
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
            int currentMinute = Utils.getMinute(timeNow);
            // For example, with interval 20 at 08:41, 41/20 is 2 and 2*20+20 gives 60, which rolls
            // to 09:00:00. At 08:05 it gives 08:20:00.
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

        // setExact fires only once, so each firing has to set the next alarm here.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeTrigger, pend);
    }



}
