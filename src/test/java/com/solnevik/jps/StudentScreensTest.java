/*
 * Checks the profile, fee and time-table screens opened from the dashboard. The profile test pairs
 * each view id with the answer key whose value, equal to the key's own name, the view should show.
 * The fee tests compare the texts and text colours of the summary and three month rows, including
 * the case where fewer months come back. The time-table test checks the form-encoded post and that
 * the page replaces the progress bar.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StudentScreensTest extends ServerCase {

    @Test
    public void profileShowsEveryField() throws Exception {
        signedIn();
        AppHost.click("student_profile");

        // views and keys are parallel arrays: keys[i] is the text expected in views[i].
        String[] views = {"student_name", "class_name", "branch_name", "student_status", "registration_date_value",
                "joining_date_value", "school_value", "father_name_value", "father_cnic_value", "address_value",
                "father_office_value", "father_designation_value", "residence_no_value", "father_no_value",
                "mother_no_value", "dob_value", "blood_group_value", "hand_value", "religion_value", "nationality_value"};
        String[] keys = {"name", "class", "branch_name", "status", "registration_date", "joining_date", "school",
                "father_name", "cnic", "address", "office_address", "designation", "contact_no", "phone",
                "mother_mobileno", "dob", "blood_group", "hand", "religion", "nationality"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(views[i], keys[i], text(views[i]));
        }
        // The registration number is the one field with a real value, "1207", so it is checked
        // apart from the loop.
        assertEquals("1207", text("registration_no_value"));
    }

    int colour(String id) {
        return ((TextView) AppHost.view(id)).getCurrentTextColor();
    }

    @Test
    public void feesShowTheSummaryAndThreeMonthsInTheirColours() throws Exception {
        signedIn();
        AppHost.click("billing_info");

        assertEquals("/get_student_fee_data?id=7", request("/get_student_fee_data").getPath());
        assertEquals("Paid", text("student_status"));
        // A summary status of "Paid" shows in green, #188038.
        assertEquals(Color.parseColor("#188038"), colour("student_status"));
        assertEquals("4500", text("fee_value"));
        assertEquals("4500", text("payable_value"));
        // Dec has an empty paid date, which leaves two spaces between 4500 and Un-Paid in the
        // joined string.
        assertEquals("Dec 4500  Un-Paid", text("first_month_text") + " " + text("first_month_value") + " "
                + text("first_month_paid_date") + " " + text("first_month_status"));
        assertEquals("Nov 4400 11-04 Paid", text("second_month_text") + " " + text("second_month_value") + " "
                + text("second_month_paid_date") + " " + text("second_month_status"));
        assertEquals("Oct 4300 10-04 Waived", text("third_month_text") + " " + text("third_month_value") + " "
                + text("third_month_paid_date") + " " + text("third_month_status"));
        // Un-Paid months are red, Paid months green, and Waived stays black.
        assertEquals(Color.parseColor("#C32639"), colour("first_month_status"));
        assertEquals(Color.parseColor("#188038"), colour("second_month_status"));
        assertEquals(Color.BLACK, colour("third_month_status"));
    }

    @Test
    public void fewerThanThreeMonthsLeaveADashAndBlanks() throws Exception {
        // The first replace changes only the student's status, because Nov's "Paid" is followed by
        // "}" rather than ",". The greedy regex then removes everything from Nov's entry up to the
        // last "]", leaving only Dec in fee_data.
        answers.put("/get_student_fee_data", answers.get("/get_student_fee_data").replace("\"status\":\"Paid\",",
                "\"status\":\"Un-Paid\",").replaceAll(",\\{\"fee_month\":\"Nov.*]", "]"));
        signedIn();
        AppHost.click("billing_info");

        // An Un-Paid summary shows in #E08E0B, a different colour from the red used for an Un-Paid
        // month.
        assertEquals(Color.parseColor("#E08E0B"), colour("student_status"));
        assertEquals("Dec", text("first_month_text"));
        for (String month : new String[] {"second", "third"}) {
            // A missing month shows "-" as its amount, empty text elsewhere and a black status.
            assertEquals("-", text(month + "_month_value"));
            assertEquals("", text(month + "_month_text") + text(month + "_month_paid_date") + text(month + "_month_status"));
            assertEquals(Color.BLACK, colour(month + "_month_status"));
        }
    }

    @Test
    public void timeTablePostsTheUserIdAndShowsThePage() throws Exception {
        signedIn();
        AppHost.click("time_table");

        // The time table is posted form-encoded as "user_id=7", unlike the JSON bodies the other
        // screens send.
        assertEquals("user_id=7", request("/view_time_table").getBody().readUtf8());
        assertEquals(View.VISIBLE, AppHost.view("time_table").getVisibility());
        // The progress bar is gone once the page has loaded.
        assertEquals(View.GONE, AppHost.view("time_table_bar").getVisibility());
    }
}
