/*
 * Stand-in for the LitePal library (org.litepal), which no reachable registry serves: holds the
 * app's SQLite database for DataSupport. Written for this app from its callers.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static SQLiteOpenHelper helper;

    /** Opens (or reopens) the database of this context; the Application calls it at start. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        // Always litepal.db at version 1 with no tables; LitePal itself takes the name, version
        // and mapped classes from assets/litepal.xml.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        return helper.getWritableDatabase();
    }
}
