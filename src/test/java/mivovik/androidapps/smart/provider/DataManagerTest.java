package mivovik.androidapps.smart.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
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
        cursor.close();
        return labels;
    }

    @Test
    public void queriesFollowTheTable() {
        DataManager db = new DataManager(RuntimeEnvironment.getApplication());
        db.blukInsert(Arrays.asList(row("a", "Alpha", 0), row("b", "Beta", 1), row("c", "Gamma", 0)));
        // a second install event for a listed package replaces its row
        db.blukInsert(Arrays.asList(row("a", "Alpha", 0)));
        assertEquals(3, labels(db.getAllApps()).size());

        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), labels(db.fetchDistAll(null, "pkg_enable DESC, pkg_label")));
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(db.fetchDistAll("pkg_label LIKE '%mm%' OR pkg_name = 'a'", "pkg_label")));
        assertEquals(Arrays.asList("Beta"), labels(db.fetchDistAll("pkg_enable = 1", null)));

        db.updateSingle("c", 1);
        assertEquals(Arrays.asList("b", "c"), db.fetchEnabledApps(null));
        assertEquals(Arrays.asList("b", "c"), db.fetchEnabledApps("pkg_enable = 1"));
        assertEquals(Arrays.asList("a"), db.fetchEnabledApps("pkg_enable = 0"));

        assertTrue(db.checkAppPresent("pkg_name = 'a'"));
        db.delete("a");
        assertFalse(db.checkAppPresent("pkg_name = 'a'"));
        db.delete(null);
        assertEquals(0, labels(db.getAllApps()).size());
        db.close();
        db.close();
        assertFalse(db.isOpen());
    }
}
