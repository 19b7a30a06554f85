/*
 * A Street View panorama fragment that reports touches to a listener. It lays a transparent,
 * full-size FrameLayout over the panorama's view; the overlay calls onTouch on each press and each
 * release, then lets the event continue, so the panorama still pans and zooms as usual.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;

public class CustomStreetView extends SupportStreetViewPanoramaFragment {

    private OnTouchListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        // Added last, so it is drawn above the panorama and is the first child to receive touch
        // events.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        ((ViewGroup) layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


        return layout;
    }


    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
         void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // mListener is used without a null check, so setListener must be called before
                    // the view can be touched.
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Calling the parent implementation lets the event reach the views below; the return
            // value is not changed.
            return super.dispatchTouchEvent(event);
        }
    }

}
