package com.pelrilin.zeens.app.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.PublicationDetailsBaseActivity;
import com.pelrilin.zeens.external.touchimageview.TouchImageView;
import com.pelrilin.zeens.utils.CommonCode;

/**
 * Shows one image of a publication full screen, with pinch zoom: the image given in the url extra
 * (an image of the table of contents), otherwise the publication's cover. It closes itself when it
 * has neither.
 */
public class PublicationDetailsZoomCoverActivity extends PublicationDetailsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_publication_details_zoom_cover);
        TouchImageView imageView = (TouchImageView) findViewById(R.id.zoom_cover_image_view);

        String url = getIntent().getStringExtra(getString(R.string.activity_publication_detail_url_image));
        if (url == null && publication != null && publication.getCover() != null) {
            // The cover goes through the same device adaptation as the detail screen's cover.
            url = CommonCode.geturlImageToDeviceByHost(this, publication.getCover().getCoverUrl());
        }

        if (url == null) {
            finish();
            return;
        }

        if (publication != null && publication.getTitle() != null) {
            setActionBarTitle(publication.getTitle().getName());
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
