/*
 * Inflates view_logo into this layout and gives its FillableLoader a fixed SVG path, with this
 * view registered as the state listener. lunchLogo stores the splash activity and starts the fill
 * animation 150 ms later. onStateChange then reports each loader state to that activity through
 * animStarted and animFinished calls. Until lunchLogo has run, state changes are ignored.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.jorgecastillo.FillableLoader;
import com.github.jorgecastillo.listener.OnStateChangeListener;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.SplashActivity;

public class LogoView extends RelativeLayout implements OnStateChangeListener {
    private LayoutInflater mInflater;
    private View rootView;
    FillableLoader fillableLoader;
    /**
     * Stays null until lunchLogo, and onStateChange checks it before any callback.
     */
    private SplashActivity mSplash = null;

    /**
     * Path data handed to the loader in init and drawn exactly as written.
     */
    String pathZinsLogo = "M175.037,230.495c0-35.482-0.02-70.964,0.027-106.446\n" +
            "\t\tc0.005-4.074,0.094-8.508,2.782-11.653c7.003-8.195,12.149-8.144,20.033-1.308c7.009,6.077,12.641,13.721,19.507,19.987\n" +
            "\t\tc9.542,8.705,18.424,18.138,28.718,26.034c7.186,5.513,13.979,11.534,21.161,17.052c8.773,6.74,17.683,13.313,26.693,19.732\n" +
            "\t\tc8.297,5.91,16.673,11.733,25.253,17.221c16.192,10.357,32.559,20.408,49.391,29.746c14.802,8.211,30.146,15.164,45.418,22.371\n" +
            "\t\tc8.978,4.239,14.779,11.632,16.181,22.255c0.723,5.474,0.759,10.866,0.765,16.29c0.062,58.971,0.033,117.939,0.046,176.91\n" +
            "\t\tc0.002,6.59-1.781,11.976-8.045,15.535c-3.589,2.04-7.475,1.924-10.52,0.981c-11.592-3.586-23.785-4.904-35.145-8.957\n" +
            "\t\tc-12.895-4.601-25.862-9.051-38.551-14.3c-13.141-5.437-26.195-11.069-38.753-17.648c-12.894-6.753-25.467-14.13-37.88-21.83\n" +
            "\t\tc-14.457-8.969-28.195-18.837-41.481-29.316c-7.333-5.784-14.241-12.219-20.727-19.089c-6.045-6.403-11.936-12.8-16.332-20.478\n" +
            "\t\tc-5.004-8.738-8.577-17.854-8.562-28.144C175.069,300.458,175.037,265.477,175.037,230.495z\n" +
            "\t\tM222.031,581.34c0-13.986,0.495-27.994-0.137-41.95\n" +
            "\t\tc-0.657-14.502,7.994-23.438,21.219-26.984c11.259-3.019,22.562-4.507,34.223-5.255c12.619-0.81,25.209-0.876,37.761-0.508\n" +
            "\t\tc13.557,0.397,27.282,0.979,40.521,4.057c8.658,2.011,17.586,2.854,26.026,5.785c4.465,1.55,8.089,4.618,10.021,8.656\n" +
            "\t\tc1.839,3.84-0.73,7.474-3.806,9.811c-10.486,7.972-21.152,15.708-31.793,23.477c-15.296,11.167-30.551,22.393-45.979,33.376\n" +
            "\t\tc-8.387,5.971-16.885,11.838-25.17,17.903c-9.004,6.592-18.129,13.076-27.076,19.768c-6.055,4.53-11.59,10.331-20.077,11.162\n" +
            "\t\tc-9.448,0.926-15.303-2.73-15.611-12.85C221.684,612.318,222.031,596.822,222.031,581.34z";


    public LogoView(Context context) {
        super(context);
        init();
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        mInflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this RelativeLayout,
        // which is why findViewById on this view finds the loader.
        rootView = mInflater.inflate(R.layout.view_logo, this, true);
        fillableLoader = (FillableLoader) findViewById(R.id.fillableLoader);
        fillableLoader.setSvgPath(pathZinsLogo);
        fillableLoader.setOnStateChangeListener(this);
    }

    /**
     * The start is posted to the loader view, so it runs on the UI thread after a 150 ms delay.
     * mSplash is set before that, so early state changes reach the activity.
     */
    public void lunchLogo(SplashActivity splash) {
        mSplash = splash;
        fillableLoader.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillableLoader.start();
            }
        }, 150);
    }

    @Override
    public void onStateChange(int state) {
        if (mSplash != null) {
            switch (state) {
                case 0:
                    mSplash.animStarted();
                    mSplash.animStarted();
                    break;
                case 3:
                    mSplash.animFinished();
                case 2:
                    mSplash.animStarted();
                    mSplash.animStarted();
                case 1:
                    mSplash.animStarted();
                    break;
                default:
                    break;
            }
        }
    }
}
