/*
 * Base for screens that show one publication. A static factory packs the flow, title id,
 * publication id, issue GUID and add-to-favourite flag into an Intent under keys from string
 * resources, and onCreate reads them back with the same keys. When both ids are missing it falls
 * back to the session's ids, records the publication on a favourite title, and loads the
 * publication by ids or by GUID. Subclasses use the protected fields, and publication stays null
 * when no lookup matches.
 */
package com.pelrilin.zeens.app.activities.abstr;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.SessionObject;

public class PublicationDetailsBaseActivity extends BaseActionBarActivity {


    protected String publicationFlow = null;
    protected Publication publication = null;
    protected boolean needAddToFavorite = false;
    protected boolean startFromAds = false;
    protected boolean startFromNotification = false;

    /**
     * Keys come from the application context's strings, matching the getString lookups in
     * onCreate. The started-from-notification extra is not set here and must be added by the
     * caller.
     */
    public static <T> Intent newIntentForPublication(Context context,
                                                     String flowID,
                                                     long titleId,
                                                     long publicationId,
                                                     String guidIssueId,
                                                     boolean needAddToFavorite,
                                                     Class<T> classe) {

        Intent intent = new Intent(context, classe);

        intent.putExtra(
                ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_flow),
                flowID);
        intent.putExtra(
                ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_title_id),
                titleId);
        intent.putExtra(
                ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_publication_id),
                publicationId);
        intent.putExtra(
                ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_guid_issue_id),
                guidIssueId);
        intent.putExtra(
                ContextManager.getInstance().getContext().getString(R.string.activity_publication_detail_base_add_favorite),
                needAddToFavorite);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        publicationFlow = intent.getStringExtra(getString(R.string.activity_publication_detail_base_flow));
        needAddToFavorite = intent.getBooleanExtra(getString(R.string.activity_publication_detail_base_add_favorite), false);
        startFromAds = intent.getBooleanExtra("IsStartedFromCampinsAds", false);

        startFromNotification = intent.getBooleanExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_started_from_notification), false);
        // A notification start counts as an ads start as well, so startFromAds is true whenever
        // startFromNotification is.
        if (startFromNotification) {
            startFromAds = true;
        }

        long titleId = intent.getLongExtra(getString(R.string.activity_publication_detail_base_title_id), 0);
        long publicationId = intent.getLongExtra(getString(R.string.activity_publication_detail_base_publication_id), 0);
        String guidIssueId = intent.getStringExtra(getString(R.string.activity_publication_detail_base_guid_issue_id));


        // Ids of 0, the default when an extra is absent, mean no publication was passed, so the
        // session's title and issue are used and notification 2 is cleared. A zero value passed on
        // purpose takes the same path.
        if (titleId == 0L && publicationId == 0L) {
            titleId = SessionObject.getInstance().getTitleId();
            publicationId = SessionObject.getInstance().getIssueid();

            NotificationManager notifManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(2);
        }

        // If the title is a favourite, its last publication is set to this one before loading,
        // but only when publicationId is positive.
        FavoriteTitle favTitle = CatalogFavoritesService.FinfFavoriteForTitleId(titleId);
        if (favTitle != null && publicationId > 0L) {
            favTitle.setLastPublicationId(publicationId);
            CatalogFavoritesService.createOrUpdateFavorite(favTitle);
        }

        CatalogFavoritesService.FinfFavoriteForTitleId(titleId);

        // Ids win over the GUID only when both are positive. Example: title 5 with publication 0
        // and a GUID goes to the GUID lookup; with no GUID, publication stays null.
        if (titleId > 0L && publicationId > 0L) {

            publication = PublicationsService.publicationForId(titleId, publicationId);
        } else if (guidIssueId != null) {

            publication = PublicationsService.publicationByGuid(guidIssueId);

        }
        // The bar title is set only when a publication was found; the base's custom view hides the
        // default title, so this value is not shown.
        if(publication != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(publication.getTitle().getName());
        }

    }

    /**
     * Empty, so a tint change only repaints the base action bar and status bar on these screens.
     */
    @Override
    public void updateTintColor() {

    }
}
