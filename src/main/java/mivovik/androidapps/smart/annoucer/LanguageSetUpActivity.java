/*
 * Lets the user pick the text-to-speech language from a single-choice list and, on a pick, stores
 * that language in shared preferences along with announcement texts for calls, SMS, time, battery,
 * charging and data connection, then opens the TTS test screen. The list entries, their stored
 * values and their locales come from three collections in Utils. Entries and values are matched by
 * position, and locales are looked up by value. A button opens the system's TTS voice-data
 * installer. mLaunched then makes onResume build a TextToSpeech engine, whose onInit callback
 * rebuilds the list and checks the stored choice again. A banner ad is shown only while a network
 * connection exists.
 */
package mivovik.androidapps.smart.annoucer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.helper.LocaleStringHelper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

public class LanguageSetUpActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private Context mContext;
    /**
     * Created only in onResume after the installer was launched. It is shut down before being
     * replaced and when the activity is destroyed.
     */
    private TextToSpeech mTexttoSpeech;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private CardView mAdLayout;
    private AdView mAdView;//Google Ads
    private Toolbar mToolbar;
    /**
     * True from starting the voice-data installer until onInit has rebuilt the list; onResume and
     * onInit act on the engine only while it is set.
     */
    private boolean mLaunched = false;
    private boolean mInitial = false;
    private boolean optionPressed = false;
    private SharedPreference mSharedPref;
    private String mDefLanguage;
    private Locale mDefLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views are inflated with it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_setup);
        mContext = getApplicationContext();

        mToolbar = findViewById(R.id.toolbar_view);
        //Set the AppToolBar
        setSupportActionBar(mToolbar);
        mLaunched = false;
        mInitial = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mListView = findViewById(R.id.lang_list);
        mAdLayout = findViewById(R.id.ad_layout);
        mAdView = findViewById(R.id.google_add);

        Button btn = findViewById(R.id.inst_more_lang);

        mSharedPref = SharedPreference.GetInstance(getApplicationContext());
        // Clears the close-on-return flag that onResume checks, so this launch does not act on a
        // value left from an earlier visit.
        mSharedPref.saveSettingsBoolean("finishActivityTest", false);

        // Rows show Utils.listItemsEntry, while selection matching and clicks read
        // Utils.listItemsValue at the same position, so the two lists must have the same length
        // and order.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, Utils.listItemsEntry);

        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The stored value is matched case-insensitively against Utils.listItemsValue, so "EN_us"
        // would match "en_US". When nothing matches, or the value list is null, no row is checked.
        String selected = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
        if (selected != null) {
            int mSize = Utils.listItemsValue != null ? Utils.listItemsValue.size() : 0;
            int index = -1;
            for (int i = 0; i < mSize; i++) {
                if (selected.equalsIgnoreCase(Utils.listItemsValue.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mListView.setItemChecked(index, true);
                mListView.setSelection(index);
                mDefLanguage = selected;
                // The locale is looked up in Utils.listItemLocale by the value string, not by
                // position.
                mDefLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(index));
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the value list, and that value keys the locale map. A
                // value missing from the map gives a null locale, which falls back to Locale.US
                // below.
                String toStore = Utils.listItemsValue.get(position);
                Locale thisLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(position));

                if(thisLocale == null){
                    thisLocale = Locale.US;
                }

                // A null value is stored as "en_US", so select_locale always receives a string.
                if (toStore == null) {
                    toStore = "en_US";
                }
                mSharedPref.saveSettingsString("select_locale", toStore);
                optionPressed = true;
                mSharedPref.saveSettingsBoolean("check1st_time", false);
                Helper.getInstance();
                // Helper chooses the call and SMS resource ids from the language string, and for
                // calls also from the SDK level. They are resolved through this activity's own
                // resources, not through thisLocale.
                String toStoreAnnounceCallText = getString(Helper.getCallMessage(Utils.strFromLocale(toStore), Build.VERSION.SDK_INT));
                String toStoreAnnounceSMSText = getString(Helper.getSmsMessage(Utils.strFromLocale(toStore)));
                // Each remaining text is looked up for the picked locale through
                // LocaleStringHelper. A null result falls back to the same resource in the
                // activity's current locale, so every key below is written with some string.
                String toStoreAnnounceTime = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, thisLocale);

                if (toStoreAnnounceTime == null) {
                    toStoreAnnounceTime = getString(R.string.time_msg);
                }

                String battery_txt = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.low_battery, thisLocale);

                if (battery_txt == null) {
                    battery_txt = getString(R.string.low_battery);
                }
                mSharedPref.saveSettingsString("bat_low", battery_txt);

                String battery_step_txt = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.bat_step_toanounce, thisLocale);

                if (battery_step_txt == null) {
                    battery_step_txt = getString(R.string.bat_step_toanounce);
                }
                mSharedPref.saveSettingsString("bat_step", battery_step_txt);

                String battery_disconnected = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.disconnected_charging, thisLocale);

                if (battery_disconnected == null) {
                    battery_disconnected = getString(R.string.disconnected_charging);
                }
                mSharedPref.saveSettingsString("chg_dis", battery_disconnected);

                String battery_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_usb, thisLocale);

                if (battery_con == null) {
                    battery_con = getString(R.string.charging_usb);
                }
                mSharedPref.saveSettingsString("chg_con_usb", battery_con);

                // battery_con is reused for the wireless, generic and AC charging texts; each
                // value is saved before the variable is overwritten.
                battery_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_wl, thisLocale);

                if (battery_con == null) {
                    battery_con = getString(R.string.charging_wl);
                }
                mSharedPref.saveSettingsString("chg_con_wr", battery_con);

                battery_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging, thisLocale);
                if (battery_con == null) {
                    battery_con = getString(R.string.charging);
                }
                mSharedPref.saveSettingsString("chg_con_chrg", battery_con);

                battery_con = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_ac, thisLocale);

                if (battery_con == null) {
                    battery_con = getString(R.string.charging_ac);
                }
                mSharedPref.saveSettingsString("chg_con_ac", battery_con);

                String dataOn = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_connected, thisLocale);
                if (dataOn == null) {
                    dataOn = getString(R.string.data_connected);
                }
                mSharedPref.saveSettingsString("data_on", dataOn);

                String dataOff = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_disconnected, thisLocale);

                if (dataOff == null) {
                    dataOff = getString(R.string.data_disconnected);
                }
                mSharedPref.saveSettingsString("data_off", dataOff);

                mSharedPref.saveSettingsString("start_time_msg", toStoreAnnounceTime);
                mSharedPref.saveSettingsString("start_text", toStoreAnnounceCallText);
                mSharedPref.saveSettingsString("start_text_sms", toStoreAnnounceSMSText);
                // Started only after every preference write above, so the test screen can read the
                // new language and texts.
                Intent in = new Intent(getApplicationContext(), CallAnnoucerTtsSettingsTest.class);
                startActivity(in);
            }
        });

        btn.setBackgroundResource(Utils.sButtonDrawable);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection the installer is not started. A BadTokenException
                // from the toast is ignored, and the click then returns.
                if (!Utils.haveNetworkConnection(getApplicationContext())) {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                    return;
                }
                PackageManager pm = mContext.getPackageManager();
                if (pm == null) {
                    return;
                }
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // The installer is started only when some activity resolves
                // ACTION_INSTALL_TTS_DATA, which avoids an ActivityNotFoundException. mLaunched is
                // set first so onResume rebuilds the engine on return.
                ResolveInfo resolved = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolved != null) {
                    mLaunched = true;
                    startActivity(installIntent);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation decrements the ads counter in Utils before closing; other items go
                // to the default handling.
                Utils.decAdsCounter();
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.locale);
        // The flag is reset before finishing, so the next time this screen opens it does not close
        // at once.
        if (mSharedPref.getSettingsBooleanDefault("finishActivityTest", false)) {
            mSharedPref.saveSettingsBoolean("finishActivityTest", false);
            finish();
        }
        if (mLaunched) {
            // Recreate the engine so the newly installed voices are picked up
            if (mTexttoSpeech != null) {
                // The old engine is shut down before a new one replaces it, so its resources are
                // not held twice.
                mTexttoSpeech.shutdown();
                mTexttoSpeech = null;
            }
            // The result of this engine's initialisation arrives in onInit below.
            mTexttoSpeech = new TextToSpeech(mContext, this);
        }
        // Ads are set up again on every resume, so the banner follows the current network state.
        initAdMobXML();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down releases the resources the engine holds with the TTS service.
        if (mTexttoSpeech != null) {
            mTexttoSpeech.shutdown();
            mTexttoSpeech = null;
        }
    }

    private void initAdMobXML() {

        // The card starts hidden and becomes visible only with a connection. The listener hides it
        // again if loading fails and shows it when an ad arrives.
        mAdLayout.setVisibility(View.GONE);

        if (Utils.haveNetworkConnection(getApplication())) {

            mAdLayout.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Utils.getAdMobExtras())
                    .build();
            mAdView.loadAd(adRequest);

            // Set an AdListener.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mAdLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdLayout.setVisibility(View.VISIBLE);
                }

            });

        } else {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context carries the persisted app language, "en" when none was chosen.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    public void onInit(int status) {
        // Only a successful init while mLaunched is set rebuilds the list. A failed init leaves
        // the old list and mLaunched unchanged.
        if (status == TextToSpeech.SUCCESS) {
            if (mLaunched) {
                final ProgressDialog mProgress = new ProgressDialog(LanguageSetUpActivity.this);
                mProgress.show();
                // After Utils.createList runs with the new engine, a new adapter is built over
                // Utils.listItemsEntry and replaces the old one.
                Utils.createList(mContext, mTexttoSpeech);
                mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, Utils.listItemsEntry);

                mListView.setAdapter(mAdapter);
                mProgress.dismiss();

                // The stored choice is matched against the rebuilt value list the same way as in
                // onCreate, but only the checked row is updated here.
                String selected = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
                if (selected != null) {
                    int mSize = Utils.listItemsValue != null ? Utils.listItemsValue.size() : 0;
                    int index = -1;
                    for (int i = 0; i < mSize; i++) {
                        if (selected.equalsIgnoreCase(Utils.listItemsValue.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        mListView.setItemChecked(index, true);
                        mListView.setSelection(index);
                    }
                }
                // Cleared so later resumes do not create the engine again.
                mLaunched = false;
            }
        }
    }
}
