/*
 * Checks a student's login with the server and, on success, replaces the locally stored user with
 * the one the server returns, then broadcasts the outcome. onHandleIntent copies the email and
 * password extras into fields and starts LogInAPI. The background step of LogInAPI sends them as a
 * GET query and stores the raw reply in the shared responseMap. onPostExecute splits that reply on
 * "~", rewrites the user table through LogInHelper when the first part is "Success", and
 * broadcasts the first part. base_url and context are set in onCreate, so they exist before any
 * intent is handled.
 */
package com.solnevik.jps;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solnevik.jps.DBHelpers.LogInHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class LogInValidation extends IntentService {

    public String base_url;

    /**
     * Shared by every LogInAPI run; readResponse overwrites its single "response" entry each time.
     */
    HashMap<String, String> responseMap = new HashMap<>();
    LogInHelper logInHelper = new LogInHelper(this);

    public String email, password;

    Context context;

    /**
     * The same intent is used for every broadcast: onHandleIntent sets its action and
     * onPostExecute adds the "response" extra before sending it.
     */
    Intent broadcastIntent = new Intent();

    public LogInValidation() {
        super("LogIn Validation");
    }

    public LogInValidation(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        base_url = getString(R.string.base_url);
        context = this;
    }

    public void start_login_service() {
        new LogInAPI().execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        broadcastIntent.setAction("com.jps.intentservice");
        // A missing extra yields null here, which String.valueOf later turns into the text "null"
        // in the query.
        String email = (String) intent.getExtras().get("email");
        String password = (String) intent.getExtras().get("password");
        this.email = email;
        this.password = password;
        start_login_service();
    }

    public class LogInAPI extends AsyncTask<String,Void,HashMap<String,String>> {

        private String LOG_TAG = MainActivity.class.getSimpleName();

        private HashMap<String, String> readResponse(String Response) throws JSONException {
            responseMap.put("response", Response);
            return responseMap;
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String ResponseFromServer = null;

            Log.d("myTag", "This is my robin");
            Log.v("myTag", "This is my casey");

            try {
                // Both values are URL-encoded as UTF-8, so an email such as "a+b@x" is sent as
                // "a%2Bb%40x". The encoded URL is used only to connect, while loggedUrl is what
                // gets logged.
                String loginUrl = base_url + "/student_login_validation?email="
                        + URLEncoder.encode(String.valueOf(email), "UTF-8")
                        + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
                // The password is left out of the logged URL.
                String loggedUrl = base_url + "/student_login_validation?email=" + email;

                Log.v("myTag", loggedUrl);

                URL url = new URL(loginUrl);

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
                // Each line is re-joined with "\n", so the stored reply always ends in a newline,
                // as in "Success~Name~42\n".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {

                    // Stream was empty.  No point in parsing.
                    return null;
                }
                ResponseFromServer = buffer.toString();
                Log.v(LOG_TAG, "Response from Server" + loggedUrl);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error hai ", e);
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
            // This line is reached only with a non-null reply, because every path that leaves
            // ResponseFromServer null has already returned null.
            Log.d("myTag", ResponseFromServer);
            try {
                return readResponse(ResponseFromServer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String,String> mapdata) {
            super.onPostExecute(mapdata);
            if (mapdata != null) {
                // For "Success~Name~42\n" the parts are "Success", "Name" and "42\n". A reply
                // without "~" gives one part that keeps its trailing newline.
                String[] strings = mapdata.get("response").split("~");

                // Opening and closing the database first makes sure the file exists before the
                // helper empties and recreates the user table. The trim turns "42\n" into 42,
                // while a Success reply with fewer than three parts or a non-numeric id throws
                // here.
                if (strings[0].trim().equals("Success")){
                    context.openOrCreateDatabase("jps_student_app",MODE_PRIVATE,null).close();
                    logInHelper.emptyUsers();
                    logInHelper.createUserTable();
                    int student_id = Integer.parseInt(strings[2].trim());
                    logInHelper.insertUserData(email,strings[1],true, student_id);
                }

                // The untrimmed first part is broadcast, so receivers see exactly "Success" only
                // when a "~" follows it in the reply.
                broadcastIntent.putExtra("response",strings[0]);
                sendBroadcast(broadcastIntent);

            }
            else{
                // Shown when the request threw, returned no stream, or produced an empty body.
                Toast.makeText(getApplicationContext(),"No Data",Toast.LENGTH_SHORT).show();
            }

        }
    }

}
