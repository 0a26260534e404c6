/*
 * Checks the dashboard that appears when the login screen is launched with a stored signed-in
 * user. It covers the basic-data request carrying the id and instance token, and the name, class
 * and photo filled from the answer. It also covers the update dialog when the server's version
 * differs, each tile's target screen, and signing out. Tiles are checked through Robolectric's
 * record of started intents rather than by opening each screen.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class DashboardTest extends ServerCase {

    @Test
    public void signedInStudentSkipsLoginAndSeesTheDashboardWhoseTilesOpenTheirScreens() throws Exception {
        signedIn();

        assertTrue(AppHost.current() instanceof MainActivity);
        // The query carries the stored user id 7 and the token from
        // FirebaseInstanceId.getInstance().
        assertEquals("/get_student_basic_data?id=7&gcm_id=" + FirebaseInstanceId.getInstance().getToken(),
                request("/get_student_basic_data").getPath());
        assertEquals("name", text("student_name"));
        assertEquals("class", text("student_class"));
        // Gender "0" in the default answer selects the female picture.
        assertEquals(R.drawable.female_student,
                shadowOf(((ImageView) AppHost.view("imageview_profile")).getDrawable()).getCreatedFromResId());
        // With the default version "1.3", no alert is shown.
        assertNull(dialog());
        Class<?>[] screens = {StudentProfileActivity.class, BillingInfoActivity.class, TimeTableActivity.class,
                HomeWorkDaysActivity.class, NotificationActivity.class, ComplaintsActivity.class,
                ChangePasswordActivity.class};
        String[] tiles = {"student_profile", "billing_info", "time_table", "home_work", "notifications", "complaints",
                "change_password"};
        for (int i = 0; i < tiles.length; i++) {
            AppHost.view(tiles[i]).performClick();
            // getNextStartedActivity removes one intent per call, so each click is checked against
            // its own launch only.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anotherServerVersionShowsTheUpdateDialogAndAMaleStudentTheDefaultPhoto() throws Exception {
        answers.put("/get_student_basic_data", answers.get("/get_student_basic_data")
                .replace("\"1.3\"", "\"1.4\"").replace("\"gender\":\"0\"", "\"gender\":\"1\""));
        signedIn();

        assertEquals("JPS App got Update", shadowOf(dialog()).getTitle());
        assertEquals(1, AppHost.dialogs().size());
        assertEquals(R.drawable.student_profile,
                shadowOf(((ImageView) AppHost.view("imageview_profile")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signingOutClearsTheLoginCheckAndOpensTheLoginScreen() throws Exception {
        signedIn();
        AppHost.click("logout_btn");
        AppHost.click("Yes");

        assertTrue(AppHost.current() instanceof LoginActivity);
        Cursor user = users();
        assertTrue(user.moveToFirst());
        // Column 3 is the signed-in flag. Signing out keeps the row and sets the flag to 0, unlike
        // an Invalid User answer, which deletes the row.
        assertEquals(0, user.getInt(3));
    }
}
