/*
 * Checks Helper's lookup from a language code to the resource for the test line, the call intro
 * below and at Android P, and the SMS intro. For every code in localeLangValues, each lookup must
 * give a distinct text: the resolved strings go into sets whose sizes must equal the code count.
 * Edge codes then check trimming and the English fallback.
 */
package mivovik.androidapps.calltalking.sp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import mivovik.androidapps.smart.annoucer.R;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /** Every language code the app offers has its own phrase; any other code, null or padding gets the English one. */
    @Test
    public void eachLanguageCodeHasItsOwnPhraseAndOthersFallBackToEnglish() {
        Context context = RuntimeEnvironment.getApplication();
        Helper.getInstance();
        String[] codes = context.getResources().getStringArray(R.array.localeLangValues);
        Set<String> test = new HashSet<>(), call = new HashSet<>(), callPie = new HashSet<>(), sms = new HashSet<>();
        for (String code : codes) {
            test.add(context.getString(Helper.getTestMessage(code)));
            call.add(context.getString(Helper.getCallMessage(code, Build.VERSION_CODES.O_MR1)));
            callPie.add(context.getString(Helper.getCallMessage(code, Build.VERSION_CODES.P)));
            sms.add(context.getString(Helper.getSmsMessage(code)));
        }
        // Equal sizes mean no two offered codes resolve to the same text.
        assertEquals(codes.length, test.size());
        assertEquals(codes.length, call.size());
        assertEquals(codes.length, callPie.size());
        assertEquals(codes.length, sms.size());

        // " fr " is trimmed to a match; "pt" is not offered and "fr_FR" is a full locale rather
        // than a code, so both fall back to English.
        assertEquals(R.string.test_line_fr, Helper.getTestMessage(" fr "));
        assertEquals(R.string.test_line_en, Helper.getTestMessage("pt"));
        assertEquals(R.string.test_line_en, Helper.getTestMessage("fr_FR"));
        assertEquals(R.string.sms_start_msg_en, Helper.getSmsMessage(null));
        // Below P the call fallback is call_start_msg, and from P it is call_start_msg_en_pie; a
        // null code also takes the fallback.
        assertEquals(R.string.call_start_msg, Helper.getCallMessage("pt", Build.VERSION_CODES.O_MR1));
        assertEquals(R.string.call_start_msg_en_pie, Helper.getCallMessage(null, Build.VERSION_CODES.P));
    }
}
