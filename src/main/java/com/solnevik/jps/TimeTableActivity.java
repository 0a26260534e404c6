/*
 * Shows a time-table page in a WebView by POSTing the stored user id to the server. The id comes
 * from the local SQLite database. The page stays hidden behind a progress bar until it finishes
 * loading.
 */
package com.solnevik.jps;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TimeTableActivity extends AppCompatActivity {
    Context context;
    WebView webView;
    ProgressBar progressBar;
    Integer user_id = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        this.context = this;

        SQLiteDatabase sqLiteDatabase = this.context.openOrCreateDatabase("jps_student_app", Context.MODE_PRIVATE, null);
        // Only the row with id 1 and login_check 1 is read. If there is no such row, user_id stays
        // 0 and the page is still requested with 0.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from user_table where id=1 AND login_check="+1, null);
        if(cursor.moveToNext()) {
            // Takes the value from column index 4 of the matched row.
            user_id = cursor.getInt(4);
        }
        cursor.close();
        sqLiteDatabase.close();


        progressBar=findViewById(R.id.time_table_bar);
        webView=findViewById(R.id.time_table);
        // Kept invisible until onPageFinished below, which hides the progress bar and reveals the
        // page in one step.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }
        });
        String url_send = getString(R.string.base_url)+"/view_time_table";
        String postData = null;
        try {
            // The body is form-encoded, so user_id 42 is sent as "user_id=42".
            postData = "user_id=" +  URLEncoder.encode(String.valueOf(user_id), "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.postUrl(url_send,postData.getBytes());



    }
}
