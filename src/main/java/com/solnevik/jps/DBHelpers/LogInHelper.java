package com.solnevik.jps.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the signed-in user in database jps_student_app, table user_table. The screens read the row
 * with "id=1 AND login_check=1" and by column index: 1 password, 2 email, 4 user id.
 * The database is opened inside each method, because LogInValidation makes its helper before the
 * service has its context.
 */
public class LogInHelper {

    Context context;

    public LogInHelper(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        return context.openOrCreateDatabase("jps_student_app", Context.MODE_PRIVATE, null);
    }

    /**
     * Drops the table itself, so createUserTable must run before the next read or insert.
     */
    public void emptyUsers() {
        try (SQLiteDatabase db = open()) {
            db.execSQL("DROP TABLE IF EXISTS user_table");
        }
    }

    public void createUserTable() {
        try (SQLiteDatabase db = open()) {
            // The column order fixes the indexes the screens read: 0 id, 1 password, 2 email, 3
            // login_check, 4 user_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS user_table (id INTEGER PRIMARY KEY, password TEXT, "
                    + "email TEXT, login_check INTEGER, user_id INTEGER)");
        }
    }

    public void insertUserData(String email, String password, boolean login_check, int user_id) {
        ContentValues values = new ContentValues();
        // id is always 1, so at most one user is stored. A second insert before emptyUsers hits
        // the primary key: insert returns -1 and the old row stays.
        values.put("id", 1);
        values.put("password", password);
        values.put("email", email);
        // Stored as 1 or 0; the screens count only 1 as signed in.
        values.put("login_check", login_check ? 1 : 0);
        values.put("user_id", user_id);
        try (SQLiteDatabase db = open()) {
            db.insert("user_table", null, values);
        }
    }
}
