/*
 * Walks the app's screens from the launcher the way a device would, with no taps. start builds
 * SmartInfoLauncher, settles the main looper and prints the screen, then follows whichever
 * activity that screen started next, for up to ten screens. settle answers each new TextToSpeech
 * instance's init with SUCCESS, so screens waiting on the engine move on. print writes each
 * screen's visible text, plus that of a showing dialog, to standard output and saves a PNG of the
 * screen under target/screens.
 */
package mivovik.androidapps.smart.annoucer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

/**
 * The start command (README): Robolectric plays the host. It starts the launcher activity, runs the
 * main looper, answers the speech engine's init, follows each activity the app starts itself, and
 * prints and screenshots each screen. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    @Test
    public void start() throws Exception {
        // Registers US English as available, so the engine's language checks find it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("mivovik.androidapps.smart.annoucer",
                SmartInfoLauncher.class.getName());
        // Stops when a screen starts nothing, or after ten screens, so screens that start each
        // other in a loop cannot keep it running forever.
        for (int screen = 0; next != null && screen < 10; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Each screen is built from the very intent its predecessor started, so it sees that
            // intent's extras.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            print(screen, activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs the looper, answering each new speech engine's init as the engine program would. */
    static void settle() {
        TextToSpeech answered = null;
        // Five rounds of two seconds of looper time give posts delayed by up to ten seconds a
        // chance to run, and an engine created in a later round is still answered.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // answered holds the last engine given its init, so the same instance is not answered
            // twice; only the newest instance in each round is seen.
            if (tts != null && tts != answered) {
                answered = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        }
    }

    static void print(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collect(root, text);
        // Only the most recent dialog is checked, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("\n  [dialog]");
            collect(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("== " + name + ":" + text);
        // Width and height are kept at 1 or more because createBitmap rejects a zero size, which a
        // root that has not been laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by order and class, so the first screen becomes
        // "0-SmartInfoLauncher.png".
        File file = new File("target/screens/" + screen + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View view, StringBuilder text) {
        // A hidden view is skipped along with all its children, so text on gone layouts is not
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
