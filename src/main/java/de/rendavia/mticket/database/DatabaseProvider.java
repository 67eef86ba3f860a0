package de.rendavia.mticket.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The library's one SQLite database. Each peer owns its tables: it passes its
 * "CREATE TABLE IF NOT EXISTS ..." statements to {@link #getDatabase(String...)}, which runs each
 * statement once per process before handing out the database.
 */
public class DatabaseProvider extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "mticket.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseProvider sInstance;

    private final Set<String> mCreatedTables = new HashSet<>();
    private final Context mContext;

    private DatabaseProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * One instance per application (a test run starts a new application each time).
     */
    public static synchronized DatabaseProvider getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DatabaseProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The writable database, after the given table statements have run.
     */
    public synchronized SQLiteDatabase getDatabase(String... createStatements) {
        SQLiteDatabase db = getWritableDatabase();
        for (String statement : createStatements) {
            if (mCreatedTables.add(statement)) {
                db.execSQL(statement);
            }
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The peers create their tables on first use.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
