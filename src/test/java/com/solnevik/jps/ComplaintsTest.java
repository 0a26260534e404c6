/*
 * Checks the complaints screen against the shared server answers: the list built from
 * /get_complaints, the empty-state text, and submitting a new complaint. row reads one adapter
 * row's number, complaint and reply views into a "|"-joined string, so a whole row compares in one
 * assertion. Each test signs in first and opens the screen through the dashboard tile.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ComplaintsTest extends ServerCase {

    String row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row, so the read does not
        // depend on the list having been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.comp_no)).getText() + "|"
                + ((TextView) row.findViewById(R.id.complaint)).getText() + "|"
                + ((TextView) row.findViewById(R.id.reply)).getText();
    }

    @Test
    public void complaintsAreNumberedDownwardWithTheirReplies() throws Exception {
        signedIn();
        AppHost.click("complaints");

        assertEquals("{\"user_id\":7}", request("/get_complaints").getBody().readUtf8());
        ListView list = (ListView) AppHost.view("complaints_list");
        assertEquals(3, list.getAdapter().getCount());
        // Three complaints come back, and the first row is numbered 3 and the second 2, so
        // numbering counts down from the list size. The first complaint's null reply shows as
        // empty text.
        assertEquals("Comp # 3|\t\tCanteen|", row(list, 0));
        assertEquals("Comp # 2|\t\tBus late|Re: Spoken to driver", row(list, 1));
        assertEquals(View.GONE, AppHost.view("no_complaints_text").getVisibility());
    }

    @Test
    public void noComplaintsShowTheNoComplaintsText() throws Exception {
        answers.put("/get_complaints", json("{'response':'Success','complaints':[]}"));
        signedIn();
        AppHost.click("complaints");

        assertEquals(View.VISIBLE, AppHost.view("no_complaints_text").getVisibility());
        assertEquals(View.GONE, AppHost.view("complaints_list").getVisibility());
    }

    @Test
    public void submittingAComplaintSendsItClearsTheFieldAndReloadsTheList() throws Exception {
        signedIn();
        AppHost.click("complaints");
        // Takes the initial load's request, so the later request("/get_complaints") check finds
        // the reload after submitting rather than the first load.
        request("/get_complaints");
        ((TextView) AppHost.view("complaint_text")).setText("Fan is broken");
        AppHost.click("submit_complaint");

        assertEquals("{\"user_id\":7,\"complaint\":\"Fan is broken\"}", request("/submit_complaint").getBody().readUtf8());
        assertEquals("{\"user_id\":7}", request("/get_complaints").getBody().readUtf8());
        // The field is cleared after a successful submit, and the toast confirms it.
        assertEquals("", text("complaint_text"));
        assertEquals("Complaint Successfully Submitted", ShadowToast.getTextOfLatestToast());
    }
}
