/*
 * In-app browser that opens the URL passed in the Intent in a JavaScript-enabled WebView and keeps
 * every followed link inside it. A progress strip, with its spinner tinted in the stored tint
 * color, shows from the start of each page load until that page finishes. It reuses the ads
 * layout, narrows and tints the container on tablets, and hides the action bar on resume.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.utils.AppConfig;

public class BrowserActivity extends BaseActionBarActivity {
    private WebView webView;

    private LinearLayout linearProgress;

    @Override

    public void updateTintColor() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webView = (WebView) this.findViewById(R.id.webView);
        linearProgress = (LinearLayout) findViewById(R.id.browser_linear_progressBar);
        ProgressBar prograssBar = (ProgressBar) findViewById(R.id.browser_progressBar);
        SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        int tintColor = sharedPref.getInt("tintColorValue",
                getResources().getColor(R.color.ab_background_color_pelrilin));
        // SRC_ATOP recolors the spinner's drawn pixels with the tint while keeping its shape and
        // transparency.
        prograssBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        // Hidden until the first onPageStarted callback.
        linearProgress.setVisibility(View.GONE);
        String url = getIntent().getStringExtra(
                getString(R.string.activity_browser_url_webview));
        webView.setWebViewClient(new WebViewClient() {

            // Loads the requested URL in the same view and returns true, so navigation never
            // leaves this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                linearProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);

            }

            // Shows the strip at the start of each page load, including links routed through
            // shouldOverrideUrlLoading; onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                linearProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Scripts are enabled before the first loadUrl so they run on the initial page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);

        this.updateContainerLayout();
    }

    /**
     * On tablets only, fits the container to the adapted screen width and fills the parent with
     * the tint color from the config preferences.
     */
    private void updateContainerLayout() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)rl.getLayoutParams();
            relativeParams.width = AppConfig.screenAdapterWidth(this);
            rl.setLayoutParams(relativeParams);

            RelativeLayout parentlayout = (RelativeLayout)this.findViewById(R.id.containerParentLayout);

            int tintColor = this.getSharedPreferences( "config",  0 ).getInt("tintColorValue",  this.getResources().getColor(R.color.ab_background_color_pelrilin) );
            parentlayout.setBackgroundColor(tintColor);
        }
    }

    /**
     * Hides the support action bar on every resume, when it exists.
     */
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
