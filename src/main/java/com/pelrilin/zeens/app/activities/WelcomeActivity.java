/*
 * Shows a swipeable series of WelcomeFragment pages with a circle indicator and a button that
 * opens UserPreferencesActivity. While the user drags, the page that is more than half visible is
 * tracked, and each time it changes, that page's fragment is asked to animate. The preferences
 * screen is started with request code 2000; when any result comes back for that request, this
 * activity finishes with result 2003. Back presses are ignored, so leaving through the preferences
 * screen is the only exit the shown code provides.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.WelcomeFragment;
import com.pelrilin.zeens.external.analytics.flurry.FlurryWelcome;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.WelcomeFragmentAdapter;
import com.pelrilin.zeens.widget.ui.CirclePageIndicator;
import com.pelrilin.zeens.widget.ui.PageIndicator;

public class WelcomeActivity extends BaseActionBarActivity {
    WelcomeFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    int mCurrentSelectedScreen;
    int mNextSelectedScreen;
    private static final int NO_SELECTION = -1;

    Tracker mTracker;

    private boolean preferencesAlreadyLaunch = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // Portrait is locked only when the resource flag says so, which lets tablet resources keep
        // rotation.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The base class has already built and tinted a custom action bar in super.onCreate; this
        // screen hides it for a full-screen pager.
        getSupportActionBar().hide();
        mAdapter = new WelcomeFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        Button startButton = (Button) findViewById(R.id.launch_setting_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeNow();
            }
        });
        FontHelper.applyFont(startButton, FontHelper.ZeensTypeFont.REGULAR);
        // Same preference file and key that the base class uses for the action bar, so the button
        // matches the current app tint, or the resource colour if none is stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("config",
                MODE_PRIVATE);
        int colorFlatUIApp = pref.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
        startButton.setBackgroundColor(colorFlatUIApp);


        mTracker = ((ZeensApplication) getApplication()).getDefaultTracker();

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pageNumber) {
                Log.e("onPageSelected", "pageNumber :" + pageNumber);
            }

            @Override
            public void onPageScrolled(int pageNumber, float arg1, int arg2) {

                // positionOffset above 0.5 means the following page covers most of the screen, so
                // it becomes the target; otherwise the current page stays the target. The fragment
                // is only animated when the target differs from the last one, so a drag fires once
                // per half-way crossing. Example: on page 0 an offset of 0.6 sets
                // mNextSelectedScreen to 1 and animates page 1; a later 0.7 does nothing; falling
                // back to 0.4 re-targets page 0 and animates it.
                if (pageNumber == mCurrentSelectedScreen) {

                    if (arg1 > 0.5f) {
                        int newPage = pageNumber + 1;
                        if (newPage != mNextSelectedScreen) {
                            mNextSelectedScreen = newPage;
                            updateStaticViewsForScreen(mNextSelectedScreen);
                        }
                    } else {
                        if (pageNumber != mNextSelectedScreen) {
                            mNextSelectedScreen = pageNumber;
                            updateStaticViewsForScreen(mNextSelectedScreen);
                        }
                    }
                } else {
                    if (arg1 > 0.5f) {
                        int newPage = pageNumber + 1;
                        if (newPage != mNextSelectedScreen) {
                            mNextSelectedScreen = newPage;
                            updateStaticViewsForScreen(mNextSelectedScreen);
                        }
                    } else {
                        if (pageNumber != mNextSelectedScreen) {
                            mNextSelectedScreen = pageNumber;
                            updateStaticViewsForScreen(mNextSelectedScreen);
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.e("onPageScrollStateChanged", "arg0 :" + arg0);
            }

        });

        // Must run after setContentView, because it looks up views from the inflated layout.
        updateContainerLayout();
    }
    private void updateContainerLayout()
    {
        // On tablets the content column is narrowed to the adapted width and the area around it is
        // painted with the stored tint colour.
        if(getResources().getBoolean(R.bool.isTablet))
        {
            RelativeLayout containerLayout = (RelativeLayout)findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
            containerLayoutParams.width = AppConfig.screenAdapterWidth(this);
            containerLayout.setLayoutParams(containerLayoutParams);

            RelativeLayout containerParentLayout = (RelativeLayout)findViewById(R.id.containerParentLayout);
            SharedPreferences pref = getSharedPreferences("config",
                    MODE_PRIVATE);
            int colorFlatUIApp = pref.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
            containerParentLayout.setBackgroundColor(colorFlatUIApp);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // super.onResume still registers the broadcast receiver and checks for a campaign, but
        // canDisplayCampaign returns false here, so no popup appears over this screen.
        mTracker.setScreenName("Welcome");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }


    /**
     * Empty override, so close codes from the base onActivityResult and from broadcasts do not
     * finish this screen.
     */
    @Override
    public void forceCloseActivity(int resultCode){
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the request used by customizeNow; any result code from the preferences screen
        // ends this activity and passes 2003 to its caller. super still runs afterwards, and its
        // forceCloseActivity call has no effect here.
        if(requestCode == 2000){
            setResult(2003);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected Boolean canDisplayCampaign(){
        return false;
    }
    @Override
    public void onBackPressed() {
    }

    /**
     * The cancellable extra is false, so the preferences screen is asked to offer no way to back
     * out without completing it.
     */
    private void customizeNow(){
        preferencesAlreadyLaunch = true ;
        FlurryWelcome.logTouchSettingsRightNow();

        Intent intent = new Intent(this, UserPreferencesActivity.class);

        intent.putExtra(getString(R.string.activity_user_pref_cancellable),false);
        startActivityForResult(intent, 2000);
    }
    @Override
    public void updateTintColor() {

    }

    @Override
    public void startActivityForResult(Intent intent, int request) {

        // Any exception thrown while launching is caught and dropped, so a failed start leaves the
        // user on this screen without an error.
        try {
            super.startActivityForResult(intent, request);
        } catch(Exception e) { }
    }
    /**
     * screen must be a valid index for the adapter; the fragment returned by getItem is cast to
     * WelcomeFragment and its animationViews is run.
     */
    public void updateStaticViewsForScreen(int screen) {
        WelcomeFragment frag = (WelcomeFragment) mAdapter.getItem(screen);

        frag.animationViews();

            Log.e("updateStaticViewsForScreen", "mNextSelectedScreen :" + screen);



    }
}
