/*
 * Robolectric test whose single test method plays a user: it launches LoginActivity, prints the
 * screen, then applies each step and prints the screen again. Activity controllers sit on a stack
 * whose top is the activity in front. settle pushes newly started activities, runs started
 * services and drops finished activities, while click and screen both act on the top activity and
 * its shown dialogs. PostingWebView stands in for WebView.postUrl, so a page posted through a
 * WebView is fetched for real and can be printed.
 */
package com.solnevik.jps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part, which Android plays on a phone: starts the launcher activity, builds each service
 * and activity that the app starts, and idles the loopers until the app's background tasks are
 * done. Run by start.sh, which hands it the user's steps in -Dsteps, separated by "|":
 * type:VIEW_ID=TEXT, click:VIEW_ID (or the word on a shown dialog's button), or back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PostingWebView.class)
public class AppHost {

    /**
     * Used as a stack: push puts the newest activity on top and peek returns the one in front.
     */
    static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * How many toasts have already been printed, so screen reports each new toast only once. When
     * several toasts appear in one step, only the latest is printed.
     */
    static int toasts;

    @Test
    public void run() throws Exception {
        launch(LoginActivity.class);
        System.out.print(screen());
        // With no steps property the split yields one empty step, which matches nothing and is
        // skipped.
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (step.startsWith("type:")) {
                // Limit 2 splits only at the first =, so the typed text may itself contain one;
                // type:email=a=b sets the view email to a=b.
                String[] idText = step.substring(5).split("=", 2);
                ((TextView) view(idText[0])).setText(idText[1]);
            } else if (step.startsWith("click:")) {
                click(step.substring(6));
            } else if (step.equals("back")) {
                current().onBackPressed();
            } else {
                // An unknown step is skipped without settling or printing.
                continue;
            }
            settle();
            System.out.print("> " + step + "\n" + screen());
        }
    }

    static Activity launch(Class<? extends Activity> launcher) throws InterruptedException {
        activities.clear();
        // setup() takes the activity through create, start and resume and makes it visible.
        activities.push(Robolectric.buildActivity(launcher).setup());
        settle();
        return current();
    }

    static Activity current() {
        return activities.peek().get();
    }

    static View view(String id) {
        return current().findViewById(current().getResources().getIdentifier(id, "id", current().getPackageName()));
    }

    /** Clicks the view with this id, or else the shown dialog button with this word, then settles. */
    static void click(String idOrWord) throws InterruptedException {
        // getIdentifier returns 0 for an unknown name, and only then are the dialog buttons
        // searched.
        View v = current().getResources().getIdentifier(idOrWord, "id", current().getPackageName()) != 0
                ? view(idOrWord) : null;
        for (AlertDialog d : dialogs()) {
            // -3, -2 and -1 are AlertDialog's neutral, negative and positive button ids. Once a
            // button's text matches, v is set and no further button or dialog is tried.
            for (int b = -3; v == null && b < 0; b++) {
                Button button = d.getButton(b);
                v = button != null && button.getText().toString().equals(idOrWord) ? button : null;
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("No view or dialog button " + idOrWord + " on this screen");
        }
        v.performClick();
        settle();
    }

    /** Runs the app until nothing is left to do: the main looper idle, no task running, nothing started. */
    @SuppressWarnings("unchecked")
    static void settle() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after 8 quiet rounds in a row, or after 800 rounds at most. With the 25 ms sleep,
        // that is at least about 20 seconds of waiting.
        for (int quiet = 0, n = 0; quiet < 8 && n < 800; n++) {
            // Runs every piece of pending main-thread work, including the posted results of
            // finished AsyncTasks.
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = app.getNextStartedService();
            Intent started = app.getNextStartedActivity();
            if (service != null) {
                // Each started service is built, created and sent one start command with flags 0
                // and start id 1.
                Robolectric.buildService((Class<Service>) type(service), service).create().startCommand(0, 1);
            } else if (started != null) {
                // Handled only when no service was started in this round.
                activities.push(Robolectric.buildActivity((Class<Activity>) type(started), started).setup());
            }
            // A round counts as quiet only if it started nothing and the AsyncTask pool has no
            // running or queued task. Any other round resets the count to 0.
            quiet = service == null && started == null && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    ? quiet + 1 : 0;
            // A finishing activity is paused, stopped and destroyed inside the predicate and then
            // dropped; when the stack holds a single controller, nothing is dropped.
            activities.removeIf(c -> activities.size() > 1 && c.get().isFinishing() && c.pause().stop().destroy() != null);
            // The pause gives background threads and network calls time to progress between
            // rounds.
            Thread.sleep(25);
        }
    }

    /** The shown dialogs of the current activity: a finished activity's dialogs go with its window. */
    static Set<AlertDialog> dialogs() {
        Set<AlertDialog> shown = new LinkedHashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context context = d.getContext();
            // A dialog's context is normally a wrapper around the activity, so wrappers are peeled
            // off until an Activity, or a context that is not a wrapper, is reached.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Only showing AlertDialogs of the front activity are kept, so dialogs of activities
            // lower in the stack are left out.
            if (d.isShowing() && d instanceof AlertDialog && context == current()) {
                shown.add((AlertDialog) d);
            }
        }
        return shown;
    }

    static Class<?> type(Intent intent) {
        try {
            // A started intent names its target component, so the class is loaded by that name.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a person sees: the activity, each shown text and list row, a shown dialog, the latest toast. */
    static String screen() {
        StringBuilder sb = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        texts(current().getWindow().getDecorView(), sb);
        for (AlertDialog d : dialogs()) {
            sb.append("  dialog: ").append(shadowOf(d).getTitle()).append(" - ").append(shadowOf(d).getMessage());
            // Buttons print in positive, negative, neutral order, and hidden ones are skipped.
            for (int b = -1; b >= -3; b--) {
                Button button = d.getButton(b);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    sb.append(" [").append(button.getText()).append("]");
                }
            }
            sb.append('\n');
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth-first; a hidden view hides everything beneath it.
     */
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            // A transformation method is applied so that a password field prints masked, just as
            // it is shown.
            sb.append("  ").append(t.getTransformationMethod() == null ? t.getText()
                    : t.getTransformationMethod().getTransformation(t.getText(), t)).append('\n');
        } else if (v instanceof WebView && ((PostingWebView) Shadow.extract(v)).page != null) {
            // Closing tr and heading tags become line breaks, other tags become spaces, and runs
            // of spaces shrink to one. So <h1>Hi</h1><tr><td>A</td></tr> prints Hi and A on
            // separate lines.
            sb.append("  ").append(((PostingWebView) Shadow.extract(v)).page
                    .replaceAll("</(tr|h\\d)>", "\n  ").replaceAll("<[^>]*>", " ").replaceAll(" +", " ")).append('\n');
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            // (?s) lets the match span lines, so the whole style block goes, along with every tag
            // and newline.
            sb.append("  ").append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data
                    .replaceAll("(?s)<style>.*</style>|<[^>]*>|\n", "")).append('\n');
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row is built afresh and its lines are joined with " | ", so a complaint row
                // prints on one line.
                texts(adapter.getView(i, null, (ViewGroup) v), row);
                sb.append("  row:").append(row.toString().replaceAll("\\s*\n\\s*", " | ")).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Robolectric draws no web page and leaves WebView.postUrl empty: as a phone's WebView would,
     * this posts the data, keeps the page that comes back, and tells the page's client it has loaded.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @RealObject
        WebView webView;
        /**
         * Body of the last posted page, or the exception text when the post failed; null until
         * postUrl runs.
         */
        String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            try {
                // setDoOutput(true) makes HttpURLConnection send the request as a POST.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(postData);
                page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Keeping the error text as the page makes a failed post visible in the printed
                // screen.
                page = e.toString();
            }
            // Called right after the synchronous fetch, so the client hears the page has loaded
            // before postUrl returns.
            getWebViewClient().onPageFinished(webView, url);
        }
    }
}
