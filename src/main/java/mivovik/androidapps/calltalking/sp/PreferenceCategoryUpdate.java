/*
 * A PreferenceCategory subclass whose constructors forward unchanged to the matching parent
 * constructors, so it behaves like a plain category.
 */
package mivovik.androidapps.calltalking.sp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;

public class PreferenceCategoryUpdate extends PreferenceCategory
{
    /**
     * Holds the colorAccent attribute id from the androidx.preference resources in a one-element
     * array.
     */
    private static final int[] COLOR_ACCENT_ID = new int[]{R.attr.colorAccent};

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PreferenceCategoryUpdate(Context context) {
        super(context);

    }

    /**
     * Calls only super, so rows are bound exactly as PreferenceCategory binds them.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
