// Stand-in for LitePal (not served): opens the one database file of the object store.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {
    private static Context helperContext;
    private static SQLiteOpenHelper helper;

    /** Tables are made by DataSupport on first use, so the helper only opens the file. */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        // A new application context (a new process, or a new test) gets a new helper.
        if (helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
