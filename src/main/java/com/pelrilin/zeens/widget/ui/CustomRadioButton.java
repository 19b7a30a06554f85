package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button of a CustomRadioGroup: when it becomes checked, by a tap or from code, it tells its
 * listener (the group), which moves the indicator under it. Its background stays the state list
 * given by the layout, which the screens tint.
 */
public class CustomRadioButton extends RadioButton {

    public ButtonListener listener;

    public interface ButtonListener {
        void buttonClicked(CustomRadioButton customRadioButton);
    }

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean becomesChecked = checked && !isChecked();
        super.setChecked(checked);
        // The super constructor also calls setChecked, before any listener can be set.
        if (becomesChecked && listener != null) {
            listener.buttonClicked(this);
        }
    }
}
