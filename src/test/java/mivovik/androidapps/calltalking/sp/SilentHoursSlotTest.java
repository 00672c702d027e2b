/*
 * Checks Utils.CheckTimeinSlot against the global silent-hours slot, which is written straight
 * into the default shared preferences as an on flag plus start and end times in "HH:mm" form. Each
 * test writes a slot through slot() and then asks whether given clock times fall inside it. One
 * test covers a slot within a single day and the other covers a slot that wraps past midnight.
 */
package mivovik.androidapps.calltalking.sp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Utils.CheckTimeinSlot with false: the global silent hours that calls, SMS and notifications obey. */
@RunWith(RobolectricTestRunner.class)
public class SilentHoursSlotTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Uses commit rather than apply so the values are stored before the next CheckTimeinSlot call
     * reads them. All three keys are overwritten each time, so no test depends on a slot left by
     * another.
     */
    private void slot(boolean on, String start, String end) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putBoolean("silent_hrs_audioa", on).putString("start_hrs_ad", start).putString("end_hrs_ad", end).commit();
    }

    @Test
    public void slotWithinOneDay() {
        // Both ends count as inside: 13:00 and 14:30 pass, while one minute either side fails.
        slot(true, "13:00", "14:30");
        assertTrue(Utils.CheckTimeinSlot("13:00", ctx, false));
        assertTrue(Utils.CheckTimeinSlot("14:30", ctx, false));
        assertFalse(Utils.CheckTimeinSlot("12:59", ctx, false));
        assertFalse(Utils.CheckTimeinSlot("14:31", ctx, false));
        // The time announcer's own slot keys are not the global ones.
        assertFalse(Utils.CheckTimeinSlot("13:30", ctx, true));

        // With the same times and the flag off, even a time in the middle of the slot is outside.
        slot(false, "13:00", "14:30");
        assertFalse(Utils.CheckTimeinSlot("13:30", ctx, false));
    }

    @Test
    public void slotSpanningMidnight() {
        // The end is earlier than the start, so the slot runs from 22:00 through midnight to
        // 07:00, and 07:01 and 21:59 fall just outside it.
        slot(true, "22:00", "07:00");
        assertTrue(Utils.CheckTimeinSlot("22:00", ctx, false));
        assertTrue(Utils.CheckTimeinSlot("23:59", ctx, false));
        assertTrue(Utils.CheckTimeinSlot("00:00", ctx, false));
        assertTrue(Utils.CheckTimeinSlot("06:59", ctx, false));
        assertFalse(Utils.CheckTimeinSlot("07:01", ctx, false));
        assertFalse(Utils.CheckTimeinSlot("21:59", ctx, false));
        assertFalse(Utils.CheckTimeinSlot("12:00", ctx, false));
    }
}
