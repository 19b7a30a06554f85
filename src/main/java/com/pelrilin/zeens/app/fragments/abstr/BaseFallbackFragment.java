/*
 * Base fragment that reacts to local broadcasts. One receiver handles tint-color changes: it
 * recolors the support action bar and status bar from stored preferences. Another receiver passes
 * fallback show and hide events on to subclasses that implement IFallbackListener.
 * BroadcastHelper.getBroadcastTypeFromIntent supplies the broadcast type codes. A tint update also
 * sets isColorUpdated, so the next onResume or un-hide detaches and reattaches the fragment, which
 * rebuilds its view, and then clears the flag. The tint receiver stays registered from the first
 * resume until onDestroy, while the fallback receiver is registered only between onResume and
 * onPause.
 */
package com.pelrilin.zeens.app.fragments.abstr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;

public class BaseFallbackFragment extends BaseFragment {

    /**
     * Set by the tint receiver and cleared by whichever of onResume or onHiddenChanged first sees
     * the fragment visible. It is package-private, so code in this package can also read or reset
     * it.
     */
    boolean isColorUpdated= false;
    /**
     * Stops the tint receiver being registered twice, because onResume runs many times but the
     * receiver is only removed in onDestroy.
     */
    private boolean isTintReceiverRegistered = false;
    private BroadcastReceiver tintColorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int broadcastTypeI = BroadcastHelper.getBroadcastTypeFromIntent(intent);
            switch (broadcastTypeI) {
                // Only type 15 is handled here, and every other type is ignored. The bar is
                // recolored at once, and the flag requests a view rebuild later, once the fragment
                // is visible.
                case 15:
                    BaseFallbackFragment.this.setColorBackGroundToActionBar();
                    isColorUpdated = true;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // While the fragment is hidden the rebuild waits, and it happens here when the fragment is
        // shown again. Detach followed by attach tears the view down and creates it again.
        // commitAllowingStateLoss lets this run even after state has been saved.
        if (!hidden && isColorUpdated) {
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commitAllowingStateLoss();


            // Cleared so that each tint broadcast causes at most one rebuild.
            isColorUpdated = false;
        }
    }

    private BroadcastReceiver transverseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int broadcastType = BroadcastHelper.getBroadcastTypeFromIntent(intent);
            switch (broadcastType) {
                // Codes 11, 12 and 14 all lead to showFallback, while 10 and 9 lead to
                // hideFallback and differ only in whether the listener is notified.
                case 11:
                    showFallback();
                    break;
                case 10:
                    hideFallback(true);
                    break;
                case 9:
                    hideFallback(false);
                    break;
                case 12:
                    showFallback();
                    break;
                case 14:
                    showFallback();
                    break;
            }
        }
    };

    /**
     * onFallbackDisappear is called only when notifyListener is true and this fragment implements
     * IFallbackListener. Otherwise nothing happens.
     */
    private void hideFallback(boolean notifyListener) {
        if (this instanceof IFallbackListener) {
            if (notifyListener) {
                ((IFallbackListener) this).onFallbackDisappear();
            }
        }
    }

    private void showFallback() {
        if (this instanceof IFallbackListener) {

        }
    }

    @Override
    public void onResume() {
        // The transverse receiver is registered on every resume and unregistered in onPause; the
        // tint receiver is registered once and unregistered in onDestroy.
        BroadcastHelper.registerLocalBroadcast(transverseBroadcastReceiver);
        if (!isTintReceiverRegistered) {
            BroadcastHelper.registerLocalBroadcast(tintColorBroadcastReceiver);
            isTintReceiverRegistered = true;
        }

        // The same deferred rebuild as in onHiddenChanged. It covers a tint change that arrives
        // while the fragment is paused but not hidden, since the tint receiver stays registered
        // across pauses.
        if (!isHidden() && isColorUpdated) {
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commitAllowingStateLoss();

            isColorUpdated = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the fallback receiver is never registered
        // twice.
        BroadcastHelper.unregisterLocalBroadcast(transverseBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (isTintReceiverRegistered) {
            BroadcastHelper.unregisterLocalBroadcast(tintColorBroadcastReceiver);
            isTintReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("onLowMemory","onLowMemory : " + getClass().getName());

    }

    /**
     * Reads the color stored under "tintColorValue" in the private "config" preferences,
     * defaulting to the app's action bar color, and applies it to the action bar background and
     * the status bar. Nothing happens when there is no context. The host is cast to
     * AppCompatActivity, so it must be one and must have a support action bar.
     */
    private void setColorBackGroundToActionBar() {
        SharedPreferences prefs = null;
        if(getContext() != null)
            prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        if( prefs != null) {
            int mColor = prefs.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mColor));
            // Clearing translucent status and enabling system bar backgrounds lets the status bar
            // color below be drawn. setStatusBarColor exists only from Lollipop onward, which is
            // why the version check is there.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(mColor);
            }
        }
    }

}
