/*
 * Exercises DataManager's app table from start to finish on a Robolectric application. Rows are
 * inserted in bulk, read back through the query helpers, toggled, looked up and deleted. The two
 * static helpers build a row with every column the test fills and drain a cursor into its
 * pkg_label values.
 */
package mivovik.androidapps.smart.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    static ContentValues row(String pkg, String label, int enable) {
        ContentValues row = new ContentValues();
        row.put("pkg_name", pkg);
        row.put("pkg_label", label);
        row.put("pkg_icon", 0);
        row.put("pkg_enable", enable);
        return row;
    }

    static List<String> labels(Cursor cursor) {
        List<String> labels = new ArrayList<>();
        while (cursor.moveToNext())
            labels.add(cursor.getString(cursor.getColumnIndexOrThrow("pkg_label")));
        // The cursor is closed here after reading, so a query result can be passed straight in.
        cursor.close();
        return labels;
    }

    @Test
    public void queriesFollowTheTable() {
        DataManager db = new DataManager(RuntimeEnvironment.getApplication());
        db.blukInsert(asList(row("a", "Alpha", 0), row("b", "Beta", 1), row("c", "Gamma", 0)));
        // a second install event for a listed package replaces its row
        db.blukInsert(asList(row("a", "Alpha", 0)));
        assertEquals(3, labels(db.getAllApps()).size());

        // Sorting by pkg_enable DESC puts the one enabled row, Beta, first; the two disabled rows
        // follow in label order.
        assertEquals(asList("Beta", "Alpha", "Gamma"), labels(db.fetchDistAll(null, "pkg_enable DESC, pkg_label")));
        assertEquals(asList("Beta"), labels(db.fetchDistAll("pkg_enable = 1", null)));

        db.updateSingle("c", 1);
        // With a null selection the result matches the explicit pkg_enable = 1 filter: only the
        // enabled package names, b and c.
        assertEquals(asList("b", "c"), db.fetchEnabledApps(null));
        assertEquals(asList("b", "c"), db.fetchEnabledApps("pkg_enable = 1"));
        assertEquals(asList("a"), db.fetchEnabledApps("pkg_enable = 0"));

        assertTrue(db.checkAppPresent("pkg_name = 'a'"));
        db.delete("a");
        assertFalse(db.checkAppPresent("pkg_name = 'a'"));
        // A null package name deletes every remaining row.
        db.delete(null);
        assertEquals(0, labels(db.getAllApps()).size());
        db.close();
    }
}
