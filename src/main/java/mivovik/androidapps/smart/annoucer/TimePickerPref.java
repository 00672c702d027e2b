package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A time of day stored as a String "HH:mm" (default "00:00"), the format Utils.CheckTimeinSlot
 * reads. The summary shows the stored time. The pref fragments open
 * TimePickerPrefDialogFragmentCompat for it.
 */
public class TimePickerPref extends DialogPreference {

    public static final String DEFAULT_TIME = "00:00";
    private String mTime = DEFAULT_TIME;

    public TimePickerPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OK and Cancel even when the XML names no button texts.
        if (getPositiveButtonText() == null) {
            setPositiveButtonText(android.R.string.ok);
        }
        if (getNegativeButtonText() == null) {
            setNegativeButtonText(android.R.string.cancel);
        }
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Stores and shows the time; time must be "HH:mm".
     */
    public void setTime(String time) {
        mTime = time;
        persistString(time);
        setSummary(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        String def = (defaultValue instanceof String) ? (String) defaultValue : DEFAULT_TIME;
        mTime = getPersistedString(def);
        setSummary(mTime);
    }
}
