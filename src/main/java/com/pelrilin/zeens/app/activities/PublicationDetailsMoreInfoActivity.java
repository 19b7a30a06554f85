package com.pelrilin.zeens.app.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.PublicationDetailsBaseActivity;

/**
 * Shows the publication's "more info" page (its moreInfo url) in a web view. It closes itself when
 * the publication or its page is missing.
 */
public class PublicationDetailsMoreInfoActivity extends PublicationDetailsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (publication == null || publication.getMoreInfo() == null) {
            finish();
            return;
        }

        // Same layout as BrowserActivity: a web view and a progress strip.
        setContentView(R.layout.activity_ads);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (publication.getTitle() != null) {
            setActionBarTitle(publication.getTitle().getName());
        }

        final View linearProgress = findViewById(R.id.browser_linear_progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links stay in this web view; the progress strip shows while a page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                linearProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                linearProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(publication.getMoreInfo());
    }
}
