/*
 * Lists other apps as preference entries and opens a Play store page for the tapped one. onCreate
 * inflates the XML list; onStart finds the nine entries by key, hides the emoji and logo quiz
 * entries and registers this fragment as the click listener for all of them. onPreferenceClick
 * decrements the ads counter, picks the store address by comparing the clicked preference with the
 * fields, and starts an ACTION_VIEW intent.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;

public class TopAppsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceClickListener {

    public static final String FRAGMENT_TAG = "TopAppsFragment";
    /**
     * Each field holds one entry, looked up in onStart and compared by identity in
     * onPreferenceClick.
     */
    private PreferenceScreen mSaveContact;
    private PreferenceScreen mSnake2048;
    private PreferenceScreen mGame2048;
    private PreferenceScreen mGuessTheEmoji;
    private PreferenceScreen mNames;
    private PreferenceScreen mlogoQuiz;
    private PreferenceScreen mIciApp;
    private PreferenceScreen mWordmint;
    private PreferenceScreen mFollowDots;


    /**
     * The framework needs this no-argument constructor to recreate the fragment.
     */
    public TopAppsFragment() {
    }

    public TopAppsFragment(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.top_apps_preference);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the background color
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                androidx.appcompat.R.color.background_material_light));
    }

    @Override
    public void onStart() {
        super.onStart();

        mSaveContact = findPreference("savecontact");

        mNames = findPreference("noblenames");
        mSnake2048 = findPreference("snake2048");
        mGame2048 = findPreference("game2048");
        mGuessTheEmoji = findPreference("guesstheemoji");
        mlogoQuiz = findPreference("logoquiz");
        mIciApp = findPreference("iciapp");
        mWordmint = findPreference("wordmint");
        mFollowDots = findPreference("followdots");


        mSaveContact.setOnPreferenceClickListener(this);

        mNames.setOnPreferenceClickListener(this);

        // Hide the emoji and logo quiz entries
        mGuessTheEmoji.setVisible(false);
        mlogoQuiz.setVisible(false);
        mSnake2048.setOnPreferenceClickListener(this);
        mGame2048.setOnPreferenceClickListener(this);
        mGuessTheEmoji.setOnPreferenceClickListener(this);
        mlogoQuiz.setOnPreferenceClickListener(this);
        mIciApp.setOnPreferenceClickListener(this);
        mWordmint.setOnPreferenceClickListener(this);
        mFollowDots.setOnPreferenceClickListener(this);


    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Go to Google Play
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Called on every click, before the destination is chosen.
        Utils.decAdsCounter();
        // Identity comparison works because the fields hold the exact objects found in onStart.
        if (preference == mSaveContact) {

            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.save.contacts.views"));

        } else if (preference == mWordmint) {

            // The referrer value is percent-encoded so its inner separators do not split the outer
            // query string.
            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=com.zebu.wordmint&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));


        } else if (preference == mFollowDots) {

            installIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zebu.followthedots&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));


        } else if (preference == mIciApp) {

            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.callerinfo.views"));

        } else if (preference == mNames) {

            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.prophet"));

        } else if (preference == mSnake2048) {

            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=com.pandimension.snake2048"));

        } else if (preference == mGame2048) {

            installIntent
                    .setData(Uri
                            .parse("https://play.google.com/store/apps/details?id=mivovik.androidgame.twozero.views"));

        } else if (preference == mGuessTheEmoji) {

            installIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidgames.guess.emoji.views"));


        } else if (preference == mlogoQuiz) {

            installIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidgames.logos.quiz.guess.game"));


        }
        // ACTION_VIEW on a web store address opens it in whichever app handles the link, such as
        // the store app or a browser.
        startActivity(installIntent);

        // Returning false reports the click as not consumed by this listener.
        return false;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

}
