/*
 * Settings screen for spoken time announcements that shows a TimeSettingsFragment and turns the
 * saved preferences into a repeating alarm broadcast to TimeClockReciever. onResume builds the
 * PendingIntent and, if enable_time_tts is set, cancels the scheduled alarm while the screen is
 * open. onPause rereads the flag and either schedules the alarm from the when_annouce interval or
 * cancels it. startAlarm and cancelAlarm depend on onResume having set mSpeakTimeIntent and mSp
 * first.
 */
package mivovik.androidapps.smart.annoucer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import mivovik.androidapps.calltalking.preffrags.TimeSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.receivers.TimeClockReciever;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CallAnnouncerTimeSettings extends AnnouncerBaseActvity {

    private boolean isTimeSpeakOn = false;
    private PendingIntent mSpeakTimeIntent;
    private SharedPreferences mSp;

    @Override
    String getFragmentTag() {
        return "TimeSettingsFragment";
    }

    @Override
    Fragment getRequiredFragment() {
        return new TimeSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getmToolbar().setTitle(R.string.time_settings);
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent speakTimeIntent = new Intent(this, TimeClockReciever.class);
        // The fixed request code and target make this PendingIntent match the one scheduled
        // earlier, so cancel and setRepeating act on the existing alarm rather than adding another
        // one.
        mSpeakTimeIntent = PendingIntent.getBroadcast(this, 36491, speakTimeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (mSp != null) {
            isTimeSpeakOn = mSp.getBoolean("enable_time_tts", false);
            if (isTimeSpeakOn) {
                cancelAlarm();
            }
        }
    }

    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(mSpeakTimeIntent);
    }

    public void startAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Announcement interval in minutes; 1 starts two minutes from now and repeats every minute
        int intervalMinutes = 0;
        if (mSp != null) {
            // The interval text defaults to "10", and text that fails to parse also falls back to
            // 10 minutes.
            String minutes = mSp.getString("when_annouce", "10");
            try {
                intervalMinutes = Integer.parseInt(minutes);
            } catch (NumberFormatException ex) {
                intervalMinutes = 10;
            }
        }

        final DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar c = Calendar.getInstance();
        Calendar ct = Calendar.getInstance();

        long currentTime = ct.getTimeInMillis();
        long startTime = 0;
        long timeinterval = intervalMinutes * 60 * 1000L;

        if (intervalMinutes == 1) {
            c.add(Calendar.MINUTE, 2);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (c.getTimeInMillis() < currentTime) {
                c.add(Calendar.HOUR, 1);
            }
            startTime = c.getTimeInMillis();
            timeinterval = 60 * 1000;
        } else if (intervalMinutes <= 60) { //More than hour doesn't make sense
            String currTime = formatter.format(currentTime);
            int cMinute = Utils.getMinute(currTime);

            // Rounds down to the current slot and steps one interval ahead: with a 15-minute
            // interval and cMinute 37, 37/15*15 = 30, plus 15 gives 45, so the first alarm is at
            // :45:00.
            cMinute = (cMinute / intervalMinutes) * intervalMinutes;
            cMinute += intervalMinutes;

            // A result that reaches the hour rolls over to the next full hour: with cMinute 50 and
            // a 15-minute interval, 45 + 15 = 60, so the hour is advanced and the minutes are set
            // to 0.
            if (cMinute >= 60) {
                c.add(Calendar.HOUR, 1);
                c.set(Calendar.MINUTE, 0);
            } else {
                c.set(Calendar.MINUTE, cMinute);
            }
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            startTime = c.getTimeInMillis();
            timeinterval = intervalMinutes * 1000 * 60;
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device; startTime and timeinterval are
        // both in milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, timeinterval, mSpeakTimeIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.decAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation also decrements the ads counter, matching what onBackPressed does.
            Utils.decAdsCounter();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen applies the saved flag: the alarm is scheduled when it is enabled and
        // cancelled otherwise, so the alarm follows the last saved setting.
        if (mSp != null) {
            isTimeSpeakOn = mSp.getBoolean("enable_time_tts", false);
            if (isTimeSpeakOn) {
                startAlarm();
            } else {
                cancelAlarm();
            }
        }

        super.onPause();
    }
}
