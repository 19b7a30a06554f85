/*
 * Shows the launch screen: it paints the saved tint, prints the app version, asks for storage
 * write access, then either opens the welcome screen for a result or starts a data chain. The
 * chain reloads discovery and promoted publications, fetches the current ad campaign, and opens
 * the ads screen with publication or title ids read from the campaign's redirect URL. Two static
 * flags record whether the logo animation and the web-service chain are done. wsFinished and
 * animFinished set these flags and close the splash. onResume starts the logo two seconds after
 * each resume.
 */
package com.pelrilin.zeens.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.data.model.AdsCampaign;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.services.GetAdsCampaignBlock;
import com.pelrilin.zeens.listeners.blocks.services.GetDiscoveryPromotedSuggestedPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.AdsService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.ui.LogoView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SplashActivity extends BaseActionBarActivity {

    private static final float SCALE_IMAGE_VALUE = 1.1f;
    private static final int ANIMATION_DURATION = 400;

    /**
     * Static, so these flags are shared by every instance in the process and keep their values
     * after the activity is destroyed. animFinished sets ANIMATION_FINISHED and animStarted clears
     * it; wsFinished sets WS_FINISHED.
     */
    private static boolean ANIMATION_FINISHED = false;
    private static boolean WS_FINISHED = false;
    ImageView launchImage;
    RelativeLayout splashLayout;
    LogoView logoLuncher;
    /**
     * Request code sent with the storage permission request and matched by the 200 check in
     * onRequestPermissionsResult.
     */
    int permsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonCode.backupDatabase();

        setContentView(R.layout.activity_splash);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be set before these lookups, or findViewById finds nothing.
        launchImage = (ImageView) findViewById(R.id.launch_imageView);
        splashLayout = (RelativeLayout) findViewById(R.id.splashLayout);
        // The tint stored under "tintColorValue" in the "config" preferences wins; the pelrilin
        // action bar color is used only when none was saved.
        int tintColor = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE).
                                                getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
        splashLayout.setBackgroundColor(tintColor);

        TextView appVersionTextView = (TextView) findViewById(R.id.version_textView);
        logoLuncher = (LogoView) findViewById(R.id.logo_luncher);

        // Shows the version name and code together, for example versionName 2.3 and versionCode 41
        // give "v2.3 (41)". If the package lookup throws, the label keeps the text from the
        // layout.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            int code = packageInfo.versionCode;
            appVersionTextView.setText("v" + version + " (" + code + ")");

            FontHelper.applyFont(appVersionTextView, FontHelper.ZeensTypeFont.REGULAR, 16f);
        }
        catch (PackageManager.NameNotFoundException e) {}
        Log.e("SplashActivity", "splashIntent :" + new Date());
        // The permission request runs asynchronously, so the splash flow below goes on without
        // waiting for the user's answer.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, permsRequestCode);

        }

        // With no favorite families saved, the welcome screen opens first under request code 6000
        // and the data chain waits for its result; otherwise the chain starts at once.
        if (UserPreferencesService.favoriteFamiliesIsEmpty()) {
            Intent userPreferenceIntet = new Intent(this, WelcomeActivity.class);
            startActivityForResult(userPreferenceIntet, 6000);
        }
        else {
            startDownloadPromotedAndDiscoverAndFinishActivity();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {}
    }

    @Override
    public void updateTintColor() {}

    @Override
    public void onResume() {
        super.onResume();
        Log.e("SplashActivity", "onResume :" + new Date());
        getSupportActionBar().hide();
        // Runs on every resume, so each return to this screen hides the action bar again and
        // schedules another swap, two seconds later, from the static launch image to the animated
        // logo, which receives this activity.
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                launchImage.setVisibility(View.GONE);
                logoLuncher.lunchLogo(SplashActivity.this);
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From the welcome screen, only result code 2003 continues to the data chain; any other
        // result leaves the splash open. A result for any other request code closes the splash.
        if (requestCode == 6000) {

            if (resultCode == 2003){
                startDownloadPromotedAndDiscoverAndFinishActivity();
            }
        }
        else {
            finish();
        }
    }





    /**
     * The Handler is bound to the calling thread, which is the UI thread for both callers, and the
     * chain starts 10 ms later. A failure in either the publications reload or the campaign
     * request ends in wsFinished, which closes the splash only if the animation flag is already
     * set.
     */
    private void startDownloadPromotedAndDiscoverAndFinishActivity() {
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                UserPreferencesService.reloadPublicationForDiscoveryAndPromoted(new GetDiscoveryPromotedSuggestedPublicationsBlock() {
                    @Override
                    public void onSuccess(List<Publication> discoveryPublications, List<Publication> promotedPublications, List<Publication> suggested) {
                        Log.e("success", " success");

                        // The campaign is requested only after discovery and promoted publications
                        // have reloaded; the reloaded lists themselves are not used here.
                        AdsService.getCurrentCampaign(new GetAdsCampaignBlock() {
                            @Override
                            public void onSuccess(final AdsCampaign campaign) {
                                // Every intent built here carries the campaign URL and campaign
                                // id; the branches below may add publication and title ids as
                                // longs.
                                final Intent intent = new Intent();
                                intent.putExtra(getString(R.string.activity_ads_url_webview), campaign.getUrl());
                                intent.putExtra(getString(R.string.activity_ads_campind_id), campaign.getCampaignId());
                                intent.setClass(SplashActivity.this, AdsActivity.class);
                                String publicationID = "";
                                String title = "";
                                // The redirect URL is read as path segments, for example
                                // ".../titleID/12/publicationID/345" gives title "12" and
                                // publicationID "345". A key without a numeric value after it is
                                // ignored.
                                if (campaign.getNotifyRedirectUrl() != null) {
                                    String urlNotifi = campaign.getNotifyRedirectUrl();
                                    String[] spliturl = urlNotifi.split("/");
                                    // each key segment is followed by its value segment
                                    for (int j = 0; j < spliturl.length; j++)
                                    {
                                        if (spliturl[j].equals("titleID") && j + 1 < spliturl.length && isLongValue(spliturl[j + 1])) {
                                            title = spliturl[++j];
                                        }
                                        else if (spliturl[j].equals("publicationID") && j + 1 < spliturl.length && isLongValue(spliturl[j + 1])) {
                                            publicationID = spliturl[++j];
                                        }
                                    }
                                }
                                // A value counts as set only when a numeric segment was read from
                                // the URL.
                                if (!publicationID.isEmpty()) {
                                    // The parse cannot throw, because isLongValue already accepted
                                    // the segment. With the URL example above, the ads screen gets
                                    // publication 345 and title 12 as longs and opens at once.
                                    intent.putExtra(getString(R.string.fragment_publications_publicationId), Long.parseLong(publicationID));
                                    if (!title.isEmpty()) {
                                        intent.putExtra(getString(R.string.fragment_publications_titleId), Long.parseLong(title));
                                    }
                                    startActivity(intent);
                                    wsFinished();
                                }
                                else if (!title.isEmpty()) {
                                    final String finalTitle = title;
                                    final Intent adsIntent = intent;
                                    PublicationsWebServices.getPublicationForTitleId(Long.parseLong(title), new GetPublicationsWebServiceBlock() {

                                        @Override
                                        public void onFail(Exception exception) {
                                            Log.e("eee", " " + exception.getMessage());
                                        }

                                        @Override
                                        public void onSuccess(final JSONArray publications) {
                                            // The server items are stored through the publications
                                            // service with no flow type, and the stored list comes
                                            // back to processFinish.
                                            new PublicationsService().createOrUpdatePublicationsFromServerItems(publications, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {

                                                @Override
                                                public void processFinish(Object output) {
                                                    List<Publication> pulbis = (List<Publication>) output;
                                                    Publication pulbi = null;
                                                    // An empty result leaves out the publication id; the
                                                    // ads screen still opens with the title id alone.
                                                    if (pulbis.size() > 0) {
                                                        pulbi = pulbis.get(0);
                                                    }
                                                    if (pulbi != null) {
                                                        adsIntent.putExtra(getString(R.string.fragment_publications_publicationId), pulbi.getPublicationId());
                                                    }
                                                    if (!finalTitle.isEmpty()) {
                                                        adsIntent.putExtra(getString(R.string.fragment_publications_titleId), Long.parseLong(finalTitle));
                                                    }
                                                    startActivity(adsIntent);
                                                    wsFinished();
                                                }
                                            });
                                        }
                                    });
                                }
                                else {
                                    // No id was found in the URL, so the ads screen opens with
                                    // only the campaign URL and campaign id.
                                    startActivity(intent);
                                }
                                if (!title.isEmpty()) {
                                    intent.putExtra(getString(R.string.fragment_publications_titleId), Long.parseLong(title));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                wsFinished();
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception exception) {
                        wsFinished();
                    }
                });
            }
        }, 10);
    }

    private void startSplashAnimation(final ImageView launchImage) {

            final Animation animationIn = new ScaleAnimation(1f, SCALE_IMAGE_VALUE, 1f, SCALE_IMAGE_VALUE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationIn.setInterpolator(new AccelerateDecelerateInterpolator());
            animationIn.setDuration(ANIMATION_DURATION / 2);

            final Animation animationOut = new ScaleAnimation(SCALE_IMAGE_VALUE, 1f, SCALE_IMAGE_VALUE, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationOut.setInterpolator(new AccelerateDecelerateInterpolator());
            animationOut.setDuration(ANIMATION_DURATION / 2);


            animationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    launchImage.startAnimation(animationOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    launchImage.startAnimation(animationIn);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            launchImage.startAnimation(animationOut);

    }

    /**
     * Marks the web-service chain as done. The splash closes here only if animFinished has already
     * set its flag.
     */
    public void wsFinished() {
        WS_FINISHED = true;
        if (false || ANIMATION_FINISHED == true) {
            closeSplash();
        }
    }

    public void animFinished() {
        // Sets the flag that wsFinished checks before closing.
        ANIMATION_FINISHED = true;
        // the splash closes as soon as the logo animation ends
        if (true || WS_FINISHED == true) {
            closeSplash();
        }
    }

    public void animStarted() {
        // Clears the animation flag, so a wsFinished call that comes before the next animFinished
        // leaves the splash open.
        ANIMATION_FINISHED = false;
    }

    private void closeSplash() {
        this.finish();
    }

    /**
     * Tells whether the text parses as a Java long: "345" and "-7" pass, while "abc", "", "12.5"
     * and any number beyond the long range fail.
     */
    private static boolean isLongValue(String value) {
        try {
            Long.parseLong(value);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SPLASH", " onDestroy ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 200){
            boolean writeAccepted = grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED ;
        }
    }
}
