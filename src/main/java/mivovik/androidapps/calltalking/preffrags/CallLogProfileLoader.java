/*
 * Shows the ringer mode preference screen from XML and adds no listeners or logic of its own.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import mivovik.androidapps.smart.annoucer.R;

public class CallLogProfileLoader extends PreferenceFragmentCompat {

    public static final String FRAGMENT_TAG = "profile_fragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Passing rootKey lets a nested screen in the XML be shown as the root.
        setPreferencesFromResource(R.xml.ringermode, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
}
