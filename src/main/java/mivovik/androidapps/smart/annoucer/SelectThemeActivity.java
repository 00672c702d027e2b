/*
 * Lists five colour themes in a three-column grid, marks the one saved under "theme_select"
 * (default "Blue"), and previews a tapped theme by tinting a sample toolbar view. setData rebuilds
 * the list from preferences and sets selTheme to the saved theme's index. onItemClicked moves the
 * selection and raises mThemeIsChanged when the tapped code differs from the saved one. The apply
 * menu item, or Back while a change is pending, opens a confirm dialog: OK saves themeCode and
 * finishes, Cancel rebuilds from preferences and reverts the preview.
 */
package mivovik.androidapps.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.calltalking.sp.GridSpacingItemDecoration;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.ThemeAdapter;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.interfaces.onGenericListener;
import mivovik.androidapps.smart.model.ThemeData;

import java.util.ArrayList;
import java.util.List;

public class SelectThemeActivity extends BaseActivity implements onGenericListener {

    /**
     * The five themes in fixed order; each item's int code equals its list index, so a grid
     * position, selTheme and an int code can be used interchangeably.
     */
    private List<ThemeData> mListThemes;
    private RecyclerView mThemeRcylerView;
    private ThemeAdapter mThemeAdapter;
    private SharedPreference mSharedPref;
    /**
     * Code of the most recently tapped theme, written to preferences on OK; the dialog only opens
     * after a tap, so by then it has been set from a tap.
     */
    private String themeCode = "Blue";
    private RelativeLayout mDummyScreenlay;
    /**
     * True only between a tap on a theme other than the saved one and the dialog's OK or Cancel;
     * it gates both the dialog and the Back check.
     */
    private boolean mThemeIsChanged;
    /**
     * Index of the previewed theme. If the saved code matches none of the five names, setData
     * leaves it at its previous value (0 at start).
     */
    private int selTheme = 0;
    /**
     * Sample bar whose background shows the previewed theme's toolbar colour.
     */
    private View mDummyToolbarView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restore theme
        super.setTheme(Utils.sThemeSelected);
        // setTheme has to run before the views are inflated, so it comes ahead of super.onCreate
        // and setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_layout);

        mToolbar = findViewById(R.id.toolbar_view);

        setSupportActionBar(mToolbar);
        // setSupportActionBar has just been called, so getSupportActionBar returns this toolbar's
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mListThemes = new ArrayList<>();
        mSharedPref = SharedPreference.GetInstance(getApplicationContext());
        mThemeRcylerView = findViewById(R.id.theme_recy);

        //init the adview
        mAdViewLayout = findViewById(R.id.adlayout);
        mDummyScreenlay = findViewById(R.id.screen_lay);
        mDummyToolbarView = findViewById(R.id.theme_tool);
        mThemeRcylerView.setHasFixedSize(true);
        //setup the the grid layout manager to disply

        GridLayoutManager lLayout = new GridLayoutManager(this, 3);
        mThemeRcylerView.setLayoutManager(lLayout);
        // The span count of 3 matches the grid; the 1 dp spacing is converted to pixels for this
        // device.
        mThemeRcylerView.addItemDecoration(new GridSpacingItemDecoration(3, Utils.dpToPx(getApplicationContext(), 1.0F), true));
        mThemeRcylerView.setItemAnimator(new DefaultItemAnimator());
        // The activity is passed in and implements onGenericListener, whose onItemClicked handles
        // taps on grid positions.
        mThemeAdapter = new ThemeAdapter(this);
        mThemeRcylerView.setAdapter(mThemeAdapter);
        loadAds();
        // setData must come after the adapter exists, because it ends by handing the list to
        // mThemeAdapter.
        setData();
    }

    public void setData() {
        // Clearing first lets setData run again after OK or Cancel without adding the five themes
        // a second time.
        mListThemes.clear();
        // init the theme name to show
        String mThemeSelected = SharedPreference.GetInstance(getApplicationContext()).getSettingsStringDefault("theme_select", "Blue");

        ThemeData blueTheme = new ThemeData();
        blueTheme.setThemeName("");
        blueTheme.setThemeIntCode(0);
        blueTheme.setThemecode("Blue");
        // At most one theme matches the saved code; for example, with "Green" saved only
        // greenTheme is marked and selTheme becomes 2.
        if (mThemeSelected.equals("Blue")) {
            blueTheme.setThemeSel(true);
            selTheme = 0;
        } else {
            blueTheme.setThemeSel(false);
        }
        blueTheme.setmResourcebg(R.color.white);
        blueTheme.setmResToolbar(R.color.bluePrimaryColor);
        mListThemes.add(blueTheme);

        ThemeData redTheme = new ThemeData();
        redTheme.setThemeName("");
        redTheme.setThemeIntCode(1);
        redTheme.setmResourcebg(R.color.white);
        redTheme.setmResToolbar(R.color.redPrimaryColor);
        redTheme.setThemeName("");
        redTheme.setThemecode("Red");
        if (mThemeSelected.equals("Red")) {
            redTheme.setThemeSel(true);
            selTheme = 1;
        } else {
            redTheme.setThemeSel(false);
        }
        mListThemes.add(redTheme);

        ThemeData greenTheme = new ThemeData();
        greenTheme.setThemeName("");
        greenTheme.setThemeIntCode(2);
        greenTheme.setmResourcebg(R.color.white);
        greenTheme.setmResToolbar(R.color.greenPrimaryColor);
        greenTheme.setThemecode("Green");

        if (mThemeSelected.equals("Green")) {
            greenTheme.setThemeSel(true);
            selTheme = 2;
        } else {
            greenTheme.setThemeSel(false);
        }
        mListThemes.add(greenTheme);

        ThemeData pinkTheme = new ThemeData();
        pinkTheme.setThemeName("");
        pinkTheme.setThemeIntCode(3);
        pinkTheme.setmResourcebg(R.color.white);
        pinkTheme.setmResToolbar(R.color.pinkPrimaryColor);
        pinkTheme.setThemecode("Pink");
        if (mThemeSelected.equals("Pink")) {
            pinkTheme.setThemeSel(true);
            selTheme = 3;
        } else {
            pinkTheme.setThemeSel(false);
        }


        mListThemes.add(pinkTheme);

        ThemeData yellowTheme = new ThemeData();
        yellowTheme.setThemeName("");
        yellowTheme.setThemeIntCode(4);
        yellowTheme.setmResourcebg(R.color.white);
        yellowTheme.setmResToolbar(R.color.yellowPrimaryColor);
        yellowTheme.setThemecode("Yellow");
        if (mThemeSelected.equals("Yellow")) {
            yellowTheme.setThemeSel(true);
            selTheme = 4;
        } else {
            yellowTheme.setThemeSel(false);
        }
        mListThemes.add(yellowTheme);

        // Hands the rebuilt list, with its selection flags, to the adapter.
        mThemeAdapter.updateDataSet(mListThemes);
    }


    /**
     * Every string on this screen is resolved in the persisted app language, "en" when none was chosen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.select_thm);
        // Re-tints the sample bar on every return to the screen; on the first resume selTheme
        // holds the index that setData set in onCreate.
        applyDummyTheme(selTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button finishes at once, without the confirm dialog, so a pending change
                // is not saved.
                finish();
                return true;
            case R.id.apply_theme_menu:
                // With no pending change this does nothing; the case then falls through to the
                // superclass.
                applyThemeDialog(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.apply_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClicked(int position) {

        // The position indexes mListThemes directly, which is why the list order must match the
        // grid.
        int iDCode = mListThemes.get(position).getThemeIntCode();
        themeCode = mListThemes.get(position).getThemecode();
        applyDummyTheme(position);
        Utils.decAdsCounter();
        int i = 0;
        // Marks only the tapped position as selected and clears every other, so exactly one item
        // is highlighted.
        for (ThemeData themeT : mListThemes) {
            if (i == position) {
                mListThemes.get(i).setThemeSel(true);
            } else {
                mListThemes.get(i).setThemeSel(false);
            }
            i++;
        }
        mThemeAdapter.updateDataSet(mListThemes);
        // selTheme follows the most recent tap, and a change is pending while the tapped theme
        // differs from the saved one. For example, with Blue saved: tap Red (selTheme becomes 1,
        // changed), tap Red again (still changed), tap Blue (0, not changed).
        selTheme = iDCode;
        mThemeIsChanged = !themeCode.equals(mSharedPref.getSettingsStringDefault("theme_select", "Blue"));
    }

    @Override
    public void onItemLongPressed(int position) {

    }

    @Override
    public void onBackPressed() {
        if (mThemeIsChanged) {
            // exit is true here, so Cancel in the dialog also leaves the screen.
            applyThemeDialog(true);
        } else {
            super.onBackPressed();
        }

    }


    /**
     * exit decides whether Cancel also finishes the activity; OK always finishes.
     */
    public void applyThemeDialog(final boolean exit) {
        // Without a pending change no dialog is built.
        if (mThemeIsChanged) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(R.string.select_thm);
            mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The choice is saved first; Utils.selectTheme is then called with the
                    // application context, and an analytics event records the chosen code.
                    mSharedPref.saveSettingsString("theme_select", themeCode);
                    Utils.selectTheme(getApplicationContext());
                    SmartAnnouncerApplication.getInstance().trackEvent("THEME", "CHOOSE_THEME", "THEME_USED: " + themeCode);
                    setData();
                    finish();
                }
            });

            mBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // restore the saved selection, with no change pending
                    setData();
                    mThemeIsChanged = false;
                    // setData has just reset selTheme to the saved index, so this reverts the
                    // preview to the saved colour.
                    applyDummyTheme(selTheme);
                    if (exit) {
                        finish();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }

                }
            });

            AlertDialog mAlertDialog = mBuilder.create();
            mAlertDialog.show();
        }
    }

    /**
     * selTheme here is the parameter, not the field, and must be 0 to 4 to index the list; only
     * the sample bar's background is changed.
     */
    private void applyDummyTheme(int selTheme) {
        //check the theme code which want to set to preview
        String themeCode = mListThemes.get(selTheme).getThemecode();
        mDummyToolbarView.setBackgroundResource(mListThemes.get(selTheme).getmResToolbar());
    }

}
