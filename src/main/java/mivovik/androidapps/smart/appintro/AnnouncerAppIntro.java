package mivovik.androidapps.smart.appintro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
        // The pages sit on the primary colour of the applied theme.
        setContentView(R.layout.app_intro);

        mIntroPager = findViewById(R.id.intro_pager);
        mIntroPager.setAdapter(new IntroPagerAdapter());
        mIntroPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
        mSkipButton = findViewById(R.id.intro_skip);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        mNextButton = findViewById(R.id.intro_next);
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
        updateButtons(mIntroPager.getCurrentItem());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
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
            sharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        }
        finish();
    }

    /**
     * One page per entry of the PAGE_* arrays: an icon, a title and a description (R.layout.app_intro_page).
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
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.app_intro_page, container, false);
            ((ImageView) page.findViewById(R.id.intro_image)).setImageResource(PAGE_IMAGES[position]);
            ((TextView) page.findViewById(R.id.intro_title)).setText(PAGE_TITLES[position]);
            ((TextView) page.findViewById(R.id.intro_text)).setText(PAGE_TEXTS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
