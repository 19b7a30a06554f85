/*
 * Base for the app's AppCompat screens: it builds a custom action bar with title, subtitle and
 * icon, and paints it and the status bar with the tint colour stored in preferences. Two local
 * broadcast receivers are used: the tint receiver lives from onCreate to onDestroy, the other only
 * between onResume and onPause. Broadcast types trigger version dialogs, warnings, toasts,
 * campaign popups, fallback fragments or closing the screen with a result code. Because
 * startActivity is routed through startActivityForResult, a close code set by a child reaches its
 * parent's onActivityResult, and each screen except MainActivity finishes with the same code,
 * unwinding the whole stack.
 */
package com.pelrilin.zeens.app.activities.abstr;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.application.TransverseApplication;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.FallbackFragment;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FlurryHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.services.TransverseCampaignsService;

/*
 * Base activity implementing a Custom ActionBar (Title - Subtitle - Logo)
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private ImageView mIconImageView;

    private ProgressDialog progressDialog;

    private final static String FALLBACK_FRAGMENT_TAG = "FallbackFragmentTAG";

    /**
     * Fixed at false, so log() writes nothing unless this is changed.
     */
    private boolean LOG_ENABLED = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the action bar.
        initCustomActionBar();
        // The tint receiver stays registered until onDestroy, so colour changes still arrive
        // while this activity is in the background.
        BroadcastHelper.registerLocalBroadcast(tintColorBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        log("onStart");
        FlurryHelper.startSession(BaseActionBarActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so dialogs, toasts and closes from these
        // broadcasts only hit the screen in the foreground.
        log("onResume");

        // The transverse receiver is registered here and removed in onPause.
        BroadcastHelper.registerLocalBroadcast(transverseBroadcastReceiver);

        // onPause calls startActivityTransition and the next onResume calls
        // stopActivityTransition; if the application's wasInBackground flag is set,
        // applicationDidEnterForeground runs first.
        ZeensApplication application = (ZeensApplication) getApplication();
        if (application.wasInBackground) {
            application.applicationDidEnterForeground();
        }
        application.stopActivityTransition();

        // Last step of onResume, so the receiver is already registered and the application state
        // updated before the campaign check.
        displayCampaign();
    }

    @Override
    public void onPause() {
        super.onPause();

        log("onPause");

        BroadcastHelper.unregisterLocalBroadcast(transverseBroadcastReceiver);
        ((ZeensApplication) getApplication()).startActivityTransition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log("onStop");

        FlurryHelper.endSession(BaseActionBarActivity.this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the window goes away, which avoids a
        // leaked-window error.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        BroadcastHelper.unregisterLocalBroadcast(tintColorBroadcastReceiver);
        log("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These four codes are close signals from a child screen; any other result code is left to
        // subclasses.
        if (resultCode == 9001 || resultCode == 9003 || resultCode == 9002 || resultCode == 9004)
            forceCloseActivity(resultCode);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    protected void showProgress() {
        getProgressDialog().setCancelable(false);
        getProgressDialog().show();
    }

    protected void hideProgress() {
        getProgressDialog().dismiss();
    }

    /*
     * FORCE CLOSE / REFRESH
     */
    public void forceCloseActivity(int resultCode) {

        // 0 is Activity.RESULT_CANCELED, so it is mapped to 9001 so the parent still sees a close
        // code. MainActivity never finishes here, which stops the unwinding. Example: a child
        // finishes with 9002, this screen's onActivityResult forwards 9002 and it finishes too,
        // and so on down to MainActivity.
        if(resultCode == 0){
            resultCode = 9001;
        }

        if(!(this instanceof MainActivity)){
            setResult(resultCode);
            finish();
        }

    }

    public void forceRefreshActivity(int mode) {
        // Only sets the result without finishing; when this screen later ends, the parent receives
        // 9004 and, through onActivityResult, closes itself.
        if(mode == 0){
            mode = 9001;
        }
        if(!(this instanceof MainActivity)) {
            setResult(mode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain start becomes startActivityForResult with request 9000, so close codes from
        // the child are delivered back to onActivityResult.
        super.startActivityForResult(intent,9000);
    }

    /*
     * PROGRESS DIALOG
     */
    private ProgressDialog getProgressDialog() {

        // Created lazily on first show or hide and then reused; onDestroy dismisses it if showing.
        if (progressDialog == null) {
            progressDialog = DisplayHelper.getProgressDialog(BaseActionBarActivity.this);
        }
        return progressDialog;
    }


    /*
     * LOG
     */
    private void log(String message) {
        if (LOG_ENABLED)
            Log.d(getClass().getSimpleName(), message);
    }

    /*
     * CAMPAIGN
     */

    protected void displayCampaign() {
        // A popup needs three things: the application's need-display flag, the Ready state and
        // this screen's canDisplayCampaign returning true.
        if ((TransverseApplication.getInstance().getNeedDisplayCampaign()) && TransverseApplication.getInstance().getApplicationState() == TransverseApplication.ApplicationState.ApplicationStateReady) {
            if (canDisplayCampaign()) {
                TransverseCampaignsService.displayPopupCurrentCampaign(this);
            }
        }
    }

    /*
     * Whether this activity may display the campaign popup
     */
    protected Boolean canDisplayCampaign(){
        // Subclasses return false to keep the campaign popup off their screen.
        return true;
    }

    /*
     * TRANSVERSE BROADCAST RECEIVER
     */
    private BroadcastReceiver transverseBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // broadcast types sent by the transverse application
            switch (BroadcastHelper.getBroadcastTypeFromIntent(intent)) {
                // Types with no case here are ignored.
                case 1: {
                    DisplayHelper.displayNewAppVersionIsAvailable(BaseActionBarActivity.this,
                            null);
                    break;
                }
                case 2: {
                    DisplayHelper.displayNewAppVersionIsRequired(BaseActionBarActivity.this,
                            null);
                    break;
                }
                case 3: {
                    DisplayHelper.displayWarningWithMessage(
                            BroadcastHelper.getMessageLabelFromIntent(intent),
                            BaseActionBarActivity.this);
                    break;
                }
                case 4: {
                    String messageLabel = BroadcastHelper.getMessageLabelFromIntent(intent);
                    DisplayHelper.showShortToastWithString(BaseActionBarActivity.this,
                            messageLabel);
                    break;
                }
                case 5:{
                    // Types 5 and 6 differ only in the close code passed down the stack; type 7
                    // refreshes instead of closing.
                    forceCloseActivity(9002);
                    Log.e("1","1");
                    break;
                }
                case 6: {
                    forceCloseActivity(9003);
                    Log.e("0", "0");
                    break;
                }
                case 7:{
                    forceRefreshActivity(9004);
                    Log.e("2","2");
                    break;
                }
                case 8: {
                    // The flag is set before displayCampaign so the check inside it passes; the
                    // Ready state and canDisplayCampaign still apply.
                    TransverseApplication.getInstance().setNeedDisplayCampaign(true);
                    displayCampaign();
                    break;
                }
                case 9: {
                    // Type 9 hides quietly while type 10 also notifies an IFallbackListener.
                    hideFallback(false);
                    break;
                }
                case 10: {
                    hideFallback(true);
                    break;
                }
                case 14: {
                    // Types 14 and 11 each show a fallback fragment of a different kind, without
                    // animation.
                    showFallback(FallbackFragment.TypeFallback.TypeFallbackGeoloc, false);
                    break;
                }
                case 11: {
                    showFallback(FallbackFragment.TypeFallback.TypeFallbackFavorite, false);
                    break;
                }
            }

        }
    };


    /*
    *  TINT BROADCAST RECEIVER
    */
    private BroadcastReceiver tintColorBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastHelper.getBroadcastTypeFromIntent(intent)) {
                // tint color update
                case 15:
                    // The stored colour is read again, so the action bar and status bar follow the
                    // new preference; subclasses then repaint their own views in updateTintColor.
                    setColorBackGroundToActionBar();
                    updateTintColor();
                    break;
            }
        }
    };

    public abstract void updateTintColor();

    /*
     * CUSTOM ACTION BAR
     */
    private void initCustomActionBar() {

        // Assumes the theme provides a support action bar. The title, subtitle and icon fields are
        // only set here, so the setters and getters below can only be used after onCreate.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // add custom view
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null root; the action bar supplies layout params when the view is set as
        // its custom view.
        View customView = inflater.inflate(R.layout.custom_actionbar, null);

        mTitleTextView = (TextView) customView.findViewById(R.id.title_textView);
        FontHelper.applyFont(mTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 18f);
        mSubTitleTextView = (TextView) customView.findViewById(R.id.subtitle_textView);
        FontHelper.applyFont(mSubTitleTextView, FontHelper.ZeensTypeFont.REGULAR, 13f);
        mIconImageView = (ImageView) customView.findViewById(R.id.logo_imageView);

        RelativeLayout containerLayout = (RelativeLayout) customView.findViewById(R.id.containerLayout);

        actionBar.setCustomView(customView);
        getResources().getBoolean(R.bool.isTablet);
        actionBar.setDisplayShowCustomEnabled(true);
        setColorBackGroundToActionBar();


    }

    private void setColorBackGroundToActionBar()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("config",
                MODE_PRIVATE);
        int colorFlatUIApp = pref.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        ActionBar actionBar = getSupportActionBar();

        // Null-checked here because the tint receiver can call this again after creation.
        if(actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(colorFlatUIApp));

        Window win = getWindow();
        // Translucent status is cleared on KitKat and above, and on Lollipop and above the window
        // must draw system bar backgrounds before setStatusBarColor has any effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.setStatusBarColor(colorFlatUIApp);
        }
    }


    public void setActionBarTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setActionBarSubTitle(String title) {
        mSubTitleTextView.setText(title);
    }

    public String getActionBarTitle() {
        return mTitleTextView.getText().toString();
    }

    public String getActionBarSubTitle() {
        return mSubTitleTextView.getText().toString();
    }

    public ImageView getActionBarIcon()
    {
        return mIconImageView;
    }

    public void actionBarSubTitleVisible(boolean isVisible) {
        mSubTitleTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void actionBarIconVisible(boolean isVisible) {
        mIconImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /*
     * FALLBACK FRAGMENT
     */
    public void fallbackFrameLayoutVisible(boolean isVisible){
        // No-op on layouts without the fallback container.
        if(isFallbackViewExist()){
            findViewById(getFallbackFrameLayoutId()).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Overridable so a subclass can host the fallback in a different container.
     */
    public int getFallbackFrameLayoutId(){
        return R.id.fallbackFrameLayout;
    }

    public boolean isFallbackViewExist(){
        return findViewById(getFallbackFrameLayoutId()) != null;
    }

    /**
     * Only calls onFallbackDisappear when notifyListener is true, so type 9 hides the fallback without
     * notifying the listener.
     */
    private void hideFallback(boolean notifyListener){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FALLBACK_FRAGMENT_TAG);
        if(fragment !=null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fallbackFrameLayoutVisible(false);
         /*
         * CALLBACK
         */
        if(this instanceof IFallbackListener && notifyListener){
            ((IFallbackListener)this).onFallbackDisappear();
        }
    }

    private void showFallback(FallbackFragment.TypeFallback pTypeFallback, boolean animated) {
        // Tagged so hideFallback can find and remove it; replace drops any earlier fallback. The
        // container is shown and the listener notified even when no container exists and nothing
        // was added.
        if(isFallbackViewExist()){
            getSupportFragmentManager().beginTransaction().replace(getFallbackFrameLayoutId(),
                    FallbackFragment.newInstance(pTypeFallback, animated), FALLBACK_FRAGMENT_TAG).commit();
        }
        fallbackFrameLayoutVisible(true);
        /*
         * CALLBACK
         */
        if(this instanceof IFallbackListener){
            ((IFallbackListener)this).onFallbackAppear();
        }
    }
}
