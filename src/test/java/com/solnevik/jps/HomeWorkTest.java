/*
 * Covers homework in four parts: the days screen showing seven dates with unseen ones marked, the
 * per-day screen listing subjects with their HTML in a WebView, the day screen closing on an empty
 * or blocked day, and the adapter's subject filter. The days request and the day request both post
 * the user id as JSON. The day request also sends the date that the card passes as an intent
 * extra.
 */
package com.solnevik.jps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeWorkTest extends ServerCase {

    @Test
    public void homeWorkDaysShowSevenDatesMarkingTheUnseenAndACardOpensItsDay() throws Exception {
        signedIn();
        AppHost.click("home_work");

        assertEquals("{\"user_id\":7}", request("/view_home_work_days").getBody().readUtf8());
        String[] days = {"today", "yesterday", "third", "fourth", "fifth", "sixth", "seventh"};
        for (int i = 0; i < days.length; i++) {
            // The default answer lists dates d0 to d6 in card order, with today first.
            assertEquals("d" + i, text(days[i] + "_text"));
            // Even indexes have seen_status false, so they show the new marker. Seen days are
            // INVISIBLE, keeping their space, rather than GONE.
            assertEquals(days[i], i % 2 == 0 ? View.VISIBLE : View.INVISIBLE, AppHost.view(days[i] + "_new").getVisibility());
        }
        AppHost.view("third_card").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeWorkActivity.class.getName(), opened.getComponent().getClassName());
        // third_card passes the third date, d2, as the "date" extra.
        assertEquals("d2", opened.getStringExtra("date"));
    }

    @Test
    public void homeWorkOfADayShowsEachSubjectWithItsHtmlAfterTheStyle() throws Exception {
        signedIn();
        AppHost.click("home_work");
        AppHost.click("today_card");

        assertEquals("{\"user_id\":7,\"date\":\"d0\"}", request("/view_home_work").getBody().readUtf8());
        ListView list = (ListView) AppHost.view("home_work_list");
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Maths", ((android.widget.TextView) row.findViewById(R.id.subject_name)).getText().toString());
        // Reads the data handed to loadDataWithBaseURL, which the shadow records.
        String html = shadowOf((WebView) row.findViewById(R.id.web_home)).getLastLoadDataWithBaseURL().data;
        // The page is a style block, then a newline, then the subject's HTML exactly as the server
        // sent it.
        assertTrue(html, html.startsWith("<style>") && html.endsWith("</style>\n<b>Sums</b>"));
    }

    @Test
    public void anEmptyDayAndABlockedAnswerCloseTheScreenWithTheirMessage() throws Exception {
        String[][] cases = {{"{'response':'Success','homework_block':0,'home_work':[]}", "No Home Work"},
                {"{'response':'Success','homework_block':1,'home_work':[]}", "Pay your dues first to access homework"}};
        for (String[] c : cases) {
            answers.put("/view_home_work", json(c[0]));
            signedIn();
            AppHost.click("home_work");
            AppHost.click("today_card");

            // The day screen has closed, leaving the days screen current.
            assertTrue(AppHost.current() instanceof HomeWorkDaysActivity);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeWorkFiltersBySubjectAndAnEmptyFilterRestoresAll() throws Exception {
        signedIn();
        AppHost.click("home_work");
        AppHost.click("today_card");
        HomeWorkAdapter adapter = (HomeWorkAdapter) ((ListView) AppHost.view("home_work_list")).getAdapter();

        // " ENG" matches only English, so matching ignores case and the leading space.
        adapter.getFilter().filter(" ENG");
        // The filter publishes its results through the main looper, so settle lets it finish
        // before counting.
        AppHost.settle();
        assertEquals(1, adapter.getCount());
        assertEquals("English", adapter.list.get(0).getSubject_name());
        // An empty constraint brings back both subjects.
        adapter.getFilter().filter("");
        AppHost.settle();
        assertEquals(2, adapter.getCount());
    }
}
