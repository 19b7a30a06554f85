/*
 * Shows either one store's details or the list of store offers in the stores frame, chosen by a
 * boolean intent extra. On tablets it then fits the content column to the adapted width and paints
 * the surrounding layout with the saved tint.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.fragments.StoreInfoFragment;
import com.pelrilin.zeens.app.fragments.StoresOffresFragment;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.SessionObject;

import java.util.List;

public class StoresOfferActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stores);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Detail mode shows only the first store held in the session object, with the
        // add-to-favorite option turned off. A null or empty store list leaves the frame empty.
        if (getIntent().getBooleanExtra(getString(R.string.activity_marchand_is_marchand_detail), false)){
            List<StoreServerItem> mStores = SessionObject.getInstance().getmStores();
            if (mStores != null && mStores.size() > 0){
                StoreInfoFragment storeInfoFragment = new StoreInfoFragment();
                storeInfoFragment.setStoreServerItem(mStores.get(0));
                storeInfoFragment.setNeedAddToFavorite(false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace rather than add, so whatever the frame already holds, including a
                // fragment restored after recreation, is swapped for the new one.
                transaction.replace(R.id.stores_frame_fragment, storeInfoFragment);
                transaction.commit();
            }

        }
        else {
            StoresOffresFragment newFragment = StoresOffresFragment.getInstance();

            // add it to the activity
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.stores_frame_fragment, newFragment);
            transaction.commit();
        }
        // Runs after the fragment is chosen, on every creation. This is the only place the tablet
        // sizing and tint are applied, because updateTintColor is empty here.
        updateContainerLayout();
    }
    private void updateContainerLayout(){
        // Tablet only: the column width comes from AppConfig.screenAdapterWidth, and the saved
        // tint, or the default action bar color, is painted behind it.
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
    @Override
    public void updateTintColor() {

    }
}
