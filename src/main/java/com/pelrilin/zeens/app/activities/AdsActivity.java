/*
 * Full-screen interstitial that shows a campaign page in a WebView for four seconds and then
 * closes itself. onCreate reads the URL, campaign id and title and publication ids from the
 * launching Intent, and sends a display event to the shared analytics Tracker. When both ids are
 * positive, any touch on the page opens that publication's detail screen and sends a click event.
 * On tablets the container is narrowed and its backdrop tinted with the stored tint color, and the
 * action bar is hidden on every resume.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.utils.AppConfig;

public class AdsActivity extends BaseActionBarActivity {

    private WebView webView;
    /**
     * Application-wide tracker, fetched in onCreate before any event is sent.
     */
    Tracker mTracker;
    /**
     * Progress strip from the layout; it is hidden at once and never shown again in this activity.
     */
    private LinearLayout linearProgress;

    @Override
    public void updateTintColor() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        webView = (WebView) this.findViewById(R.id.webView);

        if (getResources().getBoolean(R.bool.portrait_only)) {
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        linearProgress = (LinearLayout)findViewById(R.id.browser_linear_progressBar);
        linearProgress.setVisibility(View.GONE);
        String url = getIntent().getStringExtra(getString(R.string.activity_ads_url_webview));
        final String extraIntentCampingId = getIntent().getStringExtra(getString(R.string.activity_ads_campind_id));
        // getLongExtra falls back to 0 when an id is absent, and a 0 here turns off tap-through
        // because both ids must be above 0.
        final Long extraIntentPIAds = getIntent().getLongExtra(getString(R.string.fragment_publications_publicationId), 0);
        final Long extraIntentTIAds = getIntent().getLongExtra(getString(R.string.fragment_publications_titleId), 0);

        // Obtain the shared Tracker instance.
        mTracker = ((ZeensApplication) getApplication()).getDefaultTracker();

        // JavaScript is switched on before loadUrl so the campaign page's scripts run on its first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // The display event is sent only for a non-empty URL; concatenating with an empty string
        // means a missing campaign id is logged as the text null.
        if (url.length() > 0) {
            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Campaign/Press Offer")
                    .setLabel("" + extraIntentCampingId)
                    .setAction("Display")
                    .build());
        }


        if (extraIntentTIAds > 0 && extraIntentPIAds > 0) {
            // With a WebViewClient set, links followed inside the page load in this WebView
            // instead of being handed to an external browser.
            webView.setWebViewClient(new WebViewClient());

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            // Every ACTION_DOWN starts the detail screen with the title id, the
                            // publication id and a flag marking the launch as coming from a
                            // campaign, using the context held by ContextManager.
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.activity_publication_detail_base_title_id), extraIntentTIAds);
                            intent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), extraIntentPIAds);
                            intent.putExtra("IsStartedFromCampinsAds", true);
                            intent.setClass(ContextManager.getInstance().getContext(), PublicationDetailsActivity.class);
                            startActivity(intent);

                            /* Build and send an Event Interstitiel */
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("click sur interstitiel")
                                    .setLabel("" + extraIntentCampingId)
                                    .setAction("Touch")
                                    .build());
                            break;

                        case MotionEvent.ACTION_UP:
                            break;
                    }

                    // Returning true consumes every touch, so the web page itself receives no taps
                    // or scrolls while tap-through is active.
                    return true;
                }
            });
        }
        Handler handler = new Handler();

        // The delayed finish is scheduled unconditionally, so the interstitial closes after 4000
        // ms even if the user has already tapped through.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        /*
         *  Détermine la durée d'affichage de la campagne publicitaire sur la boutique à 4 secondes
         */
        }, 4000);
        this.updateContainerLayout();
    }

    /**
     * On tablets, sets containerLayout to the width from AppConfig.screenAdapterWidth and paints
     * the parent with the tintColorValue saved in the config preferences, falling back to the
     * default action bar color; on phones the layout stays as inflated.
     */
    private void updateContainerLayout() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            relativeParams.width = AppConfig.screenAdapterWidth(this);
            rl.setLayoutParams(relativeParams);

            RelativeLayout parentlayout = (RelativeLayout) this.findViewById(R.id.containerParentLayout);

            int tintColor = this.getSharedPreferences("config", 0).getInt("tintColorValue", this.getResources().getColor(R.color.ab_background_color_pelrilin));
            parentlayout.setBackgroundColor(tintColor);
        }
    }

    /**
     * Hides the support action bar each time the screen resumes, when one exists.
     */
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }

}
