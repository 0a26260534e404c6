/*
 * Background task for the notifications screen. doInBackground sends a JSON body holding only
 * user_id to base_url + "/get_notifications" and reads the whole reply as text. It then hands the
 * reply to readResponse, which parses it and fills data. onPostExecute runs on the UI thread and
 * closes the caller's progress dialog. It then picks one of three outcomes from the returned
 * string: null, "Success", or any other text.
 */
package com.solnevik.jps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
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
 * Posts the user id to the notifications endpoint off the UI thread, then fills the list or, on any
 * non-"Success" response, clears the stored login and returns to the login screen.
 */
public class GetNotifications extends AsyncTask<String, Void, String> {

    public String base_url;
    Context context;
    int user_id = 0;
    ProgressDialog dialog1;
    /**
     * Written by readResponse on the background thread and read afterwards by onPostExecute; a
     * task runs only once, so it is filled at most once.
     */
    List<NotificationsData> data = new ArrayList<>();
    NotificationAdaptor adapter;
    private String LOG_TAG = NotificationActivity.class.getSimpleName();

    LogInHelper logInHelper;

    ListView notification_list;

    public GetNotifications(String base_url, Context context, int user_id, ProgressDialog dialog1, ListView notification_list) {
        this.base_url = base_url;
        this.context = context;
        this.user_id = user_id;
        this.dialog1 = dialog1;
        // Made up front with the same context, so the logout branch in onPostExecute can reset the
        // table.
        logInHelper = new LogInHelper(context);
        this.notification_list = notification_list;
    }

    /**
     * Returns the server's response text unchanged and parses entries only when it trims to
     * "Success". Example:
     * {"response":"Success","notifications":[{"title":"A","description":"B","date":"C"}]} adds one
     * NotificationsData(A, B, C). A missing key throws JSONException, which doInBackground turns
     * into null.
     */
    private String readResponse(String serverResponse) throws JSONException {
        JSONObject object = new JSONObject(serverResponse);
        String response = object.getString("response");
        if (!response.trim().equals("Success")) {
            return response;
        }
        JSONArray notifications = object.getJSONArray("notifications");
        for (int t = 0; t < notifications.length(); t++) {
            JSONObject n = notifications.getJSONObject(t);
            data.add(new NotificationsData(n.getString("title"), n.getString("description"), n.getString("date")));
        }
        return response;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String ResponseFromServer = null;
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
            } catch (JSONException e) {
                Log.e("MYAPP", "unexpected JSON exception", e);
            }
            String json = jsonObject.toString();
            URL url = new URL(base_url + "/get_notifications");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // The fixed length must be known before the body is streamed; it is the byte count in
            // the default charset, which on Android is UTF-8, the same as the writer below.
            urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            // An error status (400 or above) makes getInputStream throw IOException, so such
            // replies end in the catch below and yield null.
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with \n; the JSON parser ignores the added whitespace.
                buffer.append(line + "\n");
            }
            // An empty body gives null, which onPostExecute reports as "No Data Found".
            if (buffer.length() == 0) {
                return null;
            }
            ResponseFromServer = buffer.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error hai ", e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        try {
            return readResponse(ResponseFromServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed first so that every outcome below leaves no spinner on screen.
        dialog1.dismiss();
        if (result == null) {
            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.trim().equals("Success")) {
            adapter = new NotificationAdaptor(context, data);
            notification_list.setAdapter(adapter);
        } else {
            // Dropping and then recreating the table leaves user_table empty, so LoginActivity's
            // signed-in query finds no row and shows its form.
            logInHelper.emptyUsers();
            logInHelper.createUserTable();
            Intent i = new Intent(context, LoginActivity.class);
            context.startActivity(i);
            ((Activity) context).finish();
            Toast.makeText(context, result.trim(), Toast.LENGTH_SHORT).show();
        }
    }
}
