/*
 * Shows a student's fee summary and the three fee entries at the start of the response, fetched as
 * JSON from a server. onCreate binds and blanks the views and reads the logged-in user's id from
 * the local SQLite user_table. It then either starts BillingInfoTask behind a progress dialog or,
 * when offline, shows a retry dialog that cannot be cancelled. BillingInfoTask downloads the
 * response off the UI thread, and getStudentData turns it into a BillingInfoData. onPostExecute
 * then fills the views, or returns to MainActivity when nothing usable came back. The progress
 * dialog is set before every task start, because onPostExecute dismisses it in every case.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfoActivity extends AppCompatActivity {

    /**
     * Header views plus four views (label, fee, paid date, status) for each of three month rows;
     * all are bound in onCreate and filled in onPostExecute on the UI thread.
     */
    TextView student_name;
    TextView class_name;
    TextView branch_name;
    TextView status;
    TextView monthly_fee;
    TextView total_payable;
    TextView first_month_text;
    TextView first_month_fee;
    TextView first_month_paid_date;
    TextView first_month_status;
    TextView second_month_text;
    TextView second_month_fee;
    TextView second_month_paid_date;
    TextView second_month_status;
    TextView third_month_text;
    TextView third_month_fee;
    TextView third_month_paid_date;
    TextView third_month_status;

    /**
     * Assigned immediately before each task starts and dismissed in onPostExecute, so it must
     * exist before execute is called.
     */
    ProgressDialog dialog;
    Context context;
    ImageView imageView;
    /**
     * Read from the local database in onCreate and appended to the request URL; no value is
     * assigned when no matching row exists.
     */
    Integer user_id;
    /**
     * Loaded from a string resource; doInBackground appends the fee path, which begins with its
     * own slash.
     */
    String base_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_info);
        context = this;
        base_url = getString(R.string.base_url);

        imageView = findViewById(R.id.student_profile_pic);
        // The image shown until onPostExecute picks a picture by gender.
        imageView.setImageResource(R.drawable.load_image);
        student_name = findViewById(R.id.student_name);
        class_name = findViewById(R.id.class_name);
        branch_name = findViewById(R.id.branch_name);
        status = findViewById(R.id.student_status);
        monthly_fee = findViewById(R.id.fee_value);
        total_payable = findViewById(R.id.payable_value);

        first_month_text = findViewById(R.id.first_month_text);
        first_month_fee = findViewById(R.id.first_month_value);
        first_month_paid_date = findViewById(R.id.first_month_paid_date);
        first_month_status = findViewById(R.id.first_month_status);

        // These views stay empty until data arrives; student_name is not cleared here.
        class_name.setText("");
        branch_name.setText("");
        status.setText("");
        monthly_fee.setText("");
        total_payable.setText("");
        first_month_text.setText("");
        first_month_fee.setText("");
        first_month_paid_date.setText("");
        first_month_status.setText("");

        second_month_text = findViewById(R.id.second_month_text);
        second_month_fee = findViewById(R.id.second_month_value);
        second_month_paid_date = findViewById(R.id.second_month_paid_date);
        second_month_status = findViewById(R.id.second_month_status);

        second_month_text.setText("");
        second_month_fee.setText("");
        second_month_paid_date.setText("");
        second_month_status.setText("");

        third_month_text = findViewById(R.id.third_month_text);
        third_month_fee = findViewById(R.id.third_month_value);
        third_month_paid_date = findViewById(R.id.third_month_paid_date);
        third_month_status = findViewById(R.id.third_month_status);


        third_month_text.setText("");
        third_month_fee.setText("");
        third_month_paid_date.setText("");
        third_month_status.setText("");

        // Opened with MODE_PRIVATE and closed right after the single lookup below.
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // Only the first matching row is used, and its column index 4 is read by position, so this
        // depends on the column order of user_table.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);

        if (cursor.moveToNext()) {
            user_id = cursor.getInt(4);
        }
        cursor.close();
        sqLiteDatabase.close();

        // Exit ends the whole process rather than just this screen; Retry gets its real handler in
        // the show listener below.
        final AlertDialog internet_dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(0);
                    }
                })
                .create();

        // getButton returns the button only once the dialog has been shown, which is why the Retry
        // handler is attached here.
        internet_dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Replace the default handler so the dialog stays open while offline
                Button button = internet_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only with connectivity back does this close the dialog and start
                        // loading, creating the progress dialog first because onPostExecute
                        // dismisses it.
                        if (isNetworkAvailable()) {
                            internet_dialog.dismiss();
                            dialog = ProgressDialog.show(context, "",
                                    "Loading. Please wait...", true);
                            new BillingInfoTask(context).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Neither the back button nor an outside tap can close it, so the user leaves only through
        // Retry with a connection or through Exit.
        internet_dialog.setCancelable(false);
        internet_dialog.setCanceledOnTouchOutside(false);

        // Connectivity is checked once here; a connection lost later surfaces as an IOException
        // inside the task instead.
        if (!isNetworkAvailable()) {
            internet_dialog.show();
        } else {
            dialog = ProgressDialog.show(context, "",
                    "Loading. Please wait...", true);
            new BillingInfoTask(context).execute();
        }

    }

    /**
     * True only when an active network exists and reports itself connected; a network that is
     * present but not connected counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Inner, non-static task that reads user_id and base_url from the activity and writes to its
     * views; doInBackground runs off the UI thread and onPostExecute runs on it.
     */
    public class BillingInfoTask extends AsyncTask<String, Void, BillingInfoData> {

        private String LOG_TAG = MainActivity.class.getSimpleName();

        Context context;
        /**
         * Holds the parsed result; it stays null on any parse failure, so onPostExecute takes its
         * no-data branch.
         */
        BillingInfoData data = null;

        public BillingInfoTask(Context context) {
            this.context = context;
        }

        /**
         * Returns null unless the trimmed response field equals Success exactly; any missing key
         * makes getString, getJSONObject or getInt throw JSONException instead.
         */
        private BillingInfoData getStudentData(String serverResponse) throws JSONException {

            JSONObject json_object = new JSONObject(serverResponse);
            BillingInfoData data = null;
            if (json_object.getString("response").trim().equals("Success")) {
                JSONObject student_data = json_object.getJSONObject("student");

                String name = student_data.getString("name"),
                        class_name = student_data.getString("class"),
                        branch_name = student_data.getString("branch_name"),
                        status = student_data.getString("status"),
                        monthly_fee = student_data.getString("monthly_fee"),
                        total_payable = student_data.getString("payable"),
                        gender = student_data.getString("gender");

                // The defaults cover months the server does not send: a missing row shows an empty
                // label, date and status and a fee of -.
                JSONArray fee_array = student_data.getJSONArray("fee_data");
                String first_month_text = "", first_month_status = "", first_month_fee = "-", first_month_paid_date = "";
                String second_month_text = "", second_month_status = "", second_month_fee = "-", second_month_paid_date = "";
                String third_month_text = "", third_month_status = "", third_month_fee = "-", third_month_paid_date = "";

                // Entries map to the three rows by position. With two entries, indexes 0 and 1
                // fill the first two rows and the third keeps its defaults; entries from index 3
                // on are ignored.
                for (int i = 0; i < fee_array.length(); i++) {

                    JSONObject fee_object = fee_array.getJSONObject(i);
                    if (i == 0) {
                        first_month_text = fee_object.getString("fee_month");
                        first_month_fee = fee_object.getString("total");
                        first_month_paid_date = fee_object.getString("paid_date");
                        first_month_status = fee_object.getString("status");
                    } else if (i == 1) {
                        second_month_text = fee_object.getString("fee_month");
                        second_month_fee = fee_object.getString("total");
                        second_month_paid_date = fee_object.getString("paid_date");
                        second_month_status = fee_object.getString("status");
                    } else if (i == 2) {
                        third_month_text = fee_object.getString("fee_month");
                        third_month_fee = fee_object.getString("total");
                        third_month_paid_date = fee_object.getString("paid_date");
                        third_month_status = fee_object.getString("status");
                    }
                }

                // registration_no arrives as a string and is parsed here. A non-numeric value
                // throws NumberFormatException, which doInBackground treats as no data.
                Integer registration_no = Integer.parseInt(student_data.getString("registration_no"));
                // These two are read with getInt, so the JSON values must be numeric or the call
                // throws JSONException.
                Integer present_status = student_data.getInt("currentstatus");
                Integer id = student_data.getInt("id");
                Log.e(LOG_TAG, "Alex " + student_data.getString("name"));
                // Argument order must match the BillingInfoData constructor exactly; every field
                // after the three integers is a String, so a swap would still compile.
                data = new BillingInfoData(id, present_status, registration_no, name, class_name,
                        branch_name, status, monthly_fee, total_payable, first_month_text,
                        first_month_fee, first_month_paid_date, first_month_status,
                        second_month_text, second_month_fee, second_month_paid_date,
                        second_month_status, third_month_text, third_month_fee,
                        third_month_paid_date, third_month_status, gender);
            }
            return data;
        }

        @Override
        protected BillingInfoData doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;
            String ResponseFromServer = null;

            try {

                // With user_id 12 this becomes base_url followed by /get_student_fee_data?id=12.
                String fee_data_url = base_url + "/get_student_fee_data?id=" + user_id;

                Log.v("myTag", fee_data_url);
                URL url = new URL(fee_data_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // HttpURLConnection throws an IOException here for an HTTP error status, which the
                // catch below turns into a null result.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {

                    return null;

                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Each line is re-terminated with a newline; the JSON parser ignores that extra
                // whitespace.
                while ((line = bufferedReader.readLine()) != null) {

                    buffer.append(line + "\n");
                }
                // An empty body gives null rather than a parse attempt.
                if (buffer.length() == 0) {
                    return null;
                }

                ResponseFromServer = buffer.toString();
                Log.e(LOG_TAG, "Response from Server" + ResponseFromServer);
            } catch (IOException e) {
                return null;
            } finally {

                // Runs on every exit from the try, including the early null returns, so the
                // connection is disconnected and the reader closed; a failure while closing is
                // ignored.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (bufferedReader != null) {
                    try {
                        Log.d(LOG_TAG, "ResponseFromServer" + ResponseFromServer);
                        bufferedReader.close();
                    } catch (final IOException e) {
                    }
                }
            }
            // Null here means the try ended without a body; no parsing is attempted then.
            if (ResponseFromServer == null) {
                return null;
            }
            // On a JSONException or a non-numeric registration_no, data stays null and the screen
            // treats it as no data.
            try {
                // getStudentData returns null itself for a non-Success response, which reaches
                // onPostExecute the same way as a parse failure.
                data = getStudentData(ResponseFromServer);
            } catch (JSONException | NumberFormatException j) {
                j.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(BillingInfoData data) {

            // Null covers every failure: no connection or response, an empty body, a non-Success
            // response or bad JSON.
            if (data == null) {
                Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                Intent send_back = new Intent(context, MainActivity.class);
                // Returns to MainActivity and closes this screen; the progress dialog is still
                // dismissed at the end of this method.
                startActivity(send_back);
                finish();
            } else {
                student_name.setText(data.getName());

                // Gender 0 selects the female picture; any other value gets the default profile
                // picture.
                if (data.getGender().equals("0")) {
                    imageView.setImageResource(R.drawable.female_student);
                } else
                    imageView.setImageResource(R.drawable.student_profile);

                class_name.setText(data.getClass_name());
                branch_name.setText(data.getBranch_name());
                status.setText(data.getStatus());

                // Only an exact Paid gets the first color; every other status gets the second.
                if (data.getStatus().equals("Paid"))
                    status.setTextColor(Color.parseColor("#188038"));
                else
                    status.setTextColor(Color.parseColor("#E08E0B"));

                monthly_fee.setText(data.getMonthly_fee());
                total_payable.setText(data.getTotal_payable());
                first_month_text.setText(data.getFirst_month_text());
                first_month_fee.setText(data.getFirst_month_fee());
                first_month_paid_date.setText(data.getFirst_month_paid_date());
                first_month_status.setText(data.getFirst_month_status());

                // Three cases: Un-Paid and Paid get their own colors, and anything else, including
                // the empty default for a missing month, gets the third.
                if (data.getFirst_month_status().equals("Un-Paid"))
                    first_month_status.setTextColor(Color.parseColor("#C32639"));
                else if (data.getFirst_month_status().equals("Paid"))
                    first_month_status.setTextColor(Color.parseColor("#188038"));
                else
                    first_month_status.setTextColor(Color.parseColor("#000000"));

                second_month_text.setText(data.getSecond_month_text());
                second_month_fee.setText(data.getSecond_month_fee());
                second_month_paid_date.setText(data.getSecond_month_paid_date());
                second_month_status.setText(data.getSecond_month_status());

                // Same coloring rule as the first row, applied to the second row's status.
                if (data.getSecond_month_status().equals("Un-Paid"))
                    second_month_status.setTextColor(Color.parseColor("#C32639"));
                else if (data.getSecond_month_status().equals("Paid"))
                    second_month_status.setTextColor(Color.parseColor("#188038"));
                else
                    second_month_status.setTextColor(Color.parseColor("#000000"));

                third_month_text.setText(data.getThird_month_text());
                third_month_fee.setText(data.getThird_month_fee());
                third_month_paid_date.setText(data.getThird_month_paid_date());
                third_month_status.setText(data.getThird_month_status());

                // Same rule again for the third row, which is often a default row when the server
                // sends fewer than three entries.
                if (data.getThird_month_status().equals("Un-Paid"))
                    third_month_status.setTextColor(Color.parseColor("#C32639"));
                else if (data.getThird_month_status().equals("Paid"))
                    third_month_status.setTextColor(Color.parseColor("#188038"));
                else
                    third_month_status.setTextColor(Color.parseColor("#000000"));
            }
            // Runs in both branches, so every finished task closes the progress dialog that was
            // shown before it started.
            dialog.dismiss();
        }
    }
}
