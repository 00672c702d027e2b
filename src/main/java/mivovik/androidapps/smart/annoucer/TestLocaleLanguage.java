/*
 * Lets the user pick a text-to-speech locale from a popup list, play a test phrase in it, choose
 * one of five colour themes, and then save the announcement strings for that locale before moving
 * to the next screen. onCreate builds the views and starts a TextToSpeech engine, whose onInit
 * sets the selected locale to Utils.DEFAULT_LOCALE. The play button runs checkDataInstalled, which
 * sets the engine language and launches the engine's data-check activity. onActivityResult then
 * either speaks the test line or shows the download dialog. The Install/Verify button sets the
 * static sCheckData, so the next onResume opens the warning dialog, whose Done button saves the
 * strings and launches the next activity.
 */
package mivovik.androidapps.smart.annoucer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleStringHelper;

import java.util.Locale;

/**
 *
 * Test and choose appropriate language (locale).
 *
 */

@SuppressLint({"RtlHardcoded", "NewApi"})
public class TestLocaleLanguage extends Activity implements TextToSpeech.OnInitListener {

    // Request code that onActivityResult matches to recognise the reply from the
    // ACTION_CHECK_TTS_DATA activity.
    protected static final int MY_DATA_CHECK_CODE = 100;
    // Static, so it outlives this activity instance. It is set after the Install button is used
    // and read in onResume to reopen the warning dialog.
    public static boolean sCheckData;
    private TextToSpeech mTestToSpeak;
    private TextView mDefaultLang, installMsg;
    private RelativeLayout mDefaultLangLay, mInstalCheckLay;
    private ImageButton mPlaySound;
    private Button mInstallTTS;
    private SharedPreference mSharePref;
    // Null until onInit succeeds or a list item is picked. The download dialog's OK button
    // replaces it with Locale.US. It is saved and looked up through its string form ("" +
    // mSelLocale), so a null locale becomes the text "null".
    private Locale mSelLocale;
    private String[] mCountryList;
    private Typeface font;
    protected PopupWindow mShowView;
    private View mSetLanguageView;
    private String mThemeSet;
    // Set true by the play button and reset to false when another language is picked. Both the
    // Install button and the Done button refuse to proceed until it is true.
    private boolean mTestDone = false;
    private Context mContext;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the layout inflated
        // below uses the chosen theme.
        super.setTheme(Utils.sThemeSelected);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_locale);
        mContext = getApplicationContext();
        mDefaultLang = findViewById(R.id.default_msg);
        mDefaultLangLay = findViewById(R.id.default_msg_lay);
        mSharePref = SharedPreference.GetInstance(mContext);
        // loaded before initView, which sets it on the labels and buttons
        font = Utils.getFont(getApplicationContext());

        initView();
        setLanguageAndLocale();
        changeTheme();
        Helper.getInstance(); //Create instance of Helper class
        // Cleared here because the static flag may still be true from an earlier instance, which
        // would open the warning dialog on this instance's first onResume.
        sCheckData = false;
        // Engine start-up is asynchronous. mSelLocale stays null until onInit reports success.
        mTestToSpeak = new TextToSpeech(mContext, this);
        mPlaySound = findViewById(R.id.testlocale);
        mPlaySound.setBackgroundResource(Utils.sPlayDrawable);
        mInstalCheckLay = findViewById(R.id.install_lay);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mPlaySound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test is marked done before the check runs. The install panel then appears
                // with the "verify" wording and slides in.
                mTestDone = true;
                checkDataInstalled();
                installMsg.setText(R.string.install_txt);
                mInstallTTS.setText(R.string.verify);
                mInstalCheckLay.setVisibility(View.VISIBLE);
                mInstalCheckLay.startAnimation(anim);
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once here. Every showPopup call reuses this same view as the popup content.
        mSetLanguageView = layoutInflater.inflate(R.layout.language_popupview, null, false);
        ListView listView = mSetLanguageView.findViewById(R.id.langlist);

        // The language list lives in static Utils fields. It is built only when empty, so later
        // instances in the same process reuse it.
        if (Utils.listItemsEntry.size() == 0) {
            Utils.createList(getApplicationContext(), mTestToSpeak);
        }

        // The adapter shows these entries by position. The click handler maps the same position
        // through Utils.listItemsValue to a locale in Utils.listItemLocale, so those two lists
        // must stay parallel.
        mCountryList = Utils.listItemsEntry.toArray(new String[Utils.listItemsEntry.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestLocaleLanguage.this, R.layout.simple_listview_items, R.id.text_item, mCountryList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking another language invalidates the earlier test. The user must play the
                // test again before Install or Done will act, and the panel text switches back to
                // the "install" wording.
                mTestDone = false;
                mDefaultLang.setText(mCountryList[position]);
                installMsg.setText(R.string.install_other);
                mInstallTTS.setText(R.string.install);
                if (Utils.listItemsEntry.size() == 0) {
                    mSelLocale = Locale.US;
                } else {
                    mSelLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(position));
                }
                mShowView.dismiss();
            }
        });

    }

    /**
     * Show install dialog when data is not available.
     */
    protected void showDialogDownload() {
        // The dialog is non-cancelable, so the user must choose OK (fall back to US English) or
        // Cancel (leave the activity).
        AlertDialog.Builder builder = new AlertDialog.Builder(TestLocaleLanguage.this);
        builder.setCancelable(false);

        String msg = null;
        String connect;
        // The second part of the message depends on connectivity: language_msg3 is used when there
        // is no network, otherwise language_msg2.
        if (!Utils.haveNetworkConnection(getApplicationContext())) {
            connect = getString(R.string.language_msg3);
        } else {
            connect = getString(R.string.language_msg2);
        }
        try {

            if (mSelLocale != null) {
                Locale locale = mSelLocale;
                // The language is named in its own language, but the country uses the default
                // locale. For example, Locale("de","DE") on an English device gives "Deutsch
                // (Germany)", which fills the format slot of language_msg1.
                String languageAndCountry = locale.getDisplayLanguage(locale) + " (" + mSelLocale.getDisplayCountry() + ")";
                msg = String.format(getResources().getString(R.string.language_msg1), languageAndCountry);
            } else {
                msg = getResources().getString(R.string.language_msg2);
            }
        } catch (Exception e) {
            msg = getResources().getString(R.string.language_msg2);
        }
        builder.setMessage(msg + connect);
        builder.setTitle(getString(R.string.language_miss));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // OK switches to US English in four places: the field, the engine, the saved
                    // "select_locale" preference (Utils.DEFAULT_LANG) and the label. It then
                    // reruns the engine data check, whose answer comes back through
                    // onActivityResult.
                    mSelLocale = Locale.US;
                    mTestToSpeak.setLanguage(Locale.US);
                    mSharePref.saveSettingsString("select_locale", Utils.DEFAULT_LANG);
                    mDefaultLang.setText("English (United States)");

                    //Toast msg
                    try {
                        Toast.makeText(TestLocaleLanguage.this.getApplicationContext(), getString(R.string.lang_changed) + " " + getString(R.string.lang_changed_sub), Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e) {
                    }

                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(Engine.ACTION_CHECK_TTS_DATA);
                    // Throws ActivityNotFoundException when nothing handles the check intent. The
                    // outer catch turns that into the "not supported" toast.
                    startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
                } catch (ActivityNotFoundException e) {
                    //Install TTS engine
                    try {
                        Toast.makeText(TestLocaleLanguage.this.getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e1) {
                    }
                }

            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes this activity without saving a language.
                finish();
            }
        });

        builder.create();
        builder.show();

    }

    /**
     * Dialog warning for action button.
     */
    protected void showDialogWarning() {
        // Done saves the locale-specific announcement strings and leaves the activity. The
        // negative button, labelled Install, opens the TTS data installer.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.action_msg));
        builder.setTitle(getString(R.string.help));

        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Runs only after the test was played; otherwise a toast asks the user to play the
                // test first. Helper maps the Utils.strFromLocale form of the locale (plus the SDK
                // level for the call message) to string resource ids.
                if (mTestDone) {
                    String call = getString(Helper.getCallMessage(Utils.strFromLocale("" + mSelLocale), Build.VERSION.SDK_INT));
                    String sms = getString(Helper.getSmsMessage(Utils.strFromLocale("" + mSelLocale)));
                    // Reads time_msg in the selected locale's resources. A null result falls back
                    // to the app's current-locale string.
                    String time = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, mSelLocale);
                    if (time == null) {
                        time = getString(R.string.time_msg);
                    }
                    mSharePref.saveSettingsString("start_time_msg", time);

                    if (call == null) {
                        call = getString(R.string.call_start_msg); //get from strings
                    }
                    mSharePref.saveSettingsString("start_text", call);

                    if (sms == null) {
                        sms = getString(R.string.sms_start_msg); //get from strings
                    }
                    mSharePref.saveSettingsString("start_text_sms", sms);

                    // The next screen is the permission request activity when explicit permissions
                    // are required, otherwise the main screen. Both intents clear the task, and
                    // launchActivity releases the engine and finishes this activity.
                    // PREF_KEY_LANG_SETUP is then stored as true.
                    if (PermissionsHelper.areExplicitPermissionsRequired()) {
                        Intent intent = new Intent(getApplicationContext(),
                                PremissionReqActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchActivity(intent);


                        mSharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
                    } else {

                        Intent intent = new Intent(getApplicationContext(),
                                SmartAnnouncerMainScreen.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchActivity(intent);


                        mSharePref.saveBoolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
                        if (Utils.sAndroidGB) {
                            finish();
                        }
                    }
                }else{//when clicked without playing test voice
                    try {
                        Toast.makeText(TestLocaleLanguage.this.getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e1) {
                    }
                }
            }
        });

        // Opens the installer only when some activity resolves the intent; otherwise nothing
        // happens. sCheckData is left as it is, so if it is true, returning here reopens this
        // dialog through onResume.
        builder.setNegativeButton(R.string.install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager manager = TestLocaleLanguage.this.getPackageManager();
                if (manager == null) {
                    //Package manager is null
                    return;
                }
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(Engine.ACTION_INSTALL_TTS_DATA);
                    final ResolveInfo resolveInfo = manager.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(installIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    //Install Fail
                }
            }
        });

        AlertDialog al = builder.create();
        al.show();
        // The message TextView exists only after show(), so the font is applied afterwards. A
        // missing view is swallowed by the catch.
        try {
            TextView tv = (TextView) al.findViewById(android.R.id.message);
            if (font != null) {
                tv.setTypeface(font);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call backs from the TTS engine check activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == MY_DATA_CHECK_CODE) {
            // CHECK_VOICE_DATA_PASS leads to speaking the test line. Every other result code is
            // treated as missing data and opens the download dialog.
            if (resultCode == Engine.CHECK_VOICE_DATA_PASS) {
                // this means TTS engine present on device and speak.
                speakWords();

            } else {
                //Language data is missing
                showDialogDownload();
            }
        }
    }

    /**
     * Test method.
     */
    private void speakWords() {

        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer division gives a third of the maximum. With a maximum of 15 the threshold is
            // 5, so volume 4 shows the "check volume" toast and volume 5 does not. With a maximum
            // of 7 the threshold is 2.
            int percentage = maxVolume / 3; //33% Sound Percentage

            if (percentage > streamVolume) {
                try {
                    Toast.makeText(TestLocaleLanguage.this.getApplicationContext(), R.string.checkvolume, Toast.LENGTH_LONG).show();
                } catch (BadTokenException e) {
                }
            }

            // The locale is saved before speaking, in Locale.toString form such as "en_US".
            mSharePref.saveSettingsString("select_locale", "" + mSelLocale);

            String word = getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));
            if (word == null) {
                word = getString(R.string.test_line);
            }
            // QUEUE_FLUSH drops anything still queued, so repeated taps restart the test phrase
            // instead of stacking it.
            mTestToSpeak.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            // Any failure here, including a missing audio service, is only printed, and nothing is
            // spoken.
            e.printStackTrace();
        }
    }

    /**
     * default language and locale
     */
    private void setLanguageAndLocale() {

        try {

            // The label names the default locale in its own language, adding the country in
            // parentheses only when it is non-empty. For example, Locale.FRANCE shows "français
            // (France)". Any exception shows the English (United States) text.
            String langu = Utils.DEFAULT_LOCALE.getDisplayLanguage(Utils.DEFAULT_LOCALE);
            String coun = Utils.DEFAULT_LOCALE.getDisplayCountry(Utils.DEFAULT_LOCALE);

            if (coun != null && coun.length() > 0) {
                mDefaultLang.setText(langu + " (" + coun + ")");
            } else {
                mDefaultLang.setText(langu);
            }
        } catch (Exception e) {
            mDefaultLang.setText("English (United States)");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check matters because launchActivity has already shut down the engine and set
        // it to null.
        if (mTestToSpeak != null) {
            mTestToSpeak.stop();
            mTestToSpeak.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Initialize views
     */
    private void initView() {

        // Relies on onCreate having loaded font and found mDefaultLang before this runs, because
        // both are used below.
        TextView tv = findViewById(R.id.default_set);
        tv.setTypeface(font);

        installMsg = findViewById(R.id.install_tts_msg);
        installMsg.setTypeface(font);

        TextView testInfo = findViewById(R.id.playtest_info);
        testInfo.setTypeface(font);

        TextView theme = findViewById(R.id.select_th_txt);
        theme.setTypeface(font);

        try {
            // The scale animation on the test hint is skipped when Utils.sAndroidGB is set.
            if (!Utils.sAndroidGB) {
                Animation anim = AnimationUtils.loadAnimation(TestLocaleLanguage.this, R.anim.scale);
                testInfo.startAnimation(anim);
            }
        } catch (Exception e) {
        }

        mInstallTTS = findViewById(R.id.install_tts);
        mInstallTTS.setTypeface(font);
        mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
        mInstallTTS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only after the test was played. It opens the TTS data installer when an
                // activity resolves the intent and sets sCheckData so the warning dialog appears
                // on the next resume. If the launch throws ActivityNotFoundException, the dialog
                // is shown at once. A null PackageManager returns before sCheckData is set.
                if (mTestDone) {

                    try {
                        PackageManager manager = TestLocaleLanguage.this.getPackageManager();
                        if (manager == null) {
                            //Package manager is null
                            return;
                        }
                        Intent installVoice = new Intent();
                        installVoice.setAction(Engine.ACTION_INSTALL_TTS_DATA);
                        final ResolveInfo resolveInfo = manager.resolveActivity(installVoice, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            startActivity(installVoice);
                        }
                    } catch (ActivityNotFoundException e) {
                        showDialogWarning();
                    }
                    sCheckData = true;
                } else {//when clicked without playing test voice
                    try {
                        Toast.makeText(TestLocaleLanguage.this.getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e1) {
                    }
                }
            }
        });

        mDefaultLang.setTypeface(font);
        mDefaultLang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the language label drops the language list down under its layout.
                showPopup(mSetLanguageView, mDefaultLangLay);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // sCheckData is never cleared here, so every resume after Install reopens the warning
        // dialog until the activity moves on.
        if (sCheckData) {
            showDialogWarning();

        }

    }

    /**
     * Launch activities and finish current activity
     *
     * @param actLaunch - Intent
     */
    private void launchActivity(Intent actLaunch) {
        // The next activity is started first. The engine is then stopped and set to null, so
        // onDestroy does not shut it down a second time.
        startActivity(actLaunch);
        if (mTestToSpeak != null) {
            mTestToSpeak.stop();
            mTestToSpeak.shutdown();
            mTestToSpeak = null;
        }
        finish();
    }

    @Override
    public void onInit(int status) {
        // Only a successful start sets the default locale. On failure mSelLocale stays null unless
        // the user picks from the list.
        if (status == TextToSpeech.SUCCESS) {
            mSelLocale = Utils.DEFAULT_LOCALE;
        }
    }

    /**
     * Language data check
     */
    private void checkDataInstalled() {
        Locale localeSet = mSelLocale;
        int languageInstalled;
        try {
            // The platform returns zero or more when the language (or language and country, or
            // variant) is available, and a negative value for missing data or an unsupported
            // language. An exception is treated as unsupported, which opens the download dialog.
            languageInstalled = mTestToSpeak.isLanguageAvailable(localeSet);
        } catch (Exception e) {
            languageInstalled = TextToSpeech.LANG_NOT_SUPPORTED;
        }

        if (languageInstalled >= 0) {

            try {

                // A null locale (engine not yet initialised) is replaced by US English, as is any
                // failure in setLanguage.
                if (localeSet == null) {
                    mTestToSpeak.setLanguage(Locale.US);
                } else {
                    mTestToSpeak.setLanguage(localeSet);
                }
            } catch (Exception e) {
                mTestToSpeak.setLanguage(Locale.US);
            }

            // The result of this check comes back to onActivityResult. If no activity handles it,
            // nothing is spoken and no message is shown.
            try {
                Intent checkTTSIntent = new Intent();
                checkTTSIntent.setAction(Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
            } catch (ActivityNotFoundException e) {
                //Just Ignore
            }
        } else {
            showDialogDownload();
        }

    }

    /**
     * Popup
     *
     * @param l - ListView
     * @param v - View
     */
    private void showPopup(final View l, View v) {

        // A new PopupWindow is built on every call, but it always wraps the same list view
        // inflated in onCreate.
        mShowView = null;

        mShowView = new PopupWindow(getApplicationContext());
        mShowView.setWidth(LayoutParams.WRAP_CONTENT);
        mShowView.setHeight(LayoutParams.WRAP_CONTENT);
        mShowView.setTouchable(true);
        mShowView.setContentView(l);
        mShowView.setFocusable(true);
        mShowView.setOutsideTouchable(true);
        // Outside touches close the popup and are consumed. All other touches return false so they
        // reach the list.
        mShowView.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mShowView.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The overload with a gravity argument exists only from KitKat on. The x offset is a
        // quarter of the anchor width; a 400 px layout gives 100 px.
        if (Utils.SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
            mShowView.showAsDropDown(v, v.getWidth() / 4, 0, Gravity.CENTER_HORIZONTAL);
        } else {
            mShowView.showAsDropDown(v, v.getWidth() / 4, 0);
        }

    }

    /**
     * Change Theme
     */
    protected void changeTheme() {
        // Theme 0 is marked by default, but it is not saved until a button is pressed. Each of the
        // five buttons stores its own entry of Utils.sThemeAvaliable (indices 0 to 4), shows only
        // its own marker and calls changeSkin.
        mThemeSet = Utils.sThemeAvaliable[0];
        final View theme1lay = findViewById(R.id.view_thm_1);
        Button theme1 = findViewById(R.id.theme_sel1);
        final View theme2lay = findViewById(R.id.view_thm_2);
        Button theme2 = findViewById(R.id.theme_sel2);
        final View theme3lay = findViewById(R.id.view_thm_3);
        Button theme3 = findViewById(R.id.theme_sel3);
        final View theme4lay = findViewById(R.id.view_thm_4);
        Button theme4 = findViewById(R.id.theme_sel4);
        final View theme5lay = findViewById(R.id.view_thm_5);
        Button theme5 = findViewById(R.id.theme_sel5);

        theme1lay.setVisibility(View.VISIBLE);

        theme1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mThemeSet = Utils.sThemeAvaliable[0];
                theme1lay.setVisibility(View.VISIBLE);
                theme2lay.setVisibility(View.INVISIBLE);
                theme3lay.setVisibility(View.INVISIBLE);
                theme4lay.setVisibility(View.INVISIBLE);
                theme5lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });

        theme2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mThemeSet = Utils.sThemeAvaliable[1];
                theme2lay.setVisibility(View.VISIBLE);
                theme1lay.setVisibility(View.INVISIBLE);
                theme3lay.setVisibility(View.INVISIBLE);
                theme4lay.setVisibility(View.INVISIBLE);
                theme5lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });

        theme3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mThemeSet = Utils.sThemeAvaliable[2];
                theme3lay.setVisibility(View.VISIBLE);
                theme1lay.setVisibility(View.INVISIBLE);
                theme2lay.setVisibility(View.INVISIBLE);
                theme4lay.setVisibility(View.INVISIBLE);
                theme5lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });
        theme4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mThemeSet = Utils.sThemeAvaliable[3];
                theme4lay.setVisibility(View.VISIBLE);
                theme1lay.setVisibility(View.INVISIBLE);
                theme3lay.setVisibility(View.INVISIBLE);
                theme2lay.setVisibility(View.INVISIBLE);
                theme5lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });
        theme5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mThemeSet = Utils.sThemeAvaliable[4];
                theme5lay.setVisibility(View.VISIBLE);
                theme1lay.setVisibility(View.INVISIBLE);
                theme3lay.setVisibility(View.INVISIBLE);
                theme2lay.setVisibility(View.INVISIBLE);
                theme4lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });

    }

    @SuppressWarnings("deprecation")
    protected void changeSkin() {
        //to handle theme
        mSharePref.saveSettingsString("theme_select", mThemeSet);
        // Runs after the choice is saved. The two buttons then take Utils's current drawables,
        // while the activity theme itself is set only in onCreate.
        Utils.selectTheme(getApplicationContext());
        mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
        mPlaySound.setBackgroundResource(Utils.sPlayDrawable);

        //Set background of title bar
        try {
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // is not translucent, hence the two flag changes first. A missing action bar throws,
            // and the empty catch swallows it.
            if (Utils.sAndroidL) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Utils.sStatusBarColor);
                getActionBar().setBackgroundDrawable(new ColorDrawable(Utils.sActionBarColor));
            }
        } catch (Exception e) {
        }
    }


}
