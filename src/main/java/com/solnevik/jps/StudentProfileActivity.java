/*
 * Shows one student's profile fetched from the server. onCreate binds the views, reads the
 * logged-in user id from the local SQLite table and gets the Firebase instance token. It then
 * either starts StudentProfileTask behind a progress dialog or, when offline, shows a retry dialog
 * that starts the task once a connection is found. The task sends a GET request with the user id
 * and token, parses the JSON into StudentData on the background thread, and then fills the views
 * on the UI thread. If no usable data came back, it opens MainActivity and finishes this screen
 * instead. The inner task reads the activity's base_url, user_id, views and dialog fields, so all
 * of them must be set before execute is called.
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

public class StudentProfileActivity extends AppCompatActivity {

    TextView status, student_name, class_name, registration_no, registration_date,
            branch_name, father_name, father_designation, father_office, address, father_cnic,
            joining_date, father_mobile, dob, blood_group, hand, religion, nationality,mother_mobile,
            residence_no, school_name;
    ImageView imageView;
    ProgressDialog dialog;
    /**
     * An Integer that stays null when no logged-in row exists; string concatenation then puts the
     * text "null" into the request's id parameter.
     */
    Integer user_id;
    Context context;
    String base_url;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);

        // Read once here and captured by the retry handler and by both task launches, where it is
        // sent as the gcm_id parameter.
        String FCMToken= FirebaseInstanceId.getInstance().getToken();
        base_url= this.getString(R.string.base_url);

        context=this;

        imageView = findViewById(R.id.student_profile_pic);

        // Placeholder shown until onPostExecute picks a picture from the student's gender.
        imageView.setImageResource(R.drawable.load_image);

        student_name = findViewById(R.id.student_name);
        class_name = findViewById(R.id.class_name);
        branch_name = findViewById(R.id.branch_name);
        status = findViewById(R.id.student_status);
        registration_no = findViewById(R.id.registration_no_value);
        registration_date = findViewById(R.id.registration_date_value);
        joining_date = findViewById(R.id.joining_date_value);
        school_name = findViewById(R.id.school_value);
        father_name = findViewById(R.id.father_name_value);
        father_cnic = findViewById(R.id.father_cnic_value);
        address = findViewById(R.id.address_value);
        father_office = findViewById(R.id.father_office_value);
        father_designation = findViewById(R.id.father_designation_value);
        residence_no=findViewById(R.id.residence_no_value);
        father_mobile = findViewById(R.id.father_no_value);
        mother_mobile = findViewById(R.id.mother_no_value);
        dob=findViewById(R.id.dob_value);
        blood_group=findViewById(R.id.blood_group_value);
        hand=findViewById(R.id.hand_value);
        religion=findViewById(R.id.religion_value);
        nationality=findViewById(R.id.nationality_value);



        // The query matches only row id 1 with login_check set to 1; an empty cursor leaves
        // user_id unset.
        SQLiteDatabase mydatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        Cursor resultSet = mydatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);


        // Only the first row of the logged-in user is read; column 4 holds the user id
        while (resultSet.moveToNext()) {
            user_id = resultSet.getInt(4);
            break;
        }
        resultSet.close();
        mydatabase.close();



        // Retry gets a null listener here; its real handler is set in onShow, so pressing it while
        // still offline shows a toast and leaves the dialog open.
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

                // getButton only returns the button after the dialog is shown, hence this is wired
                // in the show listener.
                Button button = (internet_dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        if (isNetworkAvailable()) {
                            internet_dialog.dismiss();
                            // The field must point at this dialog before execute, because
                            // onPostExecute dismisses whatever the field holds when the task ends.
                            dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                            new StudentProfileTask(context,FCMToken).execute();



                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }





                    }
                });


            }
        });
        // Back press and outside taps cannot close the dialog, leaving Retry or Exit as the only
        // ways out.
        internet_dialog.setCancelable(false);
        internet_dialog.setCanceledOnTouchOutside(false);

        if (!isNetworkAvailable()) {
            internet_dialog.show();
        }
        else
        {

            dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);

            new StudentProfileTask(context,FCMToken).execute();


        }



    }


    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }












    /**
     * A non-static inner task, so it reads the enclosing activity's base_url and user_id in the
     * background and its views and dialog on completion. It is executed with no arguments and
     * never reads params.
     */
    public class StudentProfileTask extends AsyncTask<String, Void, StudentData> {


        /**
         * The tag is MainActivity's simple name, so this task's log lines appear under that tag.
         */
        private final String LOG_TAG = MainActivity.class.getSimpleName();
        Context context;
        /**
         * Stays null unless getStudentData returns a profile.
         */
        StudentData data = null;
        String gcm_id;
        public StudentProfileTask(Context context,String gcm) {
            this.context = context;
            this.gcm_id=gcm;
        }

        @Override
        protected StudentData doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            // Will contain the raw JSON response as a string.
            String response = null;

            try {

                // For example, user_id 42 and token T give base_url +
                // "/get_student_basic_data?id=42&gcm_id=T".
                final String ServerURL=base_url+"/get_student_basic_data?id="+user_id+"&gcm_id="+gcm_id;

                Log.v("myTag", ServerURL);
                URL url = new URL(ServerURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();



                // For an HTTP error status, HttpURLConnection throws an IOException here, which
                // the catch below turns into a null result.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine strips line terminators, so a newline is appended to keep the body's
                // line breaks.
                while ((line = reader.readLine()) != null) {

                    buffer.append(line + "\n");
                }

                // An empty body yields null, which onPostExecute treats the same as a failed
                // request.
                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                response = buffer.toString();
                Log.e(LOG_TAG, "Response from Server"+ response);
            } catch (IOException e) {

                return null;
            } finally {
                // Runs on every exit from the try, including the early null returns, so the
                // connection and reader are released each time.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        Log.d(LOG_TAG, "ResponseFromServer"+response);
                        reader.close();
                    } catch (final IOException e) {

                    }
                }
            }
            // Reached when the try completed without setting response; no parse is attempted.
            if (response==null) {

                return null;
            }


            // On a JSONException or NumberFormatException data stays null, so a malformed body is
            // handled the same as no data.
            try {
                data = getStudentData(response);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }


            return data ;

        }



        /**
         * Returns a StudentData only when the top-level "response" field equals "Success" after
         * trimming, and null otherwise. Any missing key throws JSONException, which the caller
         * turns into no data.
         */
        private StudentData getStudentData(String Jsonstring) throws JSONException {


            StudentData data;
            JSONObject jsonObject = new JSONObject(Jsonstring);
            // The comparison is case-sensitive: " Success " passes after trim, but "success" gives
            // null.
            if(jsonObject.getString("response").trim().equals("Success")) {

                // All profile fields are read from the nested "student" object, not from the top
                // level.
                JSONObject obj=jsonObject.getJSONObject("student");


                String student_name = obj.getString("name");
                String class_name = obj.getString("class");
                String branch_name = obj.getString("branch_name");
                String student_status = obj.getString("status");
                String registration_date = obj.getString("registration_date");
                String joining_date = obj.getString("joining_date");
                String dob = obj.getString("dob");
                String school_name = obj.getString("school");
                String mother_mobile = obj.getString("mother_mobileno");
                String residence_no=obj.getString("contact_no");
                String father_name=obj.getString("father_name");
                String cnic=obj.getString("cnic");
                String address=obj.getString("address");
                String office_address=obj.getString("office_address");
                String designation=obj.getString("designation");
                String father_mobile=obj.getString("phone");
                String blood_group=obj.getString("blood_group");
                String hand=obj.getString("hand");
                String religion=obj.getString("religion");
                String nationality=obj.getString("nationality");
                String gender=obj.getString("gender");

                // registration_no arrives as a string; a non-numeric value throws
                // NumberFormatException, which doInBackground treats as no data.
                Integer registration_no=Integer.parseInt(obj.getString("registration_no"));
                // getInt accepts a JSON number or a numeric string and throws JSONException for
                // anything else.
                Integer currentstatus=obj.getInt("currentstatus");
                Integer currentid=obj.getInt("id");

                Log.e(LOG_TAG,"Jordan "+obj.getString("name"));




                data =new StudentData(currentid,currentstatus,registration_no,student_name,class_name,branch_name,student_status,
                        registration_date,joining_date,school_name,father_name,cnic,address,office_address,designation,father_mobile,
                        residence_no,mother_mobile,dob,blood_group,hand,religion,nationality,gender);


            }
            else {

                data=null;

            }

            return data;

        }





        @Override
        protected void onPostExecute(StudentData student_profile) {

            // A null result covers a network failure, an empty body, malformed JSON, a bad
            // registration_no and a response other than "Success".
            if(student_profile==null)
            {
                Toast.makeText(getApplicationContext(),"No Data Found", Toast.LENGTH_SHORT).show();


                // startActivity and finish belong to the enclosing activity, so the profile screen
                // closes and MainActivity opens.
                Intent intent = new Intent(context,MainActivity.class);
                startActivity(intent);
                finish();

            }
            else
            {



                student_name.setText(student_profile.name);
                // The gender string "0" selects the female picture; any other value, such as "1",
                // selects the default student picture.
                if(student_profile.getGender().equals("0"))
                    imageView.setImageResource(R.drawable.female_student);
                else
                    imageView.setImageResource(R.drawable.student_profile);
                class_name.setText(student_profile.getClass_name());
                branch_name.setText(student_profile.getBranch_name());
                status.setText(student_profile.getStatus());
                // registration_no is an Integer, so it is turned into text before being set on the
                // view.
                registration_no.setText(student_profile.getRegistration_no().toString());
                registration_date.setText(student_profile.getRegistration_date());
                joining_date.setText(student_profile.getJoining_date());
                school_name.setText(student_profile.getSchool_name());
                father_name.setText(student_profile.getFather_name());
                father_cnic.setText(student_profile.getFather_cnic());
                address.setText(student_profile.getAddress());
                father_office.setText(student_profile.getFather_office());
                father_designation.setText(student_profile.getFather_designation());
                residence_no.setText(student_profile.getResidence_no());
                father_mobile.setText(student_profile.getFather_mobile());
                mother_mobile.setText(student_profile.getMother_mobile());
                dob.setText(student_profile.getDob());
                blood_group.setText(student_profile.getBlood_group());
                hand.setText(student_profile.getHand());
                religion.setText(student_profile.getReligion());
                nationality.setText(student_profile.getNationality());
            }




            // Reached on both branches, so the progress dialog held in the field is closed whether
            // or not data was found.
            dialog.dismiss();





        }






    }










}
