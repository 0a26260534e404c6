/*
 * Launcher screen: it makes sure user_table exists, then either goes straight to MainActivity or
 * shows the sign-in form. Each press of the button starts the LogInValidation service with the
 * e-mail and password as typed. The receiver registered here reacts to the service's broadcast: on
 * "Success" it opens MainActivity and finishes, and on anything else it toasts the trimmed
 * response text.
 */
package com.solnevik.jps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solnevik.jps.DBHelpers.LogInHelper;

/**
 * The launcher: a stored, signed-in user goes straight to MainActivity; otherwise the e-mail and
 * password go to the LogInValidation service, whose "com.jps.intentservice" broadcast says how the
 * sign-in went.
 */
public class LoginActivity extends AppCompatActivity {

    Context context;
    EditText email_edit, password_edit;
    Button login_btn;

    /**
     * Runs on the main thread, so it can start activities and show toasts directly; it only sees
     * broadcasts matching the filter set in onCreate.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String response = intent.getStringExtra("response");
            if (response.trim().equals("Success")) {
                startActivity(new Intent(context, MainActivity.class));
                finish();
            } else {
                Toast.makeText(context, response.trim(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The table has to exist before the query below, or rawQuery fails on a fresh install.
        new LogInHelper(context).createUserTable();
        SQLiteDatabase DB = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        Cursor cursor = DB.rawQuery("select * from user_table where id=1 AND login_check=1", null);
        // True only for the id=1 row stored with login_check 1; a row saved with login_check 0
        // still leads to the form.
        boolean signed_in = cursor.moveToNext();
        cursor.close();
        DB.close();
        if (signed_in) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            // Returning here skips the content view and the receiver, so login_btn stays null on
            // this path.
            return;
        }

        setContentView(R.layout.activity_login);
        email_edit = findViewById(R.id.email);
        password_edit = findViewById(R.id.password);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LogInValidation.class);
                intent.putExtra("email", email_edit.getText().toString());
                intent.putExtra("password", password_edit.getText().toString());
                startService(intent);
            }
        });

        IntentFilter filter = new IntentFilter("com.jps.intentservice");
        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // login_btn is set only on the path that registers the receiver, so it tells whether there
        // is anything to unregister.
        if (login_btn != null) {
            unregisterReceiver(receiver);
        }
    }
}
