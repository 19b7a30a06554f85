/*
 * A horizontal radio group that draws a coloured indicator bar under the checked CustomRadioButton
 * and slides it to each button that is clicked. On the first layout pass, while the parent
 * FrameLayout holds only this group, it adds a hidden "Tous" label to that frame, checks the first
 * visible button when nothing is checked, registers itself as every button's listener, and builds
 * the indicator and a grey separator line. Button clicks reach buttonClicked, which computes the
 * target X and runs a Rebound spring that moves the indicator. After a configuration change the
 * listeners are wired again and the indicator is moved back under the checked button.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.pelrilin.zeens.R;

public class CustomRadioGroup extends RadioGroup implements CustomRadioButton.ButtonListener {

    private ShowAllListener listener;

    public interface ShowAllListener{
        void onClick();
    }

    /**
     * Static, so the value is shared by every instance in the process; onLayout sets it back to
     * true whenever a group has no visible checked button.
     */
    static Boolean firstLaunch = true;
    int animationDuration = 1000;
    /**
     * The indicator bar; it stays null until addViewAnimation runs, and moveTabAnimation does
     * nothing until then.
     */
    View view = null;
    /**
     * Kept so that animateView can destroy the running spring before starting a new one.
     */
    private Spring activeSpring = null;

    public CustomRadioGroup(Context context){
        super(context);
        commonInitialize();
        // A view has no parent while it is being constructed, so rl is null here: the label is
        // created and stored in showAll but not attached. onLayout attaches a new one later.
        addBtnShowAll((FrameLayout) this.getParent());
    }

    public CustomRadioGroup(Context context, AttributeSet attrs){
        super(context,attrs);
        commonInitialize();
        addBtnShowAll((FrameLayout) this.getParent());
        Log.e("count",getChildCount()+"");

    }

    public void setListener(ShowAllListener listener){
        this.listener = listener;
    }

    /**
     * Counts only visible CustomRadioButtons, so a checked button that is hidden or gone gives
     * false.
     */
    public Boolean isAnyRadioButtonChecked(){
        Boolean bool = false;
        for(int i=0; i<getChildCount(); i++) {

            if (getChildAt(i) instanceof CustomRadioButton) {
                if (((CustomRadioButton)getChildAt(i)).isChecked() && ((CustomRadioButton)getChildAt(i)).getVisibility() == View.VISIBLE) {
                    bool = true;
                    break;
                }
            }
        }
        return bool;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The indicator and separator may sit in a RelativeLayout tagged
        // "radio_animation_relative" under the grandparent LinearLayout, outside this group, so
        // hiding the group does not hide them; this mirrors the group's visibility onto that
        // container. The casts assume the grandparent is a LinearLayout.
        if(changedView instanceof CustomRadioGroup && this.getParent() != null && this.getParent().getParent() != null){
            LinearLayout layout = (LinearLayout) this.getParent().getParent();
            RelativeLayout relative =  (RelativeLayout) layout.findViewWithTag("radio_animation_relative");
            if(relative != null){
                if(visibility == View.VISIBLE){
                    relative.setVisibility(View.VISIBLE);
                }else{
                    relative.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Checks the first visible CustomRadioButton in child order and stops there.
     */
    private void checkFirstRadioButton(){
        for (int i = 0; i < getChildCount() ; i++){
            if (getChildAt(i) instanceof CustomRadioButton && ((CustomRadioButton)getChildAt(i)).getVisibility() == View.VISIBLE) {
                ((CustomRadioButton) getChildAt(i)).setChecked(true);
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.e("onLayout", "CustomRadioGroup changed : " + changed);

        //pour ne lui faire passer que le premier plan
        if (((FrameLayout) this.getParent()).getChildCount() > 1)
        {
            // addBtnShowAll adds a child to the frame below, so from the second layout pass on the
            // frame has two or more children and the setup that follows is skipped.
            return;
        }

        addBtnShowAll((FrameLayout) this.getParent());

        // Example: with no visible button checked the value becomes true even if it was false;
        // with a checked button it keeps its previous value, so a group whose selection was
        // restored is not reset unless the flag is still true.
        firstLaunch = !isAnyRadioButtonChecked() || firstLaunch;

        // Limits indicator creation to the first checked visible button found in child order.
        Boolean firstAnimation = true;

        for(int i = 0 ; i < getChildCount() ; i++){
            if(getChildAt(i) instanceof CustomRadioButton){
                ((CustomRadioButton)getChildAt(i)).listener = this;

                if(firstLaunch && ((CustomRadioButton)getChildAt(i)).getVisibility() == View.VISIBLE){
                    ((CustomRadioButton)getChildAt(i)).setChecked(true);
                    firstLaunch = false;
                }

                if(firstAnimation && ((CustomRadioButton)getChildAt(i)).isChecked() && ((CustomRadioButton)getChildAt(i)).getVisibility() == View.VISIBLE){
                    addViewAnimation((CustomRadioButton)getChildAt(i));

                    firstAnimation = false;
                }
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Handler handler = new Handler();
        // The 200 ms delay gives the buttons time to be laid out in the new configuration, since
        // moveTabAnimation reads their X and width.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof CustomRadioButton) {
                        ((CustomRadioButton) getChildAt(i)).listener = CustomRadioGroup.this;

                        if (((CustomRadioButton) getChildAt(i)).isChecked() && ((CustomRadioButton) getChildAt(i)).getVisibility() == View.VISIBLE) {
                            moveTabAnimation((CustomRadioButton) getChildAt(i));
                            break;

                        }

                    }
                }
            }
        }, 200);

    }

    private void commonInitialize(){
        Context ctx = getContext();

        final float scale = ctx.getResources().getDisplayMetrics().density;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Called from onLayout only. It builds the indicator and separator and attaches them, either
     * to the grandparent LinearLayout or directly to the frame.
     */
    public void addViewAnimation(CustomRadioButton view){
        if(this.getParent() == null)
            return;

        FrameLayout frame = (FrameLayout)this.getParent();
        // Reuses a view with this tag if one exists somewhere under the frame's parent; otherwise
        // a new bar is created below.
        this.view = ((View) frame.getParent()).findViewWithTag("radio_animation_view");
        final float scale = getContext().getResources().getDisplayMetrics().density;

        // Sizes are in dp converted to pixels; at density 2 the bar is 80 × 8 px and topY is 20
        // px.
        float heightView = 4*scale;
        float widthView = 40*scale;
        float topY = 10*scale;

        if(this.view == null) {
            this.view = new View(this.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)widthView,(int)heightView);
            layoutParams.gravity = Gravity.CENTER;
            this.view.setLayoutParams(layoutParams);
        }

        // The tint comes from the "config" preferences; the colour resource is used only when
        // "tintColorValue" has never been stored. addBtnShowAll reads the same key, so the label
        // and the bar match.
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("config",Context.MODE_PRIVATE);
        int colorTabIndicator = sharedPreferences.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));

        this.view.setBackgroundColor(colorTabIndicator);


        // Centres the indicator under the button. For a button at x=100, width 200, and an 80 px
        // indicator: 100+100-40 = 160. A freshly created view has not been measured yet, so the
        // configured indicator width is used.
        float x = (view.getX()+view.getWidth()/2)-widthView/2;
        this.view.setX(x);


        View separator = new View(getContext());
        separator.setTag("separator");
        this.view.setTag("view");

        RelativeLayout.LayoutParams separatorPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2);
        separator.setLayoutParams(separatorPar);

        separator.setBackgroundColor(Color.LTGRAY);

        //utilisation d'un relative layout pour gerer la position du separator
        if(frame.getParent() instanceof LinearLayout){
            RelativeLayout separatorRelative = new RelativeLayout(this.getContext());
            separatorRelative.setTag("radio_animation_relative");
            RelativeLayout.LayoutParams relativepar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativepar.addRule(RelativeLayout.CENTER_VERTICAL);
            separatorRelative.setLayoutParams(relativepar);

            separatorPar.addRule(RelativeLayout.CENTER_VERTICAL);
            separator.setLayoutParams(separatorPar);

            LinearLayout linearLayout = (LinearLayout) frame.getParent();
            RelativeLayout relative = (RelativeLayout) linearLayout.findViewWithTag("radio_animation_relative");
            // Only the first call builds and adds the container; later calls redraw the existing
            // one, and the separator and bar created in this call are not attached.
            if(relative!= null)
                relative.invalidate();
            else{
                separatorRelative.addView(separator);
                separatorRelative.addView(this.view);
                linearLayout.addView(separatorRelative);
            }
        }else{
            // Example at density 2 with a group 100 px high: the bar's top is at 20 + 100 − 8 =
            // 112 and the separator's at 20 + 100 − 4 = 116, so the separator runs through the
            // lower half of the bar.
            this.view.setY(topY+(getHeight()-heightView));
            separator.setY(topY+getHeight() - heightView/2);


            frame.addView(separator);
            frame.addView(this.view);
        }

    }

    /**
     * Builds the right-aligned "Tous" label, starting as GONE, whose click is forwarded to the
     * ShowAllListener if one is set; showAll is replaced on every call.
     */
    public void addBtnShowAll(FrameLayout rl){
        int widthDisplay = getContext().getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        showAll = new TextView(getContext());
        showAll.setLayoutParams(layoutParams);

        final float scale = getContext().getResources().getDisplayMetrics().density;
        showAll.setPadding((int)(5*scale),(int)(10*scale),(int)(15*scale),(int)(3*scale));

        showAll.setVisibility(View.GONE);
        // Places the label 50 dp from the right edge of the screen; for a 1080 px wide display at
        // density 3 that is 1080 − 150 = 930 px.
        float positionX = widthDisplay-scale*50;
        showAll.setX(positionX);
        showAll.setTextSize(14);
        showAll.setText("Tous");
        showAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onClick();
                }
            }
        });

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config",Context.MODE_PRIVATE);
        int colorTabIndicator = sharedPreferences.getInt("tintColorValue",getContext().getResources().getColor(R.color.ab_background_color_pelrilin));
        showAll.setTextColor(colorTabIndicator);

        if(rl != null) {
            rl.addView(showAll);
        }
    }

    private void moveTabAnimation(CustomRadioButton radioButton) {
        if(view == null)
            return;

        float x = (int) radioButton.getX()+  (radioButton.getWidth()/2);

        int optionalMarginDown = (radioButton.getPaddingBottom() / 2);
        float y = radioButton.getHeight()+optionalMarginDown+this.view.getHeight();

        // Centres the bar under the button; for a button at x = 100, width 200, and a 120 px bar:
        // 100 + 100 − 60 = 140.
        x = x - this.view.getWidth()/2;

        animateView(x, y);

    }

    public TextView showAll = null;

    public TextView getTextViewSowAll(){
        return showAll;
    }

    private void animateView(float x, float y) {
        // Without this, an earlier spring that is still moving would keep calling setX against the
        // new one.
        if (activeSpring != null) {
            activeSpring.destroy();
        }
        final Spring spring = SpringSystem.create().createSpring();
        activeSpring = spring;

        /* Ajustement de la tension et de l'accélération */
        spring.setSpringConfig(new SpringConfig(200, 10));

        float currentX = view.getX();

        spring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                float currentX = (float) spring.getCurrentValue();
                view.setX(currentX);
            }
        });

        /* Mise à jour de la valeur */
        spring.setCurrentValue(currentX);
        // The spring starts at the bar's current X; setting the end value starts the motion, and
        // each update writes the new value to setX. Only the horizontal position is animated.
        spring.setEndValue(x);

    }

    @Override
    public void buttonClicked(CustomRadioButton customRadioButton) {
        Log.e("buttonClicked2","listener"+customRadioButton.getText());
        // Reached through the listener field that onLayout and onConfigurationChanged set on each
        // CustomRadioButton.
        moveTabAnimation(customRadioButton);
    }
}
