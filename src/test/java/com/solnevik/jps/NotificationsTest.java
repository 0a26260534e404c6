/*
 * Checks the notifications list built from /get_notifications and the adapter's title filter.
 * openNotifications signs in, taps the tile and returns the list view, from which the tests read
 * rows or the adapter.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class NotificationsTest extends ServerCase {

    ListView openNotifications() throws InterruptedException {
        signedIn();
        AppHost.click("notifications");
        return (ListView) AppHost.view("notification_list");
    }

    @Test
    public void notificationsListTitleDescriptionAndDate() throws Exception {
        ListView list = openNotifications();

        assertEquals("{\"user_id\":7}", request("/get_notifications").getBody().readUtf8());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the second notification from the answer, so rows keep the server's order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Winter Break Closed 2026-12-01",
                ((TextView) row.findViewById(R.id.notification_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.notification_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.notification_date)).getText());
    }

    @Test
    public void notificationsFilterByTitleAndAnEmptyFilterRestoresAll() throws Exception {
        NotificationAdaptor adapter = (NotificationAdaptor) openNotifications().getAdapter();

        // Lower-case "exam" matches "Final Exam Dates", so title matching ignores case.
        adapter.getFilter().filter("exam");
        AppHost.settle();
        assertEquals(1, adapter.getCount());
        assertEquals("Final Exam Dates", adapter.list.get(0).getNotification_title());
        // A null constraint, like an empty one, brings back both entries.
        adapter.getFilter().filter(null);
        AppHost.settle();
        assertEquals(2, adapter.getCount());
    }
}
