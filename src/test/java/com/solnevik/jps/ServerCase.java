/*
 * Base class for the screen tests. Before each test it fills answers with default replies and
 * starts a MockWebServer whose dispatcher returns the body stored for the request path, with any
 * query dropped. A test changes an answer by replacing its entry before triggering the request.
 * Helpers sign in through the local user database, wait for a given request, read view text, query
 * the user table and find the alert on show. The server is shut down after each test, so each test
 * starts from the defaults again.
 */
package com.solnevik.jps;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.widget.TextView;

import com.solnevik.jps.DBHelpers.LogInHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The school's server on base_url's port, answering each path from answers, and the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PostingWebView.class)
public abstract class ServerCase {

    /**
     * Application context used for system services, the user database and Robolectric's record of
     * started intents.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final MockWebServer server = new MockWebServer();
    /**
     * Keyed by path without its query string. Reads happen at request time, so later edits apply
     * to the next request.
     */
    final Map<String, String> answers = new HashMap<>();

    /**
     * Lets answers be written with single quotes inside Java strings. Every single quote is
     * replaced, so a value written this way cannot contain one.
     */
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Before
    public void startServer() throws Exception {
        // Turns off HTTP keep-alive for the platform's URL connections, so each request opens its
        // own connection.
        System.setProperty("http.keepAlive", "false");
        // Student 7 with registration "1207" and gender "0". Tests edit these values by string
        // replacement of the serialized answer.
        JSONObject student = new JSONObject().put("id", 7).put("currentstatus", 1).put("registration_no", "1207")
                .put("gender", "0");
        // Each remaining profile field holds its own key name as its value, so a screen is checked
        // by comparing a view's text with the key.
        for (String key : ("name class branch_name status registration_date joining_date dob school mother_mobileno "
                + "contact_no father_name cnic address office_address designation phone blood_group hand religion "
                + "nationality").split(" ")) {
            student.put(key, key);
        }
        answers.put("/get_student_basic_data", new JSONObject().put("response", "Success").put("version", "1.3")
                .put("student", student).toString());
        // The login answer is plain text, not JSON. Its "~"-separated parts are the status, the
        // password the app stores and the user id.
        answers.put("/student_login_validation", "Success~stored-pw~7");
        // Three fee months, newest first, one for each status the fee screen colours differently.
        answers.put("/get_student_fee_data", json("{'response':'Success','student':{'id':7,'currentstatus':1,"
                + "'registration_no':'1207','name':'Ayesha','class':'Class 5','branch_name':'Main','status':'Paid',"
                + "'monthly_fee':'4500','payable':'4500','gender':'0','fee_data':["
                + "{'fee_month':'Dec','total':'4500','paid_date':'','status':'Un-Paid'},"
                + "{'fee_month':'Nov','total':'4400','paid_date':'11-04','status':'Paid'},"
                + "{'fee_month':'Oct','total':'4300','paid_date':'10-04','status':'Waived'}]}}"));
        answers.put("/view_time_table", "<html><body>Monday: Maths</body></html>");
        answers.put("/view_home_work_days", json("{'response':'Success','days':[{'date':'d0','seen_status':false},"
                + "{'date':'d1','seen_status':true},{'date':'d2','seen_status':false},{'date':'d3','seen_status':true},"
                + "{'date':'d4','seen_status':false},{'date':'d5','seen_status':true},{'date':'d6','seen_status':false}]}"));
        answers.put("/view_home_work", json("{'response':'Success','homework_block':0,'home_work':["
                + "{'subject_name':'Maths','home_work':'<b>Sums</b>'},{'subject_name':'English','home_work':'Poem'}]}"));
        answers.put("/get_notifications", json("{'response':'Success','notifications':["
                + "{'title':'Final Exam Dates','description':'On the board','date':'2026-11-20'},"
                + "{'title':'Winter Break','description':'Closed','date':'2026-12-01'}]}"));
        // The first complaint has a null reply, which shows as an empty reply in its row.
        answers.put("/get_complaints", json("{'response':'Success','complaints':[{'complaint':'Canteen','reply':null},"
                + "{'complaint':'Bus late','reply':'Spoken to driver'},{'complaint':'Fan','reply':'Fixed'}]}"));
        answers.put("/submit_complaint", json("{'response':'Success'}"));
        answers.put("/change_student_app_password", json("{'response':'Success'}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Stripping the query lets GET requests with parameters match the same entry.
                return new MockResponse().setBody(answers.get(request.getPath().replaceAll("\\?.*", "")));
            }
        });
        // Fixed port, so the app's requests reach this server.
        server.start(8080);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Stores student 7 as signed in, the way sign-in does, and starts the app at its launcher. */
    void signedIn() throws InterruptedException {
        LogInHelper logInHelper = new LogInHelper(app);
        // Clearing before inserting keeps a single stored user even when one test signs in several
        // times, as the table-driven tests do.
        logInHelper.emptyUsers();
        logInHelper.createUserTable();
        // The true flag marks the user as signed in, which sends the launch past the login form to
        // the dashboard.
        logInHelper.insertUserData("ayesha@jps.example", "stored-pw", true, 7);
        AppHost.launch(LoginActivity.class);
    }

    /** The next request to this path, skipping others; null when none came. */
    RecordedRequest request(String path) throws InterruptedException {
        // Each wait gives up after one second. Requests to other paths are taken and dropped, so a
        // later call cannot see them.
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().replaceAll("\\?.*", "").equals(path)) {
                return r;
            }
        }
        return null;
    }

    String text(String id) {
        return ((TextView) AppHost.view(id)).getText().toString();
    }

    Cursor users() {
        // Tests read columns by index: 1 is the stored password, 2 the email, 3 the signed-in flag
        // and 4 the user id.
        return app.openOrCreateDatabase("jps_student_app", 0, null).rawQuery("select * from user_table", null);
    }

    /** The current screen's shown dialog other than a progress dialog, or null. */
    static AlertDialog dialog() {
        for (AlertDialog d : AppHost.dialogs()) {
            // ProgressDialog extends AlertDialog, so loading dialogs are skipped to reach the
            // message dialog.
            if (!(d instanceof ProgressDialog)) {
                return d;
            }
        }
        return null;
    }
}
