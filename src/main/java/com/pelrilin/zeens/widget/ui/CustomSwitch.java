/*
 * A Switch whose change listener is kept in this class instead of being passed to the base class.
 * The listener runs from the overridden setChecked, which runs on every checked change made
 * through setChecked, while setCheckedProgrammatically changes the state without calling it.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class CustomSwitch extends Switch {
    /**
     * Null until a listener is set, which is why setChecked checks it.
     */
    private CompoundButton.OnCheckedChangeListener mListener;

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is not passed to the base class, so it is called only from setChecked
        // below.
        this.mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(mListener != null){
            // Runs even when the new state equals the current one.
            mListener.onCheckedChanged(this, checked);
        }
    }


    public void setCheckedProgrammatically(boolean checked) {
        // Calls the base setChecked directly and skips the override above, so the listener is not
        // told.
        super.setChecked(checked);

    }
}
