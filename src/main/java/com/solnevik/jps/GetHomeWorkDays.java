/*
 * Fetches a user's recent homework days and shows up to seven dates, each with a marker for
 * whether it has been seen. doInBackground posts the user id as JSON to base_url plus
 * /view_home_work_days and returns the raw body, since readResponse passes it through unchanged.
 * All JSON parsing happens in onPostExecute on the UI thread. There it reads the response and days
 * fields and fills the date and marker views by position. On any answer other than Success it
 * clears the stored login and returns to LoginActivity.
 */
package com.solnevik.jps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result is the full reply body, or null after a network failure or an empty body; the execute
 * params are never read.
 */
public class GetHomeWorkDays extends AsyncTask<String, Void, String> {

    public String base_url;
    Context context;
    int user_id = 0;
    ProgressDialog dialog1;
    JSONObject jsonObject;
    private String LOG_TAG = ComplaintsActivity.class.getSimpleName();

    LogInHelper logInHelper;

    /**
     * Date views for positions 0 to 6 of the days array, in that order.
     */
    TextView today_textview;
    TextView yesterday_textview;
    TextView third_textview;
    TextView fourth_textview;
    TextView fifth_textview;
    TextView sixth_textview;
    TextView seventh_textview;
    /**
     * Marker views paired one-to-one with the date views above; each becomes visible when its
     * day's seen_status is false.
     */
    TextView todaynew_textview;
    TextView yesterdaynew_textview;
    TextView thirdnew_textview;
    TextView fourthnew_textview;
    TextView fifthnew_textview;
    TextView sixthnew_textview;
    TextView seventhnew_textview;

    /**
     * Views must be passed in days-array order: today and todaynew take index 0, seventh and
     * seventhnew take index 6, so swapping arguments swaps which slot shows which day.
     */
    public GetHomeWorkDays(String base_url, Context context, int user_id,
                           ProgressDialog dialog, TextView today, TextView yesterday, TextView third,
                           TextView fourth, TextView fifth, TextView sixth, TextView seventh,TextView todaynew, TextView yesterdaynew,
                           TextView thirdnew, TextView fourthnew, TextView fifthnew, TextView sixthnew, TextView seventhnew) {
        this.base_url = base_url;
        this.context = context;
        this.user_id = user_id;
        this.dialog1 = dialog;
        logInHelper = new LogInHelper(context);
        this.today_textview = today;
        this.yesterday_textview = yesterday;
        this.third_textview = third;
        this.fourth_textview = fourth;
        this.fifth_textview = fifth;
        this.sixth_textview = sixth;
        this.seventh_textview = seventh;
        this.todaynew_textview = todaynew;
        this.yesterdaynew_textview = yesterdaynew;
        this.thirdnew_textview = thirdnew;
        this.fourthnew_textview = fourthnew;
        this.fifthnew_textview = fifthnew;
        this.sixthnew_textview = sixthnew;
        this.seventhnew_textview = seventhnew;
    }

    /**
     * Returns the body unchanged; parsing is left to onPostExecute, so doInBackground never
     * reaches its JSONException branch through this call.
     */
    private String readResponse(String serverResponse) throws JSONException {
        return serverResponse;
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
            String complete_url = base_url + "/view_home_work_days";
            // log the URL in chunks of 1000 characters
            int i = 0;
            // Logs one chunk per started 1000 characters, plus an empty chunk when the length is
            // an exact multiple of 1000.
            while (i <= complete_url.length() / 1000) {
                Log.v("base url:", complete_url.substring(i * 1000, ((i + 1) * 1000 > complete_url.length()) ? complete_url.length() : (i + 1) * 1000));
                i++;
            }

            URL url = new URL(complete_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // The declared length is taken from the same JSON string the writer then sends.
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
            // A missing stream or an empty body returns null, which onPostExecute reports as No
            // Data Found.
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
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
                    Log.d("ResponseFromServer:", "ResponseFromServer" + ResponseFromServer);
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        // ResponseFromServer is non-null here, because every path that leaves it null has already
        // returned.
        Log.d("myTag", ResponseFromServer);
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
        // date and seen_status are reused only for the first slot; the other slots read their flag
        // into their own local seen_status2.
        String date = "";
        boolean seen_status = false;
        String response = null;
        JSONArray days = null;
        // If the body is not JSON or lacks response, response stays null and the user sees No Data
        // Found.
        try {
            if (result != null) {
                JSONObject object = new JSONObject(result);
                response = object.getString("response");
                days = object.getJSONArray("days");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Dismissed after parsing but before any branch, so the dialog closes on every outcome.
        dialog1.dismiss();
        if (response == null) {
            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
            return;
        }
        if (response.trim().equals("Success")) {
            try {
                // show each day's date and mark the unseen ones
                Log.e("uto", String.valueOf(days));
                // Only indices 0 to 6 map to views; later entries are fetched but change nothing,
                // and with fewer than seven entries the remaining views keep their earlier text
                // and visibility. For example, days [{date: d1, seen_status: false}, {date: d2,
                // seen_status: true}] sets today to d1 with its marker shown and yesterday to d2
                // with its marker hidden.
                for (int j = 0; j < days.length(); j++) {
                    JSONObject jobj = days.getJSONObject(j);
                    if(j==0){
                        date = jobj.getString("date");
                        // getBoolean also accepts the strings true and false; a missing or other
                        // value throws and ends the loop at this index.
                        seen_status = jobj.getBoolean("seen_status");
                        today_textview.setText(date);
                        // INVISIBLE rather than GONE keeps the marker's space, so the row does not
                        // shift when a day is seen.
                        if(seen_status==false){
                            todaynew_textview.setVisibility(View.VISIBLE);
                        }else{
                            todaynew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==1){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        yesterday_textview.setText(date);
                        if(seen_status2==false){
                            yesterdaynew_textview.setVisibility(View.VISIBLE);
                        }else{
                            yesterdaynew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==2){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        third_textview.setText(date);
                        if(seen_status2==false){
                            thirdnew_textview.setVisibility(View.VISIBLE);
                        }else{
                            thirdnew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==3){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        fourth_textview.setText(date);
                        if(seen_status2==false){
                            fourthnew_textview.setVisibility(View.VISIBLE);
                        }else{
                            fourthnew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==4){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        fifth_textview.setText(date);
                        if(seen_status2==false){
                            fifthnew_textview.setVisibility(View.VISIBLE);
                        }else{
                            fifthnew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==5){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        sixth_textview.setText(date);
                        if(seen_status2==false){
                            sixthnew_textview.setVisibility(View.VISIBLE);
                        }else{
                            sixthnew_textview.setVisibility(View.INVISIBLE);
                        }
                    }else if(j==6){
                        date = jobj.getString("date");
                        Boolean seen_status2 = jobj.getBoolean("seen_status");
                        seventh_textview.setText(date);
                        if(seen_status2==false){
                            seventhnew_textview.setVisibility(View.VISIBLE);
                        }else{
                            seventhnew_textview.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            } catch (JSONException e) {
                // Slots filled before the failing entry keep their new values; the exception text
                // is shown in a toast.
                e.printStackTrace();
                Toast.makeText(context,String.valueOf(e),Toast.LENGTH_SHORT).show();
            }


        } else {
            // Any response other than Success clears the saved user, recreates the table, starts
            // LoginActivity and finishes the current screen; context must be an Activity for this
            // cast, and the toast then shows the server's text.
            logInHelper.emptyUsers();
            logInHelper.createUserTable();
            Intent i = new Intent(context, LoginActivity.class);
            context.startActivity(i);
            ((Activity) context).finish();
            Toast.makeText(context, response.trim(), Toast.LENGTH_SHORT).show();

        }
    }
}
