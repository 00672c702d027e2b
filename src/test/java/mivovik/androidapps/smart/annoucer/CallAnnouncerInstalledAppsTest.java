package mivovik.androidapps.smart.annoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.smart.provider.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app picker: filled from the launcher apps, toggled, searched and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerInstalledAppsTest {

    ShadowPackageManager pm;
    CallAnnouncerInstalledApps activity;

    @Before
    public void setUp() throws Exception {
        Field self = SharedPreference.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
        pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.android.phone", "Phone");
        install("com.android.contacts", "Contacts");
    }

    void install(String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = pm.addActivityIfNotPresent(main);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    void uninstall(String pkg) {
        pm.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        pm.removePackage(pkg);
    }

    void open() {
        activity = Robolectric.buildActivity(CallAnnouncerInstalledApps.class).setup().get();
        layout();
    }

    void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.apps_enabled_rcy);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.apps_enabled_rcy);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.shareapptext)).getText()
                    + (((SwitchCompat) row.findViewById(R.id.app_added)).isChecked() ? " on" : " off"));
        }
        return rows;
    }

    List<String> enabled() {
        DataManager db = new DataManager(activity);
        List<String> apps = db.fetchEnabledApps("pkg_enable = 1");
        db.close();
        return apps;
    }

    @Test
    public void pickerListsLauncherAppsAndStoresEachToggle() {
        open();
        assertEquals(Arrays.asList("Alpha off", "Beta off"), rows());

        RecyclerView list = activity.findViewById(R.id.apps_enabled_rcy);
        list.getChildAt(0).performClick();
        layout();
        assertEquals(Arrays.asList("com.example.alpha"), enabled());
        assertEquals(Arrays.asList("Alpha on", "Beta off"), rows());

        list.getChildAt(1).findViewById(R.id.app_added).performClick();
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), enabled());
        list.getChildAt(0).performClick();
        layout();
        assertEquals(Arrays.asList("com.example.beta"), enabled());
        assertEquals(Arrays.asList("Alpha off", "Beta on"), rows());
    }

    @Test
    public void searchFiltersByLabelAndRefreshFollowsInstalls() throws Exception {
        open();
        rowsSwitch(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_view);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_menu).getActionView();
        search.setQuery("bet", false);
        layout();
        assertEquals(Arrays.asList("Beta off"), rows());
        search.setQuery("it's", false);
        layout();
        assertEquals(Arrays.asList(), rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylayout).getVisibility());
        search.setQuery("", false);
        layout();
        assertEquals(Arrays.asList("Alpha on", "Beta off"), rows());

        // Alpha (enabled) and Beta are uninstalled, Gamma is new
        uninstall("com.example.alpha");
        uninstall("com.example.beta");
        install("com.example.gamma", "Gamma");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout();
        assertEquals(Arrays.asList("Beta off", "Gamma off"), rows());
    }

    void rowsSwitch(int index) {
        RecyclerView list = activity.findViewById(R.id.apps_enabled_rcy);
        list.getChildAt(index).findViewById(R.id.app_added).performClick();
    }

    @Test
    public void emptyTableShowsTheEmptyText() {
        uninstall("com.example.alpha");
        uninstall("com.example.beta");
        open();
        View empty = activity.findViewById(R.id.emptylayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No apps found", ((TextView) activity.findViewById(R.id.empty_txtview)).getText().toString());
        assertTrue(rows().isEmpty());
    }
}
