/*
 * Runs the app's home screen: a three-column grid of feature tiles, a global on/off switch, a
 * self-rotating status banner, a navigation drawer, and banner and interstitial ads. onCreate
 * builds the tiles and views, starts a TextToSpeech engine whose onInit stores default
 * announcement texts once, and may open language dialogs depending on preference flags. onResume
 * rebuilds the banner, syncs the switch and tiles from SharedPreference, recolours after a theme
 * change and starts a handler loop that onPause stops. Tiles 0, 4 and 6 may show an interstitial
 * first, recording the tile in mSelectionVal so the dismissal callback opens its screen.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import mivovik.androidapps.calltalking.sp.GridSpacingItemDecoration;
import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.MainViewAdapter;
import mivovik.androidapps.smart.adapter.StatusBannerAdapter;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;
import mivovik.androidapps.smart.helper.GlobalFeatureOnOff;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.helper.LocaleStringHelper;
import mivovik.androidapps.smart.helper.StatusBanner;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.model.ScreenData;
import mivovik.androidapps.smart.model.StatusData;
import mivovik.androidapps.smart.navigation.NavigationDrawerCallbacks;
import mivovik.androidapps.smart.navigation.NavigationDrawerFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for four sources: the TextToSpeech engine's init result, navigation
 * drawer selections, status pager page changes and grid tile clicks.
 */
public class SmartAnnouncerMainScreen extends AppCompatActivity implements TextToSpeech.OnInitListener, NavigationDrawerCallbacks, ViewPager.OnPageChangeListener, onRecyclerViewInterface {

    /**
     * Tile labels, read by index in setTheView alongside Utils.mResourceDrawable, so this array
     * must be at least as long as that one. The order matches the actid cases in
     * onItemClickLaunch: 0 battery, 1 time, 2 other apps, 3 SMS, 4 call, 5 data, 6 speech
     * settings, 7 language, 8 profile, 9 theme, 10 rating.
     */
    public static int[] mResourceStrings = {R.string.bat_set, R.string.time_settings, R.string.other_apps,
            R.string.sms_settings, R.string.call_settings, R.string.data_set, R.string.action_settings, R.string.locale, R.string.profilesettings, R.string.select_thm, R.string.rate_apps};
    /**
     * Message code for the banner rotation loop; handleMessage ignores any other code, and onPause
     * removes pending messages by this code.
     */
    private static final int CHANGE_BANNER = 23190;
    private MainViewAdapter mAdapter = null;
    private RecyclerView mSettingRecyclerView;
    private TextToSpeech mTextToSpeech;
    private Context mContext;
    private List<ScreenData> mOptionData;
    private SwitchCompat mEnableSwitch;
    private ImageView mEnableAllImage;
    private GlobalFeatureOnOff mEnableAllOptionHelper;
    private SharedPreference mSharePref;
    private Toolbar mToolbar;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private RelativeLayout mBackDropLayout;
    private LinearLayout mEnableAllOpt;
    private CardView mAdLayout;
    private ViewPager mStatusPageViewer;
    private List<StatusData> mStatusList;
    /**
     * currentPage mirrors the pager's position. checkPage is the rotation direction: 0 while
     * moving forward, dotsCount while moving back.
     */
    private int currentPage = 0, checkPage = 0;
    private StatusBannerAdapter mStatusAdapter = null;
    private LinearLayout pager_indicator;
    /**
     * One indicator view per banner page, rebuilt in setUiPageViewController; dotsCount is its
     * length.
     */
    private ImageView dots[];
    private int dotsCount;
    private LinearLayout mAdLinearView, mBannerGoogleLay;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Tile whose screen opens only after the interstitial closes: 0, 4 or 6, otherwise -1 as reset
     * at the start of onItemClickLaunch.
     */
    private int mSelectionVal;
    /**
     * Index into R.array.localeLangValues picked in a language dialog; seeded with the current
     * locale's index before the dialog shows.
     */
    private int langValSel = -1;
    /**
     * Theme name seen at the last check; onResume compares it with the stored preference so
     * recolouring runs once per change.
     */
    private String themeChangeCheck;
    /**
     * True only after the AdMob banner loaded; onResume resumes the AdView only then, and a loaded
     * native ad sets it back to false.
     */
    private boolean mAdmobShowing = false;
    private com.facebook.ads.NativeBannerAd mFacebookNativeAd;
    private String mThemeSet;
    /**
     * Each handled message moves the banner one page and posts the next message 4000 ms later, so
     * one message in the queue keeps the loop going. onResume posts the first one and onPause
     * removes it, which keeps at most one loop per visible period.
     */
    private final Handler mLauchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_BANNER) {
                //Move the status banner and schedule the next change
                makeStatusBannerChange();
                mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
            }
        }
    };
    /**
     * adIsLoading and mInterstitialAds together gate requestNewInterstitial and the three show
     * calls: an ad is shown only when it is loaded and no load is in flight.
     */
    private boolean adIsLoading;
    private InterstitialAd mInterstitialAds;
    private LinearLayout mRateUS;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme from Utils.sThemeSelected is applied before super.onCreate and setContentView
        // so the inflated layout resolves the theme's colours.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_main_layout);
        mToolbar = findViewById(R.id.toolbar_view);
        Utils.checkVersion();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mBackDropLayout = findViewById(R.id.backdrop_arc_view);
        mAdLayout = findViewById(R.id.ad_layout);
        mAdLinearView = findViewById(R.id.google_add);
        mBannerGoogleLay = findViewById(R.id.google_banner_add);
        mOptionData = new ArrayList<>();
        mStatusList = new ArrayList<>();
        mContext = getApplicationContext();
        // onInit on this activity is called later with the engine's status; on success it runs
        // Utils.createList and firstTimeSetUp.
        mTextToSpeech = new TextToSpeech(mContext, this);
        mEnableAllOptionHelper = new GlobalFeatureOnOff(getApplicationContext());
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        // Fills mOptionData before the adapter below is handed that list; refreshViewAdapter later
        // indexes into it, so it must already hold one entry per tile.
        setTheView();
        // Records the theme at creation; onResume recolours the bars only when the stored theme
        // differs from this value.
        themeChangeCheck = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        mNavigationDrawerFragment.setNavigationDrawerCallbacks(this);
        mSettingRecyclerView = findViewById(R.id.settings_recy);
        mEnableAllOpt = findViewById(R.id.enable_all_lay);
        mEnableAllImage = findViewById(R.id.enable_all_image);
        mEnableSwitch = findViewById(R.id.enable_switch_opt);
        mSettingRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        // Three columns, and the spacing decoration below is given the same span count of 3 with a
        // 1 dp gap converted to pixels.
        mLayoutManager = new GridLayoutManager(this, 3);
        mSettingRecyclerView.setLayoutManager(mLayoutManager);
        mSettingRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(1), true));
        mSettingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MainViewAdapter(mOptionData, this);
        setColorFilterView(mEnableAllImage, Color.DKGRAY);
        // Flipping the switch stores global_enable, passes the flag to the adapter, refreshes the
        // switch label and tile states, tints the icon dark grey when on and light grey when off,
        // then updates the home screen widgets. onResume's setChecked also triggers this when the
        // stored value differs from the switch.
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharePref.saveSettingsBoolean("global_enable", isChecked);
                mAdapter.mEnabled = isChecked;
                refreshViewAdapter();
                if (isChecked) {
                    mEnableSwitch.setTextColor(Color.DKGRAY);
                    setColorFilterView(mEnableAllImage, Color.DKGRAY);
                } else {
                    mEnableSwitch.setTextColor(Color.LTGRAY);
                    setColorFilterView(mEnableAllImage, Color.LTGRAY);
                }
                Utils.updateWidgets(getApplicationContext());
            }
        });
        mSettingRecyclerView.setAdapter(mAdapter);
        mStatusPageViewer = findViewById(R.id.pager_introduction);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        // Ad loading starts at creation: the native banner, with AdMob as its fallback, and one
        // interstitial kept ready for tiles 0, 4 and 6.
        loadFbAds();
        requestNewInterstitial();
        // check_lang defaults to true, so the first launch shows the app language picker; its OK
        // persists the locale and restarts the app, and its cancel clears the flag.
        if (mSharePref != null && mSharePref.getSettingsBooleanDefault("check_lang", true)) {
            changeAppLangaugeIstTime();
        }
        // After that restart check_lang is false while change_lang_1st is still true, so the
        // speech language prompt follows once; on a first launch the inner check skips it because
        // the picker is already showing.
        if (mSharePref != null && mSharePref.getSettingsBooleanDefault("change_lang_1st", true)) {
            //  If app language is changed and first time set language
            if (!mSharePref.getSettingsBooleanDefault("check_lang", true)) {
                setTTSlangauge();
            }
        }
        // change_lang_again is set by changeAppLangauge just before it restarts, so a later
        // language change from the tile also ends with the speech language prompt.
        if (mSharePref.getSettingsBooleanDefault("change_lang_again", false)) {
            // If only application language is changed
            setTTSlangauge();
        }
    }

    /**
     * Stores the default announcement texts once. populateString is cleared before any text is
     * written, so the block never runs again even if a later step throws, and the data_on check
     * skips it when texts already exist.
     */
    private void firstTimeSetUp() {
        if (mSharePref.getSettingsBooleanDefault("populateString", true)) {
            mSharePref.saveSettingsBoolean("populateString", false);
            // data_on is one of the keys written below, so its presence shows the defaults were
            // stored earlier.
            if (mSharePref.getSettingsStringDefault("data_on", null) == null)
            {
                // The locale key defaults to en_US; when Utils.listItemLocale has no entry for it,
                // Locale.US is used for the lookups below.
                String defLang = mSharePref.getSettingsStringDefault("select_locale", "en_US");
                Locale localeLang = Utils.listItemLocale.get(defLang);
                // Set default check as en_US
                if (localeLang == null)
                    localeLang = Locale.US;
                Helper.getInstance();
                // The call text resource is chosen by Helper from the locale and the SDK level;
                // the call and SMS texts come from getString in the activity's own locale, not
                // from localeLang.
                String call_msg = getString(Helper.getCallMessage(Utils.strFromLocale(defLang), Build.VERSION.SDK_INT));
                String sms_msg = getString(Helper.getSmsMessage(Utils.strFromLocale(defLang)));
                // Each text is looked up in localeLang first; a null result falls back to the same
                // resource in the activity's current locale.
                String time_msg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, localeLang);
                if (time_msg == null)
                    time_msg = getString(R.string.time_msg);
                String bat_low = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.low_battery, localeLang);
                if (bat_low == null)
                    bat_low = getString(R.string.low_battery);
                mSharePref.saveSettingsString("bat_low", bat_low);
                String bat_step = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.bat_step_toanounce, localeLang);
                if (bat_step == null)
                    bat_step = getString(R.string.bat_step_toanounce);
                mSharePref.saveSettingsString("bat_step", bat_step);
                String chg_dis = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.disconnected_charging, localeLang);
                if (chg_dis == null)
                    chg_dis = getString(R.string.disconnected_charging);
                mSharePref.saveSettingsString("chg_dis", chg_dis);
                String chg_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_usb, localeLang);
                if (chg_con == null)
                    chg_con = getString(R.string.charging_usb);
                mSharePref.saveSettingsString("chg_con_usb", chg_con);
                // chg_con is reused for the four charging texts, each saved under its own key
                // before the next lookup overwrites it.
                chg_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_wl, localeLang);
                if (chg_con == null)
                    chg_con = getString(R.string.charging_wl);
                mSharePref.saveSettingsString("chg_con_wr", chg_con);
                chg_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging, localeLang);
                if (chg_con == null)
                    chg_con = getString(R.string.charging);
                mSharePref.saveSettingsString("chg_con_chrg", chg_con);
                chg_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_ac, localeLang);
                if (chg_con == null)
                    chg_con = getString(R.string.charging_ac);
                mSharePref.saveSettingsString("chg_con_ac", chg_con);
                String data_on = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_connected, localeLang);
                if (data_on == null)
                    data_on = getString(R.string.data_connected);
                mSharePref.saveSettingsString("data_on", data_on);
                String data_off = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_disconnected, localeLang);
                if (data_off == null)
                    data_off = getString(R.string.data_disconnected);
                mSharePref.saveSettingsString("data_off", data_off);
                mSharePref.saveSettingsString("start_time_msg", time_msg);
                mSharePref.saveSettingsString("start_text", call_msg);
                mSharePref.saveSettingsString("start_text_sms", sms_msg);
            }
        }
    }

    /**
     * Null-safe tint; SRC_ATOP paints the colour over the image's opaque pixels and keeps its
     * transparency, so the icon shape stays.
     */
    private void setColorFilterView(ImageView view, int color) {
        if (view != null && view instanceof ImageView) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources load in the persisted app
        // language; "en" is the fallback, matching the default the language dialogs read with
        // getPersistedData.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    /**
     * Called on every resume: loads fresh status data, gives the pager a new adapter at page 0,
     * and rebuilds the dot indicators to the new page count.
     */
    public void setReference() {

        mStatusList.clear();
        mStatusList = new StatusBanner(getApplicationContext()).getStatusData();
        mStatusAdapter = new StatusBannerAdapter(mStatusList);
        mStatusPageViewer.setAdapter(mStatusAdapter);
        mStatusPageViewer.setCurrentItem(0);
        mStatusPageViewer.setOnPageChangeListener(this);
        setUiPageViewController();
    }

    /**
     * Ping-pong rotation. With dotsCount 3 and starting at page 0: forward to 1, then 2, where 2
     * >= 2 sets checkPage to 3; then back to 1 and 0, where 0 <= 0 resets checkPage to 0. Pages go
     * 0,1,2,1,0,1 and so on.
     */
    public void makeStatusBannerChange() {

        //Control that is given to the Banner
        if (currentPage <= dotsCount && checkPage == dotsCount) {
            mStatusPageViewer.setCurrentItem(--currentPage, true);

            if (this.currentPage <= 0) {
                checkPage = 0;
            }
        } else if (checkPage == 0) {
            mStatusPageViewer.setCurrentItem(++currentPage, true);
            if (this.currentPage >= dotsCount - 1) {
                checkPage = dotsCount;
            }
        }

    }

    /**
     * Returns early when no adapter exists. Otherwise sizes dots to the adapter's page count,
     * clears old indicators, adds one unselected dot per page with 4 px side margins (setMargins
     * takes pixels), and marks the first dot selected to match setCurrentItem(0).
     */
    private void setUiPageViewController() {
        if (mStatusAdapter == null)
            return;
        dotsCount = mStatusAdapter.getCount();
        if (pager_indicator != null) {
            pager_indicator.removeAllViews();
        }
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Shown from onInit when the speech engine fails to start. It cannot be dismissed by back or
     * outside touch; its OK button finishes the activity.
     */
    @SuppressWarnings("deprecation")
    protected void showDialogDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.notsupported));
        builder.setTitle(getString(R.string.help));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Builds one ScreenData per drawable in Utils.mResourceDrawable with its label from
     * mResourceStrings. Only tiles 0 to 5 get an on/off state from GlobalFeatureOnOff; tiles 6 and
     * up keep ScreenData's default.
     */
    private void setTheView() {
        mOptionData.clear();
        final boolean[] mEnabledState = mEnableAllOptionHelper.getEnabledState();
        for (int i = 0; i < Utils.mResourceDrawable.length; i++) {
            ScreenData data = new ScreenData();
            data.setmResource(Utils.mResourceDrawable[i]);
            data.setSettingName(getResources().getString(mResourceStrings[i]));
            if (i < 6) {
                data.setSettignOn(mEnabledState[i]);
            }
            mOptionData.add(data);
        }
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the screen,
     * updating the widgets as it goes.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
            Utils.updateWidgets(getApplicationContext());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads one interstitial at a time: returns at once while a load is running or an ad is
     * waiting. It is called from onCreate and after each dismissal; nothing here retries after a
     * failed load.
     */
    private void requestNewInterstitial() {
        if (adIsLoading || mInterstitialAds != null) {
            return;
        }
        adIsLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        super.onAdLoaded(interstitialAd);
                        adIsLoading = false;
                        // From here the ad is eligible for onItemClickLaunch, which also requires
                        // adIsLoading to be false and Utils.showAds() to return true.
                        mInterstitialAds = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                super.onAdDismissedFullScreenContent();
                                // The reference must be cleared before requesting again, because
                                // requestNewInterstitial returns early while mInterstitialAds is
                                // non-null.
                                mInterstitialAds=null;
                                requestNewInterstitial();
                                // Opens the screen of the tile that triggered the ad: 6 opens
                                // speech settings, 4 call settings, 0 battery settings; -1 or any
                                // other value opens nothing. Exceptions from building or starting
                                // the intent are swallowed.
                                try {
                                    Intent mIntent = null;
                                    if (mSelectionVal == 6) {
                                        mIntent = new Intent(SmartAnnouncerMainScreen.this, CallAnnoucerTtsSettings.class);
                                        startActivity(mIntent);
                                    } else if (mSelectionVal == 4) {

                                        // Same routing as tile 4 in onItemClickLaunch: when
                                        // explicit permissions are required and getPermissionCheck
                                        // returns true, PremissionReqActivity opens with ToLaunch
                                        // set to CallAnc; otherwise call settings open directly.
                                        if (PermissionsHelper.areExplicitPermissionsRequired()) {
                                            if (PermissionsHelper.getPermissionCheck("Call", getApplicationContext())) {
                                                mIntent = new Intent(SmartAnnouncerMainScreen.this, PremissionReqActivity.class);
                                                mIntent.putExtra("ToLaunch", "CallAnc");
                                                // The call path decrements the ad counter here; the
                                                // battery tile already decremented it in
                                                // onItemClickLaunch before the ad was shown.
                                                Utils.decAdsCounter();
                                            } else {
                                                mIntent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerCallSettings.class);
                                                Utils.decAdsCounter();
                                            }
                                        } else {
                                            mIntent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerCallSettings.class);
                                            Utils.decAdsCounter();
                                        }
                                        startActivity(mIntent);

                                    } else if (mSelectionVal == 0) {
                                        mIntent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerBatSettings.class);
                                        startActivity(mIntent);
                                    }
                                } catch (Exception e) {
                                }
                                Log.d("TAG", "The ad was dismissed.");


                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                                mInterstitialAds = null;
                                // goes on as a dismissal, so the tapped screen still opens
                                onAdDismissedFullScreenContent();
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Called when ad is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the flag lets the next requestNewInterstitial call start a new
                        // load; with no ad, the tiles launch their screens directly.
                        adIsLoading = false;
                        mInterstitialAds = null;
                    }
                });
    }

    /**
     * Runs once the engine is ready. On success the engine is handed to Utils.createList and the
     * first-run texts are stored; any other status shows the dialog that finishes the activity.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Utils.createList(getApplicationContext(), mTextToSpeech);
            firstTimeSetUp();
        } else
            showDialogDownload();
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position) {
        // Selection runs 200 ms later on a Handler bound to the current thread's looper, so the
        // drawer callback returns before any screen or dialog opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectItem(position);
            }
        }, 200);
    }

    /**
     * Handles drawer positions 0 to 5 plus two internal codes: 30 opens the store page (used by
     * the rating dialog's Done button) and 51 opens AndroidTopApps. Other values do nothing.
     */
    private void selectItem(int position) {
        switch (position) {
            case 0: {
                //Settings Launch
                Utils.decAdsCounter();
                Intent launchIntent = new Intent(this, StartApplicationSettings.class);
                launchIntent.putExtra("launchAct", true);
                startActivity(launchIntent);
                break;
            }
            case 1: {
                //Launch Intro Again
                Utils.decAdsCounter();
                startActivity(new Intent(this, AnnouncerAppIntro.class));
                break;
            }
            case 2: {
                //Share the application
                startActivity(new Intent(this, CallAnnouncerShareClass.class));
                break;
            }
            case 3: {
                //Rate the Application
                Utils.decAdsCounter();
                selectRating();
                break;
            }
            case 4: {
                //Launch privacy policy
                if (Utils.haveNetworkConnection(getApplicationContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    WebView wvPrivacy = new WebView(this);
                    wvPrivacy.loadUrl("https://privacy.example/smartannouncer/privacy-policy.html");
                    wvPrivacy.setWebViewClient(new WebViewClient() {
                        // Returning true after loading the URL in the same view keeps followed
                        // links inside the dialog's WebView.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    builder.setView(wvPrivacy);
                    builder.show();

                } else {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                        //  Invalid Call
                    }
                }
                break;
            }
            case 5: {
                //About us and aditional Info
                Intent aboutIntent = new Intent(this, AboutUs.class);
                startActivity(aboutIntent);
                break;
            }
            case 51: {
                //Check android Top Apps
                Utils.decAdsCounter();
                startActivity(new Intent(this, AndroidTopApps.class));
                break;
            }
            case 30: {
                //Open the store page of this application
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with an https store URL lets the system pick the handler.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.smart.annoucer"));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for this display. Example: 1 dp at
     * density 2.75 gives 2.75, rounded to 3 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released here; either may still be null if its load never started.
        if (mAdView != null)
            mAdView.destroy();
        if (mFacebookNativeAd != null)
            mFacebookNativeAd.destroy();
        // the engine made in onCreate
        mTextToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Order matters: the banner is rebuilt, the global flag is read with a default of true and
     * pushed into the adapter, the switch is coloured, labelled and checked, tiles are refreshed,
     * the theme is checked, and only then is the rotation loop started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The AdView is resumed only while AdMob is the visible ad; when the native ad won,
        // mAdmobShowing is false.
        if (mAdView != null && mAdmobShowing) {
            mAdView.resume();
        }
        setReference();
        boolean mGlobalEnabled = mSharePref.getSettingsBooleanDefault("global_enable", true);
        mAdapter.mEnabled = mGlobalEnabled;
        if (mGlobalEnabled) {
            //Dark Grey color
            mEnableSwitch.setTextColor(Color.DKGRAY);
            setColorFilterView(mEnableAllImage, Color.DKGRAY);
        } else {
            //Light Grey Color
            mEnableSwitch.setTextColor(Color.LTGRAY);
            setColorFilterView(mEnableAllImage, Color.LTGRAY);
        }
        mEnableSwitch.setText(mEnableAllOptionHelper.getOptionText(mGlobalEnabled));
        mEnableSwitch.setChecked(mGlobalEnabled);
        refreshViewAdapter();
        String curTheme = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);
        // Reapplies bar colours when another screen stored a different theme. The colours come
        // from the Utils fields, which changeSkin refreshes through Utils.selectTheme before using
        // them.
        if (curTheme != null && (!curTheme.equals(themeChangeCheck))) {
            try {
                Window window = getWindow();
                // Android only honours setStatusBarColor when the window draws system bar
                // backgrounds and is not translucent, so both flags are set first; failures are
                // swallowed.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Utils.sStatusBarColor);
            } catch (Exception ex) {
            }
            mToolbar.setBackgroundColor(Utils.sActionBarColor);
            mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
            mNavigationDrawerFragment.changeColor();
            // Storing the applied theme stops the recolour repeating on later resumes until the
            // preference changes again.
            themeChangeCheck = curTheme;
        }
        // Starts the rotation loop 4000 ms from now; the onPause removal keeps repeated resumes
        // from stacking loops.
        mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
    }

    /**
     * Copies each feature's on/off state into the tile at the same index, so GlobalFeatureOnOff's
     * array must not be longer than mOptionData. A null or empty array leaves the tiles as they
     * were; notifyDataSetChanged then redraws every tile.
     */
    private void refreshViewAdapter() {
        final boolean[] mEnabledState = mEnableAllOptionHelper.getEnabledState();
        // The label follows the stored global_enable value, which the switch listener writes
        // before calling this method.
        if (mSharePref.getSettingsBoolean("global_enable")) {
            mEnableSwitch.setText(R.string.call_annoucer_enabled);
        } else {
            mEnableSwitch.setText(R.string.call_annoucer_disabled);
        }
        if (mEnabledState != null && (mEnabledState.length > 0)) {
            for (int i = 0; i < mEnabledState.length; i++) {
                mOptionData.get(i).setSettignOn(mEnabledState[i]);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }

        // Stops the rotation loop while the screen is hidden; onResume starts it again.
        mLauchHandler.removeMessages(CHANGE_BANNER);
    }

    /**
     * Stores mThemeSet as the theme, lets Utils.selectTheme refresh the colour fields, logs the
     * choice, then recolours the status bar, drawer, toolbar and backdrop. Window and view
     * recolouring sit in separate try blocks, so a failure in one does not skip the other.
     */
    @SuppressWarnings("deprecation")
    protected void changeSkin() {
        //Select the theme using the  selected values
        mSharePref.saveSettingsString("theme_select", mThemeSet);
        Utils.selectTheme(this);
        SmartAnnouncerApplication.getInstance().trackEvent("THEME", "CHOOSE_THEME", "THEME_USED: " + mThemeSet);
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Utils.sStatusBarColor);
        } catch (Exception ex) {
        }
        try {
            mNavigationDrawerFragment.changeColor();
            mToolbar.setBackgroundColor(Utils.sActionBarColor);
            mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
        } catch (Exception ex) {
        }

    }

    /**
     * The inflated layout becomes the dialog body; Done routes to selectItem(30), which opens the
     * store page.
     */
    @SuppressWarnings("deprecation")
    protected void selectRating() {
        LayoutInflater mLayoutInflator = LayoutInflater.from(this);
        View mLayout = mLayoutInflator.inflate(R.layout.rate_us_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mLayout);
        builder.setTitle(R.string.rate_apps);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectItem(30);
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onItemClicked(int pos) {
        onItemClickLaunch(pos);
    }

    /**
     * mSelectionVal is reset, then set only for tiles 4, 0 and 6, the tiles that may show an
     * interstitial first; its dismissal callback reads the value to open the screen. Tiles 1, 2,
     * 3, 8 and 9 open their screens directly.
     */
    @SuppressWarnings("deprecation")
    public void onItemClickLaunch(int actid) {
        mSelectionVal = -1;
        if (actid == 4) {
            mSelectionVal = actid;
            try {
                // An exception while showing the ad or starting the intent falls back to opening
                // call settings directly, skipping the permission screen.
                if (mInterstitialAds != null && !adIsLoading && Utils.showAds()) {
                    mInterstitialAds.show(this);
                } else {
                    if (PermissionsHelper.areExplicitPermissionsRequired()) {
                        if (PermissionsHelper.getPermissionCheck("Call", getApplicationContext())) {
                            Intent mIntService = new Intent(this, PremissionReqActivity.class);
                            mIntService.putExtra("ToLaunch", "CallAnc");
                            startActivity(mIntService);
                            Utils.decAdsCounter();
                        } else {
                            Intent mIntService = new Intent(this, CallAnnouncerCallSettings.class);
                            startActivity(mIntService);
                            Utils.decAdsCounter();
                        }
                    } else {
                        Intent mIntService = new Intent(this, CallAnnouncerCallSettings.class);
                        startActivity(mIntService);
                        Utils.decAdsCounter();
                    }
                }
            } catch (Exception e) {
                Intent mIntService = new Intent(this, CallAnnouncerCallSettings.class);
                startActivity(mIntService);
                Utils.decAdsCounter();
            }

        } else if (actid == 3) {
            Intent mIntService = new Intent(this, CallAnnouncerSmsSettings.class);
            startActivity(mIntService);
            Utils.decAdsCounter();
        } else if (actid == 2) {
            Intent mIntService = new Intent(this, AppAnnouncerSettings.class);
            startActivity(mIntService);
            Utils.decAdsCounter();
        } else if (actid == 1) {
            //Launch Time Settings
            Utils.decAdsCounter();
            Intent mIntTime = new Intent(this, CallAnnouncerTimeSettings.class);
            startActivity(mIntTime);
        } else if (actid == 0) {

            // Unlike tiles 4 and 6, the battery tile decrements the ad counter before deciding
            // whether to show the ad.
            Utils.decAdsCounter();
            mSelectionVal = actid;
            if (mInterstitialAds != null && !adIsLoading && Utils.showAds()) {
                mInterstitialAds.show(this);
            } else {
                Intent mIntService = new Intent(this, CallAnnouncerBatSettings.class);
                startActivity(mIntService);
            }
        } else if (actid == 5) {
            // Data settings open only below Android N (API 24); on N and later an information
            // dialog shows instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Utils.decAdsCounter();
                Intent mIntService = new Intent(this, CallAnnouncerDataSettings.class);
                startActivity(mIntService);
            } else {
                //Not supported
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.feature_not_supported);
                builder.setTitle(R.string.help);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        } else if (actid == 6) {
            try {
                mSelectionVal = actid;
                if (mInterstitialAds != null && !adIsLoading && Utils.showAds()) {
                    mInterstitialAds.show(this);
                } else {
                    Intent mIntService = new Intent(this, CallAnnoucerTtsSettings.class);
                    startActivity(mIntService);
                    Utils.decAdsCounter();
                }
            } catch (Exception e) {
                Intent mIntService = new Intent(this, CallAnnoucerTtsSettings.class);
                startActivity(mIntService);
                Utils.decAdsCounter();
            }


        } else if (actid == 7) {
            // Opens the language picker; its OK persists the locale and restarts the app.
            Utils.decAdsCounter();
            changeAppLangauge();
        } else if (actid == 8) {
            Intent mIntService = new Intent(mContext, CallAnnoucerProfilePreference.class);
            startActivity(mIntService);
            Utils.decAdsCounter();
        } else if (actid == 9) {
            Intent mIntService = new Intent(mContext, SelectThemeActivity.class);
            startActivity(mIntService);
            Utils.decAdsCounter();
        } else if (actid == 10) {
            // Rating needs a connection because Done opens the store page; offline only a toast
            // shows.
            if (Utils.haveNetworkConnection(getApplicationContext())) {
                Utils.decAdsCounter();
                selectRating();
            } else {
                try {
                    Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException ex) {
                }
            }
        }
    }

    /**
     * Cannot be dismissed without OK. OK clears both change_lang_again and change_lang_1st so
     * onCreate stops showing this prompt, then opens LanguageSetUpActivity.
     */
    private void setTTSlangauge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getApplicationContext().getResources().getString(R.string.select_tts_lang) +
                "\n\n" + getApplicationContext().getResources().getString(R.string.tts_langauge_ann) + "\n");
        builder.setTitle(R.string.tts_languages);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSharePref != null && mSharePref.getSettingsBooleanDefault("change_lang_again", false)) {
                    mSharePref.saveSettingsBoolean("change_lang_again", false);
                }
                if (mSharePref != null && mSharePref.getSettingsBooleanDefault("change_lang_1st", true)) {
                    mSharePref.saveSettingsBoolean("change_lang_1st", false);
                }
                dialog.dismiss();
                Intent mLaunchLangSettings = new Intent(SmartAnnouncerMainScreen.this, LanguageSetUpActivity.class);
                startActivity(mLaunchLangSettings);
            }
        });
        builder.create().show();
    }

    /**
     * First-run language picker. The loop finds the persisted locale's index in localeLangValues
     * to preselect it; R.array.localeLangent supplies the labels and must list the same entries in
     * the same order, since the picked label's index selects the code.
     */
    private void changeAppLangaugeIstTime() {
        final String[] localArray = getResources().getStringArray(R.array.localeLangValues);
        String mCurLocale = LocaleHelper.getPersistedData(getApplicationContext(), "en");
        int count = 0;
        for (String aLocaleKey : localArray) {
            if (mCurLocale.equals(aLocaleKey))
                break;
            count++;
        }
        langValSel = count;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_locale);
        builder.setSingleChoiceItems(R.array.localeLangent, count, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                langValSel = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (langValSel != -1) {
                    // OK persists the code and clears check_lang, then restarts the launch task
                    // and exits the process so every activity re-attaches with the new locale. If
                    // building the restart intent fails, only this activity is finished and
                    // relaunched.
                    LocaleHelper.persist(getApplicationContext(), localArray[langValSel]);
                    if (mSharePref != null) {
                        mSharePref.saveSettingsBoolean("check_lang", false);
                    }
                    dialog.dismiss();
                    try {
                        Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                        startActivity(mStartActivity);
                        Runtime.getRuntime().exit(0);
                    } catch (Exception e) {
                        finish();
                        Intent mStartActivity = new Intent(SmartAnnouncerMainScreen.this, SmartAnnouncerMainScreen.class);
                        startActivity(mStartActivity);

                    }
                }
            }
        });
        // Back or an outside touch also clears check_lang so the picker is not shown again, and
        // shows the speech language prompt while change_lang_1st is still set.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSharePref != null && mSharePref.getSettingsBooleanDefault("check_lang", true)) {
                    mSharePref.saveSettingsBoolean("check_lang", false);
                    if (mSharePref.getSettingsBooleanDefault("change_lang_1st", true)) {
                        setTTSlangauge();
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same picker as the first-run version, reached from tile 7. OK sets change_lang_again instead
     * of clearing check_lang, so after the restart onCreate shows the speech language prompt.
     */
    private void changeAppLangauge() {
        final String[] localArray = getResources().getStringArray(R.array.localeLangValues);
        String mCurLocale = LocaleHelper.getPersistedData(getApplicationContext(), "en");
        int count = 0;
        for (String aLocaleKey : localArray) {
            if (mCurLocale.equals(aLocaleKey))
                break;
            count++;
        }
        langValSel = count;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_locale);
        builder.setSingleChoiceItems(R.array.localeLangent, count, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                langValSel = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (langValSel != -1) {
                    LocaleHelper.persist(getApplicationContext(), localArray[langValSel]);
                    if (mSharePref != null) {
                        mSharePref.saveSettingsBoolean("change_lang_again", true);
                    }
                    dialog.dismiss();
                    try {
                        Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                        startActivity(mStartActivity);
                        Runtime.getRuntime().exit(0);

                    } catch (Exception e) {
                        finish();
                        Intent mStartActivity = new Intent(SmartAnnouncerMainScreen.this, SmartAnnouncerMainScreen.class);
                        startActivity(mStartActivity);
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Fallback banner, used only when Utils reports a connection. Any earlier AdView is destroyed
     * and the native ad container cleared before a new standard-size banner is built, loaded and
     * added to mBannerGoogleLay. The listener shows or hides that layout and sets mAdmobShowing.
     */
    private void initAdMobXML() {
        if (Utils.haveNetworkConnection(this)) {
            mAdLayout.setVisibility(View.GONE);
            if (mAdView != null)
                mAdView.destroy();
            mAdView = null;
            if (mAdLinearView != null)
                mAdLinearView.removeAllViews();
            mAdView = new AdView(this);
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            mAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string.admob_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mBannerGoogleLay.setVisibility(View.GONE);
                    mAdmobShowing = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdmobShowing = true;
                    mBannerGoogleLay.setVisibility(View.VISIBLE);
                }
            });
            mBannerGoogleLay.addView(mAdView);
        } else {
            // Offline, the native ad card stays hidden and no banner is requested.
            mAdLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The card is shown before the request starts; the native load's error or render failure hides
     * it or hands over to initAdMobXML.
     */
    private void loadFbAds() {
        mAdLayout.setVisibility(View.VISIBLE);
        //Admob ads are loaded if the call to fb fails
        showFbNativeAd();

    }

    private void showFbNativeAd() {
        // Kept in a field so onDestroy can destroy it.
        mFacebookNativeAd = new com.facebook.ads.NativeBannerAd(getApplicationContext(), "YOUR_FB_PLACEMENT_ID");

        // Request an ad
        mFacebookNativeAd.loadAd(mFacebookNativeAd.buildLoadAdConfig().withAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Native ad failed to load
                initAdMobXML();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Native ad is loaded and ready to be displayed
                try {
                    // The native ad now fills the card, so mAdmobShowing is cleared and onResume
                    // does not resume the AdMob banner.
                    mAdmobShowing = false;
                    mAdLayout.setVisibility(View.VISIBLE);
                    com.facebook.ads.NativeAdViewAttributes viewAttributes = null;

                    viewAttributes = new com.facebook.ads.NativeAdViewAttributes()
                            .setBackgroundColor(getResources().getColor(R.color.card_shadow_2))
                            .setTitleTextColor(Color.BLACK)
                            .setDescriptionTextColor(Color.BLACK)
                            .setButtonColor(getResources().getColor(android.R.color.holo_green_dark))
                            .setButtonTextColor(Color.WHITE);

                    // Render the Native Ad View
                    View adView = com.facebook.ads.NativeBannerAdView.render(SmartAnnouncerMainScreen.this, mFacebookNativeAd, com.facebook.ads.NativeBannerAdView.Type.HEIGHT_100, viewAttributes);
                    // Replaces any earlier view in the container so only one native ad is shown.
                    if (mAdLinearView != null)
                        mAdLinearView.removeAllViews();

                    mAdLinearView.addView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while rendering hides the card and falls back to the AdMob
                    // banner.
                    mAdLayout.setVisibility(View.GONE);
                    initAdMobXML();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        }).build());
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot, then highlights the selected one. The dots array is sized from the
        // adapter in setUiPageViewController, so position must be below dotsCount.
        for (int j = 0; j < dotsCount; j++) {
            dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        // Keeps the rotation position in step with manual swipes, so the next automatic move
        // starts from the page the user chose.
        currentPage = position;
    }

    /**
     * Required by the listener interface; scroll state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
