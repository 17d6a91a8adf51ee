/*
 * Loads BASE_URL + "download_info" in a WebView and watches each page start. When a page under
 * BASE_URL + "download_info/done" begins, its name and school_id query parameters go into a
 * HashMap, which is passed as the "info" extra to SignInActivity, and this activity finishes. Any
 * other page start shows the progress bar until that page finishes.
 */
package com.prisaria.hwassassin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prisaria.hwassassin.model.Constants;

import java.util.HashMap;

/**
 * Shows the school's sign-in page and hands the name and school ID it ends with on to
 * SignInActivity.
 */
public class DownloadInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
        WebView webView = (WebView) findViewById(R.id.webView_download);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check runs when a page starts, so the done address is caught before its page
                // is shown.
                if (url.startsWith(Constants.BASE_URL + "download_info/done")) {
                    Uri uri = Uri.parse(url);
                    HashMap<String, String> info = new HashMap<String, String>();
                    // getQueryParameter returns null for a missing parameter, so either value in
                    // the map can be null.
                    info.put("name", uri.getQueryParameter("name"));
                    info.put("school_id", uri.getQueryParameter("school_id"));
                    Intent i = new Intent(DownloadInfoActivity.this, SignInActivity.class);
                    // HashMap is Serializable, so it travels as a Serializable extra that the
                    // receiver reads back by the key "info".
                    i.putExtra("info", info);
                    startActivity(i);
                    finish();
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.INVISIBLE);
            }
        });
        webView.loadUrl(Constants.BASE_URL + "download_info");
    }
}
