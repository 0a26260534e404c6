/*
 * Drives the change-password screen from a signed-in dashboard and checks both server outcomes. On
 * success it checks the JSON body posted, the success dialog and the emptied fields. On a
 * "Password Does Not Match" answer it checks the mismatch message while the screen and the typed
 * text stay. changePassword fills the three fields before pressing the button, so a test only has
 * to swap the server answer beforehand.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

public class ChangePasswordTest extends ServerCase {

    void changePassword() throws InterruptedException {
        signedIn();
        AppHost.click("change_password");
        ((TextView) AppHost.view("old_password")).setText("old");
        ((TextView) AppHost.view("new_password")).setText("new");
        ((TextView) AppHost.view("re_password")).setText("new2");
        AppHost.click("change_password_btn");
    }

    @Test
    public void changingThePasswordShowsSuccessAndClearsTheFields() throws Exception {
        changePassword();

        assertEquals("{\"user_id\":7,\"old_password\":\"old\",\"new_password\":\"new\",\"re_password\":\"new2\"}",
                request("/change_student_app_password").getBody().readUtf8());
        assertEquals("Success", shadowOf(dialog()).getTitle());
        assertEquals("Password Successfully Changed", shadowOf(dialog()).getMessage());
        assertEquals("", text("old_password") + text("new_password") + text("re_password"));
    }

    @Test
    public void aWrongOldPasswordSaysSoAndKeepsTheUserOnTheScreen() throws Exception {
        // This must be set before changePassword, because the dispatcher reads the answer only
        // when the request arrives.
        answers.put("/change_student_app_password", json("{'response':'Password Does Not Match'}"));
        changePassword();

        assertEquals("Old password does not match", shadowOf(dialog()).getMessage());
        assertTrue(AppHost.current() instanceof ChangePasswordActivity);
        // The old password is still in its field, so a refused change keeps what was typed.
        assertEquals("old", text("old_password"));
    }
}
