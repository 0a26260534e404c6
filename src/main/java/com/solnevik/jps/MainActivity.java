/*
 * Shows the student home screen: it reads the logged-in user's id from the local database, fetches
 * that student's profile from the server and links to the other screens. onCreate wires each menu
 * entry to an activity. With a network it starts StudentProfileTask behind a progress dialog;
 * without one it shows a blocking dialog whose Retry starts the same task once connected.
 * StudentProfileTask downloads and parses the profile off the main thread and records the server's
 * version string in versionName. Back on the main thread it fills in the name, class and picture,
 * dismisses the progress dialog and may show an update prompt. Logging out clears the login flag
 * and returns to LoginActivity.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    TextView StudentInfoTextView, TimeTableTextView, HomeWorkTextView, BillingInfoTextView,
            NotificationTextView, ComplaintsTextView, ChangePasswordTextView;

    ImageView LogoutImageView;

    TextView student_name, class_name;

    /**
     * Set before every StudentProfileTask starts, because onPostExecute dismisses it without a
     * null check.
     */
    ProgressDialog dialog = null;
    ImageView imageView;

    String base_url;
    Context context;
    /**
     * Stays 0 when no logged-in row is found, and that 0 is then sent as the id in the profile
     * request.
     */
    int user_id= 0;
    /**
     * Empty until a reply's "version" key is read; onPostExecute treats empty as needing no
     * update.
     */
    String versionName = "";
    Boolean update_dialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        base_url = getString(R.string.base_url);

        context = this;

        SQLiteDatabase DB = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // The token is read once and passed to every StudentProfileTask started from this screen,
        // including those started by Retry.
        String FCMToken = FirebaseInstanceId.getInstance().getToken();

        // Only the row with id 1 is consulted, and only while its login_check is 1; column index 4
        // of that row is taken as the student id.
        Cursor cursor = DB.rawQuery("select * from user_table where id=1 AND login_check=1", null);

        if(cursor.moveToNext()) {
            user_id = cursor.getInt(4);
        }
        cursor.close();
        DB.close();

        imageView = findViewById(R.id.imageview_profile);
        imageView.setImageResource(R.drawable.load_image);
        student_name = findViewById(R.id.student_name);
        class_name = findViewById(R.id.student_class);

        // Placeholder text until the profile task fills in the real name and class.
        student_name.setText("JPS");
        class_name.setText("");

        // Each menu entry below starts its screen with an intent that carries no extras, without
        // finishing this activity.
        StudentInfoTextView = findViewById(R.id.student_profile);
        StudentInfoTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, StudentProfileActivity.class);
                startActivity(intent);

            }
        });

        BillingInfoTextView = findViewById(R.id.billing_info);
        BillingInfoTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BillingInfoActivity.class);
                startActivity(intent);

            }
        });

        LogoutImageView = findViewById(R.id.logout_btn);
        LogoutImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The button roles are swapped: the positive button is labelled "No" and only
                // dismisses, while the negative "Yes" button gets its handler in the show listener
                // below.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Signing Out....!")
                        .setMessage("Are You Sure! You want to sign out?")
                        .setPositiveButton("No",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Yes",null)
                        .create();

                // The dialog's buttons exist only once it is shown, so the listener is attached
                // here. Replacing the button's view listener skips the automatic dismiss; the
                // handler finishes the activity instead.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogI) {
                        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SQLiteDatabase DB = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);

                                // Clears the flag on every logged-in row, not just row 1, so this
                                // screen finds no user until a login sets the flag again.
                                DB.execSQL("UPDATE user_table SET login_check = '0' WHERE login_check = 1");
                                DB.close();

                                Toast.makeText(getApplicationContext(),"Signed Out",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(context,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

        TimeTableTextView = findViewById(R.id.time_table);
        TimeTableTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context, TimeTableActivity.class);
                startActivity(intent);

            }
        });

        HomeWorkTextView = findViewById(R.id.home_work);
        HomeWorkTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, HomeWorkDaysActivity.class);
                startActivity(intent);

            }
        });



        NotificationTextView = findViewById(R.id.notifications);
        NotificationTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NotificationActivity.class);
                startActivity(intent);

            }
        });

        ComplaintsTextView = findViewById(R.id.complaints);
        ComplaintsTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ComplaintsActivity.class);
                startActivity(intent);

            }
        });

        ChangePasswordTextView = findViewById(R.id.change_password);
        ChangePasswordTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);

            }
        });


        // Retry gets a null listener here and its real handler in the show listener, so a tap
        // without a network leaves the dialog open. Exit ends the whole process with
        // System.exit(0).
        AlertDialog internet_dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .create();

        internet_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replacing the Retry button's view listener skips the automatic dismiss, so the
                // handler dismisses the dialog itself, and only once the network is back.
                Button button = internet_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable()) {
                            internet_dialog.dismiss();

                            dialog = ProgressDialog.show(context, "",
                                    "Loading. Please wait...", true);

                            new StudentProfileTask(context, FCMToken).execute();

                        }
                        else {
                            Toast.makeText(getApplicationContext(),"No Internet Retry Again",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Neither back nor a tap outside can close it, so the user must either get connected or
        // exit.
        internet_dialog.setCancelable(false);
        internet_dialog.setCanceledOnTouchOutside(false);

        if (!isNetworkAvailable()) {
            internet_dialog.show();
        }
        else{
            dialog = ProgressDialog.show(context, "",
                    "Loading. Please wait...", true);
            new StudentProfileTask(context, FCMToken).execute();
        }



    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that case counts as
     * offline. A network that exists but is not connected also counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The result is null when the request fails, the body is empty, parsing throws, or the reply
     * is not "Success". Otherwise it is a StudentData built from the reply's "student" object.
     */
    public class StudentProfileTask extends AsyncTask<String, Void, StudentData> {
        private String LOG_TAG = MainActivity.class.getSimpleName();

        /**
         * Each task instance starts with null here and the field is assigned only after a full
         * parse, so a parse exception makes doInBackground return null.
         */
        StudentData data = null;
        Context context;
        String gcm_id;
        public StudentProfileTask(Context context, String gcm_id)
        {
            this.context = context;
            this.gcm_id = gcm_id;
        }

        /**
         * versionName is written before the "Success" check, so a non-Success reply still sets it.
         * If a "student" field is missing, the version is already set when the JSONException
         * escapes; the screen then shows "No Data Found" and may still show the update prompt.
         */
        private StudentData getStudentData(String Response) throws JSONException {

            JSONObject jsonObject = new JSONObject(Response);
            String response = jsonObject.getString("response");
            versionName = jsonObject.getString("version");

            if (response.trim().equals("Success")){
                final String TAG_NATIONALITY = "nationality";
                final String TAG_ADDRESS = "address";
                final String TAG_OFFICE_ADDRESS = "office_address";
                final String TAG_FATHER_NAME = "father_name";
                final String TAG_DESIGNATION = "designation";
                final String TAG_MOBILE_PHONE = "phone";
                final String TAG_CNIC = "cnic";
                final String TAG_BLOOD_GROUP = "blood_group";
                final String TAG_SCHOOL = "school";
                final String TAG_CLASS = "class";
                final String TAG_NAME = "name";
                final String TAG_MOTHER_MOBILE = "mother_mobileno";
                final String TAG_CONTACT_NO = "contact_no";
                final String TAG_RELIGION = "religion";
                final String TAG_BRANCH_NAME = "branch_name";
                final String TAG_STATUS = "status";
                final String TAG_REGISTRATION_DATE ="registration_date";
                final String TAG_JOINING_DATE = "joining_date";
                final String TAG_GENDER = "gender";
                final String TAG_DOB = "dob";
                final String TAG_HAND = "hand";
                final String TAG_REGISTRATION_NO = "registration_no";
                final String TAG_CURRENT_STATUS = "currentstatus";
                final String TAG_ID = "id";

                JSONObject student_obj = jsonObject.getJSONObject("student");

                String name = student_obj.getString(TAG_NAME);
                String class_data = student_obj.getString(TAG_CLASS);
                String branch_name = student_obj.getString(TAG_BRANCH_NAME);
                String status = student_obj.getString(TAG_STATUS);
                String registration_date = student_obj.getString(TAG_REGISTRATION_DATE);
                String joining_date = student_obj.getString(TAG_JOINING_DATE);
                String dob = student_obj.getString(TAG_DOB);
                String school = student_obj.getString(TAG_SCHOOL);
                String mother_mobile_no = student_obj.getString(TAG_MOTHER_MOBILE);
                String contact_no = student_obj.getString(TAG_CONTACT_NO);
                String father_name = student_obj.getString(TAG_FATHER_NAME);
                String cnic = student_obj.getString(TAG_CNIC);
                String address = student_obj.getString(TAG_ADDRESS);
                String office_address = student_obj.getString(TAG_OFFICE_ADDRESS);
                String designation = student_obj.getString(TAG_DESIGNATION);
                String phone = student_obj.getString(TAG_MOBILE_PHONE);
                String blood_grp = student_obj.getString(TAG_BLOOD_GROUP);
                String hand = student_obj.getString(TAG_HAND);
                String religion = student_obj.getString(TAG_RELIGION);
                String nationality = student_obj.getString(TAG_NATIONALITY);
                String gender = student_obj.getString(TAG_GENDER);
                // registration_no is read as a string and parsed, so "1024" works but "R-1024"
                // throws NumberFormatException. doInBackground catches that together with
                // JSONException.
                Integer regno = Integer.parseInt(student_obj.getString(TAG_REGISTRATION_NO));
                Integer currentstatus = student_obj.getInt(TAG_CURRENT_STATUS);
                Integer id = student_obj.getInt(TAG_ID);

                Log.e(LOG_TAG,"Casey "+student_obj.getString(TAG_NAME));

                data = new StudentData(id, currentstatus, regno, name, class_data, branch_name,
                        status, registration_date, joining_date, school, father_name, cnic, address,
                        office_address, designation, phone, contact_no, mother_mobile_no, dob, blood_grp,
                        hand,religion,nationality,gender);



            } else{
                data = null;
            }

            return data;
        }


        @Override
        protected StudentData doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String ResponseFromServer = null;

            try {
                // The id comes from the outer activity's user_id and the token is appended as is.
                // A null token is concatenated as the text "null".
                String ServerURL = base_url + "/get_student_basic_data?id=" + MainActivity.this.user_id + "&gcm_id=" +gcm_id;

                Log.v("myTag", ServerURL);

                URL url = new URL(ServerURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Lines are re-joined with "\n"; the trailing newline does not affect JSON
                // parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {

                    // Stream was empty.  No point in parsing.
                    return null;
                }
                ResponseFromServer = buffer.toString();
                Log.e(LOG_TAG, "Response from Server" + ResponseFromServer);
            } catch (IOException e) {
                return null;
            } finally {
                if (urlConnection != null) {

                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        Log.d(LOG_TAG, "ResponseFromServer" + ResponseFromServer);
                        reader.close();
                    } catch (final IOException e) {

                    }
                }
            }
            if (ResponseFromServer == null)
            {
                return null;
            }
            try {
                // The result is assigned and returned in one step; if getStudentData throws, data
                // keeps its starting null and the return below yields it.
                return data = getStudentData(ResponseFromServer);

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(StudentData data) {
            // Runs on the main thread, so the views and the progress dialog can be touched here.
            if (data == null){
                Toast.makeText(getApplicationContext(),"No Data Found",Toast.LENGTH_SHORT).show();
            }
            else {
                student_name.setText(data.name);
                class_name.setText(data.getClass_name());
                // A gender of "0" selects the female picture; any other value, such as "1",
                // selects the default student picture.
                if (data.getGender().equals("0"))
                    imageView.setImageResource(R.drawable.female_student);
                else
                    imageView.setImageResource(R.drawable.student_profile);
            }


            // A failed request reports no version, which asks for no update.
            if (versionName.equals("1.3") || versionName.equals(""))
            {
                // Only the exact string "1.3" counts as current; "1.2" or "2.0" both take the else
                // branch and show the update prompt.
                dialog.dismiss();
            }
            else
            {
                // The progress dialog is dismissed before the prompt appears. The prompt cannot be
                // cancelled, so UPDATE is its only way out.
                dialog.dismiss();
                AlertDialog.Builder updatedialog = new AlertDialog.Builder(MainActivity.this);
                updatedialog.setTitle("JPS App got Update");
                updatedialog.setIcon(R.drawable.jps_red);
                updatedialog.setCancelable(false);
                updatedialog.setMessage("New version available, select update to update JPS App")
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Opens the store app's details page for this package first
                                    // and falls back to the web page when no activity handles that
                                    // intent. Either way, this activity then finishes.
                                    final String appName = getPackageName();//your application package name i.e play store application url
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + appName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id="
                                                        + appName)));
                                    }
                                    finish();
                                }
                            });

                AlertDialog alert = updatedialog.create();
                alert.show();
            }

        }
    }
}
