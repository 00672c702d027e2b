/*
 * Shows a TimePicker for a TimePickerPref and writes the chosen time back to it.
 * onCreateDialogView builds the picker, onBindDialogView fills it from the preference's stored
 * "HH:mm" string, and onDialogClosed formats the picker's values back into that string on OK.
 * mTimePicker is shared by all three methods and is set only in onCreateDialogView, so binding and
 * closing depend on that method having run first.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.TimePickerPref;

import java.util.Locale;

/**
 * Dialog of a TimePickerPref. The pref fragments create it with the preference key under "key"
 * and themselves as target fragment. OK stores the picked time as "HH:mm".
 */
public class TimePickerPrefDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    private TimePicker mTimePicker;

    public TimePickerPrefDialogFragmentCompat() {
    }

    @Override
    protected View onCreateDialogView(Context context) {
        mTimePicker = new TimePicker(context);
        // The picker follows the device's 12- or 24-hour setting, but the stored text is always
        // 24-hour.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        return mTimePicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String time = ((TimePickerPref) getPreference()).getTime();
        // If Utils.getHour succeeds and getMinute throws, the parsed hour is kept and the minute
        // shows 0.
        int hour = 0;
        int minute = 0;
        try {
            hour = Utils.getHour(time);
            minute = Utils.getMinute(time);
        } catch (Exception e) {
            // A malformed value shows 00:00.
        }
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Locale.US keeps ASCII digits with zero padding in any device locale, so hour 7 and
            // minute 5 give "07:05".
            String time = String.format(Locale.US, "%02d:%02d", mTimePicker.getHour(), mTimePicker.getMinute());
            TimePickerPref preference = (TimePickerPref) getPreference();
            // When the change listener returns false, the stored time and the summary stay
            // unchanged.
            if (preference.callChangeListener(time)) {
                preference.setTime(time);
            }
        }
    }
}
