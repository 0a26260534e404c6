/*
 * Fetches one day's homework for the logged-in student from the server and shows it as a list, or
 * leaves the screen when there is none. onCreate reads the user id from the local SQLite user
 * table and the date from the launching intent. Once a network is available, it shows a progress
 * dialog and starts GetHomeWork with those values and the list view. GetHomeWork posts the user id
 * and date as JSON on a background thread and parses the reply into HomeWorkData rows. Back on the
 * main thread it dismisses the progress dialog and then either fills the list through
 * HomeWorkAdapter, closes the screen, or sends the user back to LoginActivity.
 */
package com.solnevik.jps;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solnevik.jps.DBHelpers.LogInHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkActivity extends AppCompatActivity {
    Context context;
    /**
     * Read from the base_url string resource in onCreate; GetHomeWork appends /view_home_work to
     * it.
     */
    String base_url=null;
    /**
     * Taken from the "date" intent extra and sent to the server unchanged; stays null if the extra
     * is absent.
     */
    String date=null;
    /**
     * Progress dialog shown while a request runs; it is handed to GetHomeWork, which dismisses it
     * in onPostExecute.
     */
    ProgressDialog dialog;
    /**
     * Stays 0 when no logged-in row is found in user_table, and 0 is then sent as the user id.
     */
    int user_id=0;
    ListView home_work_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        date=getIntent().getStringExtra("date");
        base_url= getString(R.string.base_url);
        context=this;
        SQLiteDatabase myDatabase = context.openOrCreateDatabase("jps_student_app", MODE_PRIVATE, null);
        // Only the row with id 1 and login_check 1 counts as the logged-in user; user_id is taken
        // from its column index 4.
        Cursor cursor = myDatabase.rawQuery("select * from user_table where id=1 AND login_check=1", null);
        if (cursor.moveToNext()) {
            user_id=cursor.getInt(4);
        }
        cursor.close();
        myDatabase.close();
        home_work_list=findViewById(R.id.home_work_list);
        // This local AlertDialog shadows the ProgressDialog field of the same name, which is why
        // the code below writes HomeWorkActivity.this.dialog to reach the field.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Internet Connectivity Error")
                .setMessage("Make Sure, You have an active Internet Connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Ends the whole process, not just this screen.
                        System.exit(0);
                    }
                })
                .create();
        // The Retry listener is attached after the dialog is shown and replaces the button's
        // default handling, so a tap while still offline leaves the dialog open and only shows a
        // toast; a listener given to setPositiveButton would close the dialog on every tap.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable()) {
                            dialog.dismiss();
                            HomeWorkActivity.this.dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                            new GetHomeWork(base_url,context,user_id,HomeWorkActivity.this.dialog,date,home_work_list).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Retry Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Back key and outside taps cannot close the dialog, so the user must choose Retry or
        // Exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Offline at start shows the retry dialog; otherwise the request starts right away with
        // the same arguments the Retry path uses.
        if (!isNetworkAvailable()) {
            dialog.show();
        } else {
            HomeWorkActivity.this.dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            new GetHomeWork(base_url,context,user_id,HomeWorkActivity.this.dialog,date,home_work_list).execute();
        }
    }
    /**
     * Checks only the active network: true when one exists and reports connected, false when there
     * is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * One-shot background request: the constructor stores the inputs, doInBackground does the HTTP
     * POST and parsing, and onPostExecute runs on the UI thread and acts on the returned response
     * string.
     */
    public class GetHomeWork extends AsyncTask<String, Void, String> {
        public String base_url;
        public String date;
        Context context;
        int user_id=0;
        /**
         * Set from homework_block in a Success reply; any nonzero value makes onPostExecute close
         * the screen with a dues message. Stays 0 when the reply is not Success.
         */
        int home_work_block=0;
        HomeWorkAdapter adapter;
        JSONObject jsonObject;
        /**
         * Filled by readResponse on the background thread and handed to HomeWorkAdapter in
         * onPostExecute, which keeps this same list object.
         */
        List<HomeWorkData> data=new ArrayList<>();
        ProgressDialog dialog1;
        LogInHelper logInHelper;
        ListView home_work_list;
        public GetHomeWork (String base_url,Context context,int user_id,ProgressDialog dialog1,String date,ListView home_work_list) {
            this.base_url = base_url;
            this.context=context;
            this.user_id=user_id;
            this.dialog1=dialog1;
            this.date=date;
            logInHelper=new LogInHelper(context);
            this.home_work_list=home_work_list;
        }
        /**
         * Returns the server's response field as is. For anything other than Success after
         * trimming, it returns early, so data and home_work_block keep their defaults. Otherwise
         * each home_work element's subject_name and home_work become one HomeWorkData. Example:
         * response Success, homework_block 0 and a two-element home_work array adds two rows and
         * returns Success. A missing key or non-JSON text throws JSONException.
         */
        private String readResponse(String serverResponse) throws JSONException {
            JSONObject object= new JSONObject(serverResponse);
            String response=object.getString("response");
            if(!response.trim().equals("Success")){
                return response;
            }
            JSONArray jsonArray=object.getJSONArray("home_work");
            home_work_block=object.getInt("homework_block");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject obj= jsonArray.getJSONObject(i);
                String subject_name= obj.getString("subject_name");
                String home_work=obj.getString("home_work");
                data.add(new HomeWorkData(subject_name,home_work));
            }
            return response;
        }
        @Override
        protected String doInBackground(String... params) {

            // These two variables need to be declared outside the try/catch
            // so that they can be closed in the finally block.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            // Will contain the raw JSON response as a string.
            String ResponseFromServer = null;
            Log.d("myTag", "This is my alder");
            Log.v("myTag", "This is my birch");
            try {
                // Request body is a JSON object with user_id and date; a null date leaves the date
                // key out, and the inner catch only logs.
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", user_id);
                    jsonObject.put("date", date);
                } catch (JSONException e) {
                    Log.e("MYAPP", "unexpected JSON exception", e);
                }
                String jsonString=jsonObject.toString();
                String url_link = base_url+"/view_home_work";
                // Logs the URL in slices of at most 1000 characters. Example: a 2500-character URL
                // gives slices 0-1000, 1000-2000 and 2000-2500; a length that is an exact
                // multiple, such as 1000, also logs one empty slice.
                int maxLogSize = 1000;
                for(int i = 0; i <= url_link.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    int end = (i+1) * maxLogSize;
                    end = end > url_link.length() ? url_link.length() : end;
                    Log.v("base url:", url_link.substring(start, end));
                }
                URL url = new URL(url_link);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                // The declared length is the JSON's byte count and must equal what the UTF-8
                // writer sends, which holds on Android where the default charset is UTF-8.
                urlConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream out;

                out = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(out, "UTF-8"));
                // The body must be fully written and the stream closed before the response is
                // read.
                writer.write(jsonString);
                writer.flush();
                writer.close();
                out.close();

                urlConnection.connect();
                //output : response
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {

                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {

                    // Each line gets a newline appended, which the JSON parser ignores.
                    buffer.append(line + "\n");
                }

                // An empty body is treated like a failure: a null result, shown as No Data Found.
                if (buffer.length() == 0) {

                    return null;
                }
                ResponseFromServer = buffer.toString();

            } catch (IOException e) {
                Log.e(LOG_TAG, "Error hai ", e);

                // Null makes onPostExecute show No Data Found without touching the list.
                return null;
            } finally {
                // Runs on every exit from the try, including the early null returns.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {

                        Log.d("ResponseFromServer:", "ResponseFromServer" + ResponseFromServer);
                        reader.close();
                    } catch (final IOException e) {

                    }
                }
            }
            Log.d("myTag", ResponseFromServer);
            try {

                // Malformed JSON falls through to return null and is treated the same as a network
                // failure.
                return readResponse(ResponseFromServer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the UI thread. Null gives No Data Found. Success with block 0 and at least one
         * row fills the list. Success with block 0 and no rows, or with a nonzero block, closes
         * the screen with a toast. Any other response text clears the stored user, opens
         * LoginActivity, closes this screen and shows that text.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so the progress dialog closes on every outcome.
            dialog1.dismiss();
            if (result == null) {
                Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
                return;
            }
            if(result.trim().equals("Success")){
                if(home_work_block==0) {
                    if (data.size() != 0) {
                        adapter = new HomeWorkAdapter(context, data);
                        home_work_list.setAdapter(adapter);
                    } else {
                        HomeWorkActivity.this.finish();
                        Toast.makeText(context, "No Home Work", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    HomeWorkActivity.this.finish();
                    Toast.makeText(context, "Pay your dues first to access homework", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // A non-Success reply is handled as a lost login: emptyUsers and then
                // createUserTable are called before switching to LoginActivity.
                logInHelper.emptyUsers();
                logInHelper.createUserTable();
                Intent intent= new Intent(context,LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                Toast.makeText(context, result.trim(), Toast.LENGTH_SHORT).show();
            }
        }
        private String LOG_TAG = ComplaintsActivity.class.getSimpleName();
    }
}
