/*
 * Shows seven day cards and, when one is tapped, opens HomeWorkActivity with that card's label
 * text as its date. onCreate reads the logged-in user id from the local SQLite user table, binds
 * the seven cards and fourteen text views (a label view and a companion _new view per card), and
 * colours the status bar. When a network is available, it shows a progress dialog and starts
 * GetHomeWorkDays with the base URL, user id, dialog and all fourteen text views. While offline, a
 * Retry/Exit dialog blocks the screen until Retry finds a connection.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class HomeWorkDaysActivity extends AppCompatActivity {
    Context context;
    String base_url;
    /**
     * Progress dialog created just before GetHomeWorkDays starts and passed into it.
     */
    ProgressDialog dialog;
    /**
     * Stays 0 unless a logged-in row is found in user_table.
     */
    int user_id=0;
    /**
     * Label views; the current text of each is what its card's click sends as the date extra.
     */
    TextView today_textview;
    TextView yesterday_textview;
    TextView third_textview;
    TextView fourth_textview;
    TextView fifth_textview;
    TextView sixth_textview;
    TextView seventh_textview;
    /**
     * Second text view per card, bound from the ids ending in _new and passed to GetHomeWorkDays
     * along with the labels.
     */
    TextView todaynew_textview;
    TextView yesterdaynew_textview;
    TextView thirdnew_textview;
    TextView fourthnew_textview;
    TextView fifthnew_textview;
    TextView sixthnew_textview;
    TextView seventhnew_textview;
    /**
     * Tappable cards; each one opens HomeWorkActivity for its matching label.
     */
    CardView today_card;
    CardView yesterday_card;
    CardView third_card;
    CardView fourth_card;
    CardView fifth_card;
    CardView sixth_card;
    CardView seventh_card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_days);
        base_url=getString(R.string.base_url);
        context=this;
        SQLiteDatabase myDatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // Same logged-in lookup as HomeWorkActivity: the row with id 1 and login_check 1, with the
        // user id from column index 4.
        Cursor cursor = myDatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);
        if (cursor.moveToNext()) {
            user_id=cursor.getInt(4);
        }
        cursor.close();
        myDatabase.close();
        today_textview=findViewById(R.id.today_text);
        todaynew_textview=findViewById(R.id.today_new);
        yesterday_textview=findViewById(R.id.yesterday_text);
        yesterdaynew_textview=findViewById(R.id.yesterday_new);
        third_textview=findViewById(R.id.third_text);
        thirdnew_textview=findViewById(R.id.third_new);
        fourth_textview=findViewById(R.id.fourth_text);
        fourthnew_textview=findViewById(R.id.fourth_new);
        fifth_textview=findViewById(R.id.fifth_text);
        fifthnew_textview=findViewById(R.id.fifth_new);
        sixth_textview=findViewById(R.id.sixth_text);
        sixthnew_textview=findViewById(R.id.sixth_new);
        seventh_textview=findViewById(R.id.seventh_text);
        seventhnew_textview=findViewById(R.id.seventh_new);
        today_card=findViewById(R.id.today_card);
        // The label text is read at click time, not at setup, so the card sends whatever the label
        // holds when tapped; HomeWorkActivity reads it back under the "date" key.
        today_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",today_textview.getText());
                startActivity(intent);
            }
        });
        // Same pattern as the today card, using the yesterday label.
        yesterday_card=findViewById(R.id.yesterday_card);
        yesterday_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",yesterday_textview.getText());
                startActivity(intent);
            }
        });
        // The third to seventh cards repeat the pattern, each paired with the label of the same
        // position.
        third_card=findViewById(R.id.third_card);
        third_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",third_textview.getText());
                startActivity(intent);
            }
        });
        fourth_card=findViewById(R.id.fourth_card);
        fourth_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",fourth_textview.getText());
                startActivity(intent);
            }
        });
        fifth_card=findViewById(R.id.fifth_card);
        fifth_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",fifth_textview.getText());
                startActivity(intent);
            }
        });
        sixth_card=findViewById(R.id.sixth_card);
        sixth_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",sixth_textview.getText());
                startActivity(intent);
            }
        });
        seventh_card=findViewById(R.id.seventh_card);
        seventh_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context,HomeWorkActivity.class);
                intent.putExtra("date",seventh_textview.getText());
                startActivity(intent);
            }
        });
        // setStatusBarColor exists only from API 21, and the draws-system-bar-backgrounds flag is
        // needed for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.darkgreen));
        }
        // This local AlertDialog shadows the ProgressDialog field, hence
        // HomeWorkDaysActivity.this.dialog below.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                })
                .create();
        // The Retry listener is installed after the dialog is shown, so a tap while still offline
        // keeps the dialog open and only shows a toast.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable()) {
                            dialog.dismiss();
                            HomeWorkDaysActivity.this.dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                            // The fourteen views go in a fixed order: the seven labels from today
                            // to seventh, then the seven _new views in the same order.
                            new GetHomeWorkDays(base_url,context,user_id,HomeWorkDaysActivity.this.dialog,today_textview,yesterday_textview,third_textview,fourth_textview,
                                    fifth_textview,sixth_textview,seventh_textview,todaynew_textview,yesterdaynew_textview,thirdnew_textview,fourthnew_textview
                            ,fifthnew_textview,sixthnew_textview,seventhnew_textview).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Back and outside taps cannot dismiss the dialog, leaving Retry or Exit as the only ways
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Offline at start shows the retry dialog; otherwise the same request starts at once.
        if (!isNetworkAvailable()) {
            dialog.show();
        } else {
            HomeWorkDaysActivity.this.dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            new GetHomeWorkDays(base_url,context,user_id,HomeWorkDaysActivity.this.dialog,today_textview,yesterday_textview,third_textview,fourth_textview,
                    fifth_textview,sixth_textview,seventh_textview,todaynew_textview,yesterdaynew_textview,thirdnew_textview,fourthnew_textview
                    ,fifthnew_textview,sixthnew_textview,seventhnew_textview).execute();
        }
    }
    /**
     * True only when an active network exists and reports connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
