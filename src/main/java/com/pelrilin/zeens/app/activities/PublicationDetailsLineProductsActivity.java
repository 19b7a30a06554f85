/*
 * Shows the product line for a publication's brand. onCreate builds a
 * LineProductsPublicationsNewFragment from the brand, title and publication ids and the
 * publicationFlow held by the base activity, adds it on a fresh start, and then sizes the layout
 * for tablets. Taps on the Up button are logged to Flurry before the base class handles them.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.PublicationDetailsBaseActivity;
import com.pelrilin.zeens.app.fragments.LineProductsPublicationsNewFragment;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.utils.AppConfig;

public class PublicationDetailsLineProductsActivity extends PublicationDetailsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publications_details_line_products);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // The publication and its title from the base class must be non-null here, because they
        // are read without checks. The fragment is built on every create but used only when
        // savedInstanceState is null.
        LineProductsPublicationsNewFragment fragment = LineProductsPublicationsNewFragment.newInstanceForBrandId(publication.getTitle().getBrandId(),publication.getTitle().getId(),publication.getPublicationId(), publicationFlow);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.publications_details_frame_fragment, fragment);
            transaction.commit();
        }

        // Runs after setContentView so that the container views exist.
        updateContainerLayout();
    }

    /**
     * On tablets only, sets the container to AppConfig's adapted width and colors its parent with
     * the "tintColorValue" saved in the "config" preferences, or with the resource color when none
     * is saved.
     */
    private void updateContainerLayout() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout
                    .getLayoutParams();
            params.width = AppConfig.screenAdapterWidth(this);
            containerLayout.setLayoutParams(params);

            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
            RelativeLayout containerParentLayout = (RelativeLayout) findViewById(R.id.containerParentLayout);
            int backgroundColor = sharedPreferences.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
            containerParentLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FlurryCatalog.logTouchInformationFromPublicationLine();
        }
        return super.onOptionsItemSelected(item);
    }

}
