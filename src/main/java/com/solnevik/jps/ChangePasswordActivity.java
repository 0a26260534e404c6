/*
 * Screen for changing the password. On creation it reads the signed-in user's id from the local
 * user_table row. On each button press it shows a new progress dialog and starts a new
 * SubmitChangePassword task. That task gets the three field texts as they are at that moment, the
 * edit views themselves and one shared OK-only message dialog.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sends the old, new and repeated password to the server; SubmitChangePassword fills and shows
 * the message dialog with the outcome.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Stays 0 when no signed-in row is found, and that 0 is what the task is given.
     */
    int user_id = 0;
    String base_url;
    Context context;
    ProgressDialog dialog;
    EditText old_edit, new_edit, re_edit;
    AlertDialog message_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        base_url = getString(R.string.base_url);
        context = this;

        SQLiteDatabase mydatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // Column 4 is user_id in the table LogInHelper creates, and insertUserData always writes
        // id 1, so at most this one row can match.
        Cursor resultSet = mydatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);
        if (resultSet.moveToNext()) {
            user_id = resultSet.getInt(4);
        }
        resultSet.close();
        mydatabase.close();

        old_edit = findViewById(R.id.old_password);
        new_edit = findViewById(R.id.new_password);
        re_edit = findViewById(R.id.re_password);
        // Built once and reused for every press; the null listener means OK simply closes it.
        message_dialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).create();

        Button change_btn = findViewById(R.id.change_password_btn);
        change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog replaces the field on each press and is the one passed to this
                // press's task.
                dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                new SubmitChangePassword(base_url, user_id, context, old_edit.getText().toString(),
                        new_edit.getText().toString(), re_edit.getText().toString(), dialog,
                        old_edit, new_edit, re_edit, message_dialog).execute();
            }
        });
    }
}
