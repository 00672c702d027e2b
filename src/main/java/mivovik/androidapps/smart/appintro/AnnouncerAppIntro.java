package mivovik.androidapps.smart.appintro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.PremissionReqActivity;
import mivovik.androidapps.smart.annoucer.R;
import mivovik.androidapps.smart.annoucer.SmartAnnouncerMainScreen;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * Swipeable pages introducing the announcers (call, SMS, other apps, time/battery/internet), with
 * Skip, Next and Done. Started from the splash on first run with "launch"=true, it then continues
 * the first-run flow like SplashScreen.startLangSetup; started from the drawer, it just closes.
 */
public class AnnouncerAppIntro extends AppCompatActivity {

    private static final int[] PAGE_IMAGES = {R.drawable.callanouce_blue, R.drawable.smsanouce_blue,
            R.drawable.system_app_blue, R.drawable.timer_main_blue};
    private static final int[] PAGE_TITLES = {R.string.intro_call_title, R.string.intro_sms_title,
            R.string.intro_apps_title, R.string.intro_more_title};
    private static final int[] PAGE_TEXTS = {R.string.intro_call_text, R.string.intro_sms_text,
            R.string.intro_apps_text, R.string.intro_more_text};

    private ViewPager mIntroPager;
    private Button mSkipButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The pages sit on the primary colour of the applied theme.
        TypedValue primary = new TypedValue();
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true)) {
            root.setBackgroundColor(primary.data);
        }

        mIntroPager = new ViewPager(this);
        mIntroPager.setId(View.generateViewId());
        mIntroPager.setAdapter(new IntroPagerAdapter());
        mIntroPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
        root.addView(mIntroPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        mSkipButton = createBarButton(R.string.intro_skip);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        buttonBar.addView(mSkipButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mNextButton = createBarButton(R.string.intro_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = mIntroPager.getCurrentItem() + 1;
                if (next < PAGE_TITLES.length) {
                    mIntroPager.setCurrentItem(next, true);
                } else {
                    finishIntro();
                }
            }
        });
        buttonBar.addView(mNextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        updateButtons(mIntroPager.getCurrentItem());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    private Button createBarButton(int textRes) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /**
     * On the last page Next becomes Done and Skip is hidden.
     */
    private void updateButtons(int position) {
        boolean lastPage = (position == PAGE_TITLES.length - 1);
        mNextButton.setText(lastPage ? R.string.intro_done : R.string.intro_next);
        mSkipButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * On first run the flow continues as in SplashScreen.startLangSetup: the permission screen
     * when permissions must be asked, otherwise the main screen, in a fresh task. Otherwise the
     * intro just closes.
     */
    private void finishIntro() {
        if (getIntent().getBooleanExtra("launch", false)) {
            SharedPreference sharePref = SharedPreference.GetInstance(getApplicationContext());
            final Intent mCall;
            if (PermissionsHelper.areExplicitPermissionsRequired()) {
                mCall = new Intent(getApplicationContext(), PremissionReqActivity.class);
            } else {
                mCall = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
            }
            // Clearing the task keeps back navigation from returning to the intro.
            mCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mCall);
            sharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        }
        finish();
    }

    /**
     * One page per entry of the PAGE_* arrays: a white icon, a title and a description, centred.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            int padding = Utils.dpToPx(context, 32);

            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(padding, padding, padding, padding);

            ImageView image = new ImageView(context);
            image.setImageResource(PAGE_IMAGES[position]);
            image.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            int imageSize = Utils.dpToPx(context, 96);
            page.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize));

            TextView title = new TextView(context);
            title.setText(PAGE_TITLES[position]);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding / 2);
            page.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView text = new TextView(context);
            text.setText(PAGE_TEXTS[position]);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setGravity(Gravity.CENTER);
            page.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
