/*
 * Hosts the stores fragment for one publication and one title, both read as long extras from the
 * launching intent. On tablets, whenever the base activity asks for a tint update, it narrows the
 * content column to the adapted width and paints the area around it with the saved tint.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.fragments.StoresNewFragment;
import com.pelrilin.zeens.utils.AppConfig;

public class StoresActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stores);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra gives 0, so the fragment then receives the publication id as the text
        // "0" and a title id of 0.
        String publicationGuid = String.valueOf(getIntent().getLongExtra(getString(R.string.activity_publication_detail_base_publication_id), 0));
        long titleId = getIntent().getLongExtra(getString(R.string.activity_publication_detail_base_title_id), 0);

        StoresNewFragment newFragment = StoresNewFragment.getInstance(publicationGuid, titleId, true);

        // add it to the activity
        if (savedInstanceState == null) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // added only on first creation: when the activity is recreated with saved state, the
        // restored fragment is kept.
        transaction.add(R.id.stores_frame_fragment, newFragment);
        transaction.commit();
        }
    }

    @Override
    public void updateTintColor() {
        // Tint updates go through the container layout, which changes only on tablets; phones keep
        // the inflated layout.
        updateContainerLayout();
    }

    private void updateContainerLayout(){
        // The column width comes from AppConfig.screenAdapterWidth, and the parent gets the tint
        // saved under "tintColorValue", or the default action bar color when none is saved.
        if (getResources().getBoolean(R.bool.isTablet)){
            final RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
            params.width = AppConfig.screenAdapterWidth(this);
            containerLayout.setLayoutParams(params);
            RelativeLayout containerParentLayout = (RelativeLayout) findViewById(R.id.containerParentLayout);
            int detailBackgroundColor = getSharedPreferences("config", Context.MODE_PRIVATE).
                    getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
            containerParentLayout.setBackgroundColor(detailBackgroundColor);
        }
    }
}
