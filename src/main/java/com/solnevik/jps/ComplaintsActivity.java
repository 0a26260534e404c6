/*
 * Complaints screen: reads the signed-in user's id from user_table and wires the submit button. It
 * then loads the list at once, or, with no active network, shows a dialog that cannot be
 * cancelled. That dialog's Retry loads the list once a connection exists, and its Exit ends the
 * process. Every load goes through loadComplaints, which pairs a new progress dialog with a new
 * GetComplaints task. A submission builds a SubmitComplaint task and hands it a second
 * GetComplaints, built with the same progress dialog, for the reload.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the user's complaints, loaded once a network connection is present, and submits new ones;
 * after a submission the list is loaded again.
 */
public class ComplaintsActivity extends AppCompatActivity {

    /**
     * 0 when no signed-in row is found; passed as is to every task.
     */
    int user_id = 0;
    String base_url;
    Context context;
    ProgressDialog dialog;
    ListView complaints_list;
    TextView no_complain_text;
    EditText comp_edit_text;
    Button submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        base_url = getString(R.string.base_url);
        context = this;

        SQLiteDatabase mydatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // Same query as the other screens: the single id=1 row LogInHelper writes, only if it is
        // marked signed in; column 4 holds user_id.
        Cursor resultSet = mydatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);
        if (resultSet.moveToNext()) {
            user_id = resultSet.getInt(4);
        }
        resultSet.close();
        mydatabase.close();

        complaints_list = findViewById(R.id.complaints_list);
        no_complain_text = findViewById(R.id.no_complaints_text);
        comp_edit_text = findViewById(R.id.complaint_text);
        submit_btn = findViewById(R.id.submit_complaint);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This one progress dialog is handed both to the submit task and to its reload
                // task.
                dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                // An AsyncTask runs once, so the reload gets a task of its own.
                new SubmitComplaint(base_url, user_id, context, comp_edit_text.getText().toString(), dialog,
                        comp_edit_text, new GetComplaints(base_url, context, user_id, dialog, complaints_list,
                        no_complain_text)).execute();
            }
        });

        // final so that the show listener below can reach this dialog's own buttons.
        final AlertDialog internet_dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                    }
                }).create();
        // Retry gets its real listener only once the dialog is shown. A listener set through the
        // builder closes the dialog on every press, while this one keeps it open until the network
        // check passes.
        internet_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                internet_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable()) {
                            internet_dialog.dismiss();
                            loadComplaints();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // With both switched off, neither back nor an outside tap dismisses it, so the user must
        // choose Retry or Exit.
        internet_dialog.setCancelable(false);
        internet_dialog.setCanceledOnTouchOutside(false);

        if (!isNetworkAvailable()) {
            internet_dialog.show();
        } else {
            loadComplaints();
        }
    }

    private void loadComplaints() {
        // The dialog field is overwritten on every load, and the task gets the dialog made here.
        dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
        new GetComplaints(base_url, context, user_id, dialog, complaints_list, no_complain_text).execute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Online only when an active network exists and reports itself connected; no active
        // network gives null and so false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
