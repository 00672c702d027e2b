/*
 * Tests the installed-app picker against the Robolectric package manager. setUp installs four
 * launcher apps, opens CallAnnouncerInstalledApps and keeps its RecyclerView. rows runs the
 * looper, lays out the list at a fixed size and reads each row's label and check state, while
 * enabled reads back the package names stored with pkg_enable = 1 through DataManager. The tests
 * toggle rows, type into the toolbar's SearchView and trigger the swipe refresh after installs
 * change, checking both the visible rows and the stored set.
 */
package mivovik.androidapps.smart.annoucer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mivovik.androidapps.calltalking.service.AnnouncerHost;
import mivovik.androidapps.smart.provider.DataManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app picker: filled from the launcher apps, toggled, searched and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerInstalledAppsTest {

    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    CallAnnouncerInstalledApps activity;
    RecyclerView list;

    @Before
    public void setUp() {
        AnnouncerHost.resetPreferenceSingleton();
        // Four packages are installed but the tests expect only alpha and beta rows, so the
        // com.android.phone and com.android.contacts entries must be left out of the picker.
        for (String app : new String[]{"example.alpha", "example.beta", "android.phone", "android.contacts"})
            install("com." + app);
        activity = Robolectric.buildActivity(CallAnnouncerInstalledApps.class).setup().get();
        list = activity.findViewById(R.id.apps_enabled_rcy);
    }

    /** A launcher app labelled with the last part of its package name. */
    void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The label is the text after the last dot, so "com.example.alpha" is labelled "alpha".
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN plus LAUNCHER filter is what makes the activity count as a launcher app.
        pm.addIntentFilterForActivity(main, filter);
    }

    void uninstall(String pkg) {
        // Undoes both halves of install(): the launcher filter and the package itself.
        pm.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        pm.removePackage(pkg);
    }

    List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        // The list is measured and laid out by hand at 480 by 800 pixels so the RecyclerView binds
        // its rows as children that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes its label plus " on" or " off", for example "alpha on".
            rows.add(((TextView) row.findViewById(R.id.shareapptext)).getText()
                    + (((Checkable) row.findViewById(R.id.app_added)).isChecked() ? " on" : " off"));
        }
        return rows;
    }

    List<String> enabled() {
        DataManager db = new DataManager(activity);
        List<String> apps = db.fetchEnabledApps("pkg_enable = 1");
        // Closes its own DataManager so it adds nothing to the count openDatabases reports.
        db.close();
        return apps;
    }

    /** The app's databases still open. */
    static int openDatabases() {
        // getActiveDatabases is not public API on SQLiteDatabase, so it is reached through
        // ReflectionHelpers.
        List<SQLiteDatabase> all = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        int open = 0;
        for (SQLiteDatabase db : all) if (db.isOpen()) open++;
        return open;
    }

    @Test
    public void pickerListsLauncherAppsAndStoresEachToggle() {
        assertEquals(asList("alpha off", "beta off"), rows());
        // The row itself is clicked here and its check box below; both forms must toggle the app
        // and store the change.
        list.getChildAt(0).performClick();
        assertEquals(asList("alpha on", "beta off"), rows());
        assertEquals(asList("com.example.alpha"), enabled());

        list.getChildAt(1).findViewById(R.id.app_added).performClick();
        assertEquals(asList("com.example.alpha", "com.example.beta"), enabled());
        list.getChildAt(0).performClick();
        assertEquals(asList("alpha off", "beta on"), rows());
        assertEquals(asList("com.example.beta"), enabled());
    }

    @Test
    public void searchFiltersByLabelAndRefreshFollowsInstalls() throws Exception {
        rows();
        list.getChildAt(0).findViewById(R.id.app_added).performClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_view);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_menu).getActionView();
        // The count is taken before typing, and each query must leave it unchanged.
        int open = openDatabases();
        search.setQuery("bet", false);
        assertEquals(asList("beta off"), rows());
        assertEquals("each keystroke closes its database", open, openDatabases());
        // The apostrophe in "it's" matches no label and must give an empty list, with the
        // empty-state layout made visible, rather than an error.
        search.setQuery("it's", false);
        assertEquals(asList(), rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylayout).getVisibility());
        search.setQuery("", false);
        assertEquals(asList("alpha on", "beta off"), rows());

        // alpha (enabled) and beta are uninstalled, gamma is new
        uninstall("com.example.alpha");
        uninstall("com.example.beta");
        install("com.example.gamma");
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection so onRefresh can be called just as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
        // Two seconds of looper time let the refresh's posted work finish before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asList("beta off", "gamma off"), rows());
    }
}
