/*
 * Signs in through the login form against the server's plain-text answer and checks what is
 * stored. signIn launches the login screen, fills the email and password, and taps the button. The
 * success test checks the encoded request, the dashboard and the stored row. The failure test
 * checks the toast and that nothing was stored.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerCase {

    void signIn(String password) throws InterruptedException {
        AppHost.launch(LoginActivity.class);
        ((TextView) AppHost.view("email")).setText("ayesha@jps.example");
        ((TextView) AppHost.view("password")).setText(password);
        AppHost.click("login_btn");
    }

    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        signIn("p@ss word");

        // Both values are URL-encoded in the query: "@" becomes %40 and the space becomes "+".
        assertEquals("/student_login_validation?email=ayesha%40jps.example&password=p%40ss+word",
                request("/student_login_validation").getPath());
        assertTrue(AppHost.current() instanceof MainActivity);
        Cursor user = users();
        assertTrue(user.moveToFirst());
        // The stored password is the one from the server's answer, "stored-pw", not the typed one.
        assertEquals("stored-pw", user.getString(1));
        assertEquals("ayesha@jps.example", user.getString(2));
        // The flag is 1, marking the user as signed in, and column 4 holds the id from the answer.
        assertEquals(1, user.getInt(3));
        assertEquals(7, user.getInt(4));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        // A plain-text failure answer is shown as a toast exactly as sent, and no row is stored.
        answers.put("/student_login_validation", "Invalid Email or Password");
        signIn("wrong");

        assertTrue(AppHost.current() instanceof LoginActivity);
        assertEquals("Invalid Email or Password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, users().getCount());
    }
}
