/*
 * Loads the logged-in user's notifications into a list view. onCreate reads the user id from the
 * local SQLite table. If a network connection is active, it shows a progress dialog and starts a
 * GetNotifications task, passing it the base URL, context, user id, that dialog and the list view.
 * If not, it shows a dialog that cannot be dismissed, whose Retry button checks the connection
 * again and starts the same load, and whose Exit button ends the process.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

    /**
     * user_id stays 0 when no logged-in row is found, and that 0 is then passed to
     * GetNotifications.
     */
    int user_id=0;
    String base_url=null,date=null;

    Context context;
    ProgressDialog dialog;
    ListView notification_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        base_url= this.getString(R.string.base_url);

        context=this;

        // The query matches only row id 1 with login_check set to 1, so with no logged-in session
        // the cursor is empty and the loop below never runs.
        SQLiteDatabase mydatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        Cursor resultSet = mydatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);


        // Only the first row of the logged-in user is read; column 4 holds the user id
        while (resultSet.moveToNext()) {
            user_id = resultSet.getInt(4);
            break;
        }
        resultSet.close();
        mydatabase.close();


        notification_list = findViewById(R.id.notification_list);
        // Retry gets a null listener here and its real handler is set in onShow; a handler set
        // directly on the button replaces the builder's close-on-click, so the dialog stays open
        // while still offline.
        final AlertDialog internet_dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry",null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        System.exit(0);

                    }
                }).create();
        internet_dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog has been shown, which is why
                // this wiring lives in the show listener.
                Button button = (internet_dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        if (isNetworkAvailable()) {
                            internet_dialog.dismiss();

                            // The field is reassigned first so that the task receives the progress
                            // dialog that is actually on screen.
                            dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);


                            new GetNotifications(base_url,context,user_id,dialog,notification_list).execute();





                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }





                    }
                });


            }
        });
        // With both cancel paths off, neither the back key nor an outside tap closes the dialog,
        // so the user must press Retry or Exit.
        internet_dialog.setCancelable(false);
        internet_dialog.setCanceledOnTouchOutside(false);

        if (!isNetworkAvailable()) {
            internet_dialog.show();
        }
        else
        {


            dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);


            new GetNotifications(base_url,context,user_id,dialog,notification_list).execute();



        }



    }


    /**
     * Returns false both when there is no active network and when one exists but is not yet
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
