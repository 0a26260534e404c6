/*
 * Posts a complaint text for one user to the server in the background and reacts on the UI thread.
 * doInBackground sends user_id and complaint as JSON and returns the reply's "response" field, or
 * null on any failure. On "Success", onPostExecute clears the input and starts the GetComplaints
 * task passed in. Any other text resets the local login and returns to LoginActivity.
 */
package com.solnevik.jps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitComplaint extends AsyncTask<String, Void, String> {
    JSONObject jsonObject;
    int user_id =0;
    private String LOG_TAG = ComplaintsActivity.class.getSimpleName();
    public String base_url;
    Context context;
    String complaint;
    ProgressDialog dialog1;
    LogInHelper logInHelper;
    EditText comp_edit_text;
    GetComplaints getComplaints;
    /**
     * getComplaints is stored here but only started after a successful submit. dialog1 is only
     * dismissed, so the caller shows it first.
     */
    public SubmitComplaint(String base_url, int user_id, Context context, String complaint, ProgressDialog dialog1, EditText comp_edit_text, GetComplaints getComplaints){
        this.base_url= base_url;
        this.user_id = user_id;
        this.context = context ;
        this.complaint = complaint;
        this.dialog1= dialog1;
        logInHelper = new LogInHelper(context);
        this.comp_edit_text = comp_edit_text;
        this.getComplaints = getComplaints;
    }
    /**
     * Throws JSONException on a non-JSON body or a missing "response" key, which doInBackground
     * maps to null.
     */
    private String readResponse(String serverResponse) throws JSONException {
        JSONObject obj = new JSONObject(serverResponse);
        return obj.getString("response");
    }
    /**
     * params is not read; the request is built entirely from fields set in the constructor.
     */
    protected String doInBackground(String... params) {
        Log.d("myTag", "This is my hasnan");
        Log.v("myTag", "This is my bilal");

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String ResponseFromServer = null;
        try {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                // The complaint text is sent as given; empty or null values are not checked here.
                jsonObject.put("complaint", complaint);
            } catch (JSONException e) {
                Log.e("MYAPP", "unexpected JSON exception", e);
            }
            String json = jsonObject.toString();
            String api_url = base_url+"/submit_complaint";
            int maxLogSize = 1000;
            // Same 1000-character slicing as elsewhere: a 1200-character URL logs 0-1000 and then
            // 1000-1200.
            for(int i = 0; i <= api_url.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                end = end > api_url.length() ? api_url.length() : end;
                Log.v("base url:", api_url.substring(start, end));
            }
            URL url = new URL(api_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each line is re-terminated with "\n", so a one-line reply still counts as a
            // non-empty body below.
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            ResponseFromServer = buffer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error hai ", e);
            return null;
        } finally {
            // Runs on every exit path, including the early returns for a missing or empty body.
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
            // Only a JSON object with a string "response" field gets past this; everything else
            // returns null.
            return readResponse(ResponseFromServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs on the UI thread after doInBackground. A null result means a network error, an empty
     * reply or unparsable JSON.
     */
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        dialog1.dismiss();
        if (result == null) {
            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
            return;
        }
        if(result.trim().equals("Success")) {
            comp_edit_text.setText("");
            Toast.makeText(context,"Complaint Successfully Submitted", Toast.LENGTH_SHORT).show();
            // Starts the task passed to the constructor so the complaints list is fetched again
            // after a successful submit.
            getComplaints.execute();
        }
        else{
            // Any reply other than "Success" clears the stored users, recreates the table and
            // sends the user to LoginActivity. context must be an Activity for the finish call
            // below.
            logInHelper.emptyUsers();
            logInHelper.createUserTable();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
            Toast.makeText(context,result.trim(), Toast.LENGTH_SHORT).show();
        }

    }

}
