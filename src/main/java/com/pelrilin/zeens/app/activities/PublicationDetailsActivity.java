/*
 * Shows one publication's details by adding a PublicationDetailsFragment built from the
 * publication and startFromAds inherited from the base activity. It finishes at once when no
 * publication or title is available.
 */
package com.pelrilin.zeens.app.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.PublicationDetailsBaseActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;

public class PublicationDetailsActivity extends PublicationDetailsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_publications_details);

        if (publication != null && publication.getTitle() != null) {
            Log.e("debug", "**********************ZeensApplication test**********************");
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the one already added, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                PublicationDetailsFragment fragment = PublicationDetailsFragment.newInstance(publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), startFromAds);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.publications_details_frame_fragment, fragment);
                transaction.commit();
            }
        } else {
            finish();
        }
    }

    /**
     * Taps on the Up button are logged to Flurry before the base class handles the item.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FlurryCatalog.logTouchInformationFromPublicationLine();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was opened from an ad, the activity is also finished after the base back
        // handling.
        if(startFromAds) {
            finish();
        }
    }

}
