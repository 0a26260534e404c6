/*
 * Covers the failure paths that the server-backed screens share: no network, a server answer of
 * "Invalid User", and an answer the app cannot use. Connectivity is toggled through Robolectric's
 * ShadowConnectivityManager by swapping the active NetworkInfo between null and the original one.
 * Server request counts show that nothing is sent while offline. The table-driven tests put each
 * path's default answer back after each case, so later cases see the defaults from ServerCase.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

public class ConnectionAndSessionTest extends ServerCase {

    @Test
    public void withoutInternetEveryScreenAsksToRetryAndLoadsOnceOnline() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Keeps the real active network so it can be restored after it is set to null.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(null);
        signedIn();
        assertEquals("Internet Connectivity Error", shadowOf(dialog()).getTitle());
        AppHost.click("Retry");
        assertEquals("No Internet Retry Again", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server while offline, so the first Retry only shows a toast.
        assertEquals(0, server.getRequestCount());
        connectivity.setActiveNetworkInfo(online);
        AppHost.click("Retry");
        assertEquals("name", text("student_name"));

        String[][] screens = {{"student_profile", "/get_student_basic_data"}, {"billing_info", "/get_student_fee_data"},
                {"home_work", "/view_home_work_days"}, {"notifications", "/get_notifications"},
                {"complaints", "/get_complaints"}};
        for (String[] screen : screens) {
            connectivity.setActiveNetworkInfo(null);
            AppHost.click(screen[0]);
            // Counted after the offline tap, so exactly one request, the screen's load, must
            // follow the successful Retry.
            int requests = server.getRequestCount();
            assertEquals(screen[0], "Internet Connectivity Error", shadowOf(dialog()).getTitle());
            connectivity.setActiveNetworkInfo(online);
            AppHost.click("Retry");
            assertEquals(requests + 1, server.getRequestCount());
            assertNotNull(screen[0], request(screen[1]));
            // Closing the screen and settling returns to the dashboard, so the next tile can be
            // clicked.
            AppHost.current().finish();
            AppHost.settle();
        }
    }

    @Test
    public void aRefusedSessionClearsTheStoredUserAndOpensTheLoginScreen() throws Exception {
        // Each row holds the path whose answer is replaced, followed by the taps, in order, that
        // reach that request from the dashboard.
        String[][] cases = {{"/get_complaints", "complaints"}, {"/submit_complaint", "complaints", "submit_complaint"},
                {"/get_notifications", "notifications"}, {"/view_home_work_days", "home_work"},
                {"/view_home_work", "home_work", "today_card"},
                {"/change_student_app_password", "change_password", "change_password_btn"}};
        for (String[] c : cases) {
            // put returns the previous answer, which is kept to restore the default at the end of
            // the case.
            String answer = answers.put(c[0], json("{'response':'Invalid User'}"));
            signedIn();
            for (int i = 1; i < c.length; i++) {
                AppHost.click(c[i]);
            }

            assertTrue(c[0], AppHost.current() instanceof LoginActivity);
            assertEquals("Invalid User", ShadowToast.getTextOfLatestToast());
            // The stored user row is removed, not just marked as signed out.
            assertEquals(0, users().getCount());
            answers.put(c[0], answer);
        }
    }

    @Test
    public void anUnreadableAnswerSaysNoDataFoundClosesTheLoadingDialogAndKeepsTheUserSignedIn() throws Exception {
        // Serves both as a marker in the table and as the replacement for "registration_no":"1207"
        // in the default answer, which gives valid JSON with a blank registration number.
        String blankRegistration = "\"registration_no\":\"\"";
        // Columns are c[0] the path, c[1] the bad answer or the blank marker, and c[2] onward the
        // taps. The first row has no taps, because the dashboard's own basic-data load is what
        // fails.
        String[][] cases = {{"/get_student_basic_data", "not json"},
                {"/get_student_basic_data", blankRegistration, "student_profile"},
                {"/get_student_fee_data", blankRegistration, "billing_info"},
                {"/get_complaints", "not json", "complaints"}, {"/submit_complaint", "not json", "complaints", "submit_complaint"},
                {"/get_notifications", "not json", "notifications"}, {"/view_home_work_days", "not json", "home_work"},
                {"/view_home_work", "not json", "home_work", "today_card"},
                {"/change_student_app_password", "not json", "change_password", "change_password_btn"}};
        for (String[] c : cases) {
            String answer = answers.get(c[0]);
            answers.put(c[0], c[1].equals(blankRegistration) ? answer.replace("\"registration_no\":\"1207\"", c[1]) : c[1]);
            // Reset so the assertion below can only see a toast from this case.
            ShadowToast.reset();
            signedIn();
            for (int i = 2; i < c.length; i++) {
                AppHost.click(c[i]);
            }

            assertEquals(c[0], "No Data Found", ShadowToast.getTextOfLatestToast());
            // No dialog is left showing, which means the loading dialog was dismissed.
            assertTrue(c[0], AppHost.dialogs().isEmpty());
            assertEquals(1, users().getCount());
            answers.put(c[0], answer);
        }
    }
}
