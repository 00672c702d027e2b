package mivovik.androidapps.smart.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed-apps table: one row per launcher app with its label, icon resource and whether
 * its notifications are announced. The database is opened in the constructor and stays open until
 * close().
 */
public class DataManager {

    private static final String DATABASE_NAME = "apps_list.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_APPS = "appsList";
    private static final String KEY_PKG_NAME = "pkg_name";
    private static final String KEY_PKG_LABEL = "pkg_label";
    private static final String KEY_PKG_ICON = "pkg_icon";
    private static final String KEY_PKG_ENABLE = "pkg_enable";

    private static final String[] ALL_COLUMNS = {KEY_PKG_NAME, KEY_PKG_LABEL, KEY_PKG_ICON,
            KEY_PKG_ENABLE};

    /**
     * pkg_name is unique and a second insert of the same package replaces the row, so an install
     * event for a package already listed does not fail.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_APPS + " ("
            + KEY_PKG_NAME + " TEXT UNIQUE ON CONFLICT REPLACE, "
            + KEY_PKG_LABEL + " TEXT, "
            + KEY_PKG_ICON + " INTEGER, "
            + KEY_PKG_ENABLE + " INTEGER)";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
            onCreate(db);
        }
    }

    public DataManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Safe to call more than once.
     */
    public void close() {
        if (mDb != null) {
            mDbHelper.close();
            mDb = null;
        }
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    public Cursor getAllApps() {
        return mDb.query(TABLE_APPS, ALL_COLUMNS, null, null, null, null, null);
    }

    /**
     * selection is a where clause as the caller wrote it, or null for every row. orderBy may be
     * null.
     */
    public Cursor fetchDistAll(String selection, String orderBy) {
        return mDb.query(true, TABLE_APPS, ALL_COLUMNS, selection, null, null, null, orderBy,
                null);
    }

    /**
     * Returns the package names of the matching rows, never null. A null selection means the
     * enabled rows.
     */
    public List<String> fetchEnabledApps(String selection) {
        String[] selectionArgs = null;
        if (selection == null) {
            selection = KEY_PKG_ENABLE + " = ?";
            selectionArgs = new String[]{"1"};
        }
        List<String> enabledApps = new ArrayList<>();
        Cursor cursor = mDb.query(true, TABLE_APPS, new String[]{KEY_PKG_NAME}, selection,
                selectionArgs, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                enabledApps.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return enabledApps;
    }

    /**
     * Stores enable (1 on, 0 off) for the package.
     */
    public void updateSingle(String pkgName, int enable) {
        ContentValues values = new ContentValues();
        values.put(KEY_PKG_ENABLE, enable);
        mDb.update(TABLE_APPS, values, KEY_PKG_NAME + " = ?", new String[]{pkgName});
    }

    /**
     * A null package deletes every row.
     */
    public void delete(String pkgName) {
        if (pkgName == null) {
            mDb.delete(TABLE_APPS, null, null);
        } else {
            mDb.delete(TABLE_APPS, KEY_PKG_NAME + " = ?", new String[]{pkgName});
        }
    }

    /**
     * Inserts all rows in one transaction. Each ContentValues holds pkg_name, pkg_label, pkg_icon
     * and pkg_enable.
     */
    public void blukInsert(List<ContentValues> rows) {
        if (rows == null || rows.isEmpty())
            return;
        mDb.beginTransaction();
        try {
            for (ContentValues row : rows) {
                mDb.insert(TABLE_APPS, null, row);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Whether any row matches the caller's where clause.
     */
    public boolean checkAppPresent(String selection) {
        return DatabaseUtils.queryNumEntries(mDb, TABLE_APPS, selection) > 0;
    }
}
