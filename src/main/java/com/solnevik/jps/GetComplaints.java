/*
 * Fetches a user's complaints from the server in the background and shows them in a list.
 * doInBackground posts a JSON body holding the user id to base_url plus /get_complaints, reads the
 * whole reply as text and hands it to readResponse. readResponse fills the shared data list and
 * returns the reply's response field. onPostExecute then runs on the UI thread and dismisses the
 * progress dialog. It then binds data to the list, shows the empty-state text, or sends the user
 * back to login when the answer is not Success.
 */
package com.solnevik.jps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The execute params are never read; the result is the server's response field, or null after a
 * network, empty-body or JSON failure.
 */
public class GetComplaints extends AsyncTask<String, Void, String> {

    public String base_url;
    Context context;
    int user_id = 0;
    ProgressDialog dialog1;
    JSONObject jsonObject;
    /**
     * Filled by readResponse on the background thread and read in onPostExecute, which AsyncTask
     * runs only after doInBackground returns.
     */
    List<ComplaintsData> data = new ArrayList<>();
    ComplaintsAdapter adapter;
    private String LOG_TAG = ComplaintsActivity.class.getSimpleName();

    LogInHelper logInHelper;

    ListView complaints_list;
    TextView no_complain_text;

    /**
     * The passed dialog is dismissed by this task in onPostExecute, and context is later cast to
     * Activity, so it must be one.
     */
    public GetComplaints(String base_url, Context context, int user_id, ProgressDialog dialog1, ListView complaints_list, TextView no_complain_textview) {
        this.base_url = base_url;
        this.context = context;
        this.user_id = user_id;
        this.dialog1 = dialog1;
        logInHelper = new LogInHelper(context);
        this.complaints_list = complaints_list;
        this.no_complain_text = no_complain_textview;
    }

    /**
     * Appends one ComplaintsData per element of complaints only when response is Success; a
     * missing response, complaints, complaint or reply key throws JSONException.
     */
    private String readResponse(String serverResponse) throws JSONException {
            /*parsing json*/
        JSONObject object = new JSONObject(serverResponse);
        String response = object.getString("response");
        // A refused answer, such as {"response":"Invalid User"}, carries no complaints.
        if (!response.trim().equals("Success")) {
            return response;
        }
        JSONArray complaints_array = object.getJSONArray("complaints");
        // Numbering counts down from the array size, so the first element gets the highest number:
        // with three complaints the labels read Comp # 3, Comp # 2, Comp # 1.
        int j = complaints_array.length();
        for (int t = 0; t < complaints_array.length(); t++) {
            JSONObject comp = complaints_array.getJSONObject(t);
            String complaint = comp.getString("complaint");
            String reply = comp.getString("reply");
            String comp_no = "<u>" + "Comp # " + j + "</u>";
            // org.json's getString turns a JSON null into the text null, so such a reply is shown
            // as empty; any other reply gets a Re: prefix.
            if (reply.equals("null")) {
                reply = "";
            } else {
                reply = "Re: " + reply;
            }
            data.add(new ComplaintsData(comp_no, "\t\t" + complaint, reply));
            j--;
        }
        return response;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("myTag", "This is my tomas");
        Log.v("myTag", "This is my oskar");
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String ResponseFromServer = null;
        InputStream inputStream;
        try {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
            } catch (JSONException e) {
                Log.e("MYAPP", "unexpected JSON exception", e);
            }
            String json = jsonObject.toString();
            String complete_url = base_url + "/get_complaints";
            // log the URL in chunks of 1000 characters
            int i = 0;
            // Runs length/1000 + 1 times: a 2500-character URL logs 0-1000, 1000-2000 and
            // 2000-2500, while a URL of exactly 1000 characters logs one full chunk and then an
            // empty one.
            while (i <= complete_url.length() / 1000) {
                Log.v("base url:", complete_url.substring(i * 1000, ((i + 1) * 1000 > complete_url.length()) ? complete_url.length() : (i + 1) * 1000));
                i++;
            }

            URL url = new URL(complete_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // Fixed-length mode needs the body size before anything is written; the bytes sent
            // afterwards must match this count.
            urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each line gets a trailing newline back, so the body ends with one extra newline,
            // which JSON parsing ignores.
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            // An empty body is treated like a network failure and yields null.
            if (buffer.length() == 0) {
                return null;
            }
            ResponseFromServer = buffer.toString();


        } catch (IOException e) {
            Log.e(LOG_TAG, "Error hai ", e);
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the connection is always
            // released.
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
            return readResponse(ResponseFromServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A malformed body or missing key yields null here, which onPostExecute reports as no data.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed before any branch so the dialog also closes on failure.
        dialog1.dismiss();
        if (result == null) {
            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.trim().equals("Success")) {

            // initializing and setting adapter for the list
            if (data.size() != 0) {
                adapter = new ComplaintsAdapter(context, data);
                complaints_list.setVisibility(View.VISIBLE);
                no_complain_text.setVisibility(View.GONE);
                complaints_list.setAdapter(adapter);
            } else {
                complaints_list.setVisibility(View.GONE);
                no_complain_text.setVisibility(View.VISIBLE);
            }

        } else {
            // Any answer other than Success clears the stored user, recreates its table, opens
            // LoginActivity and finishes the current screen; the toast then shows the server's
            // text.
            logInHelper.emptyUsers();
            logInHelper.createUserTable();
            Intent i = new Intent(context, LoginActivity.class);
            context.startActivity(i);
            ((Activity) context).finish();
            Toast.makeText(context, result.trim(), Toast.LENGTH_SHORT).show();

        }
    }
}
