/*
 * Shows a barcode image with a close button, in one of two modes chosen by a boolean Intent extra
 * that defaults to offer mode. Offer mode draws a horizontal SKU barcode from a string extra.
 * Otherwise the title and publication ids look up a publication through PublicationsService, and
 * its press barcode is drawn. Both modes size the image in density-independent units, and the
 * close button and, on tablets, the backdrop take the stored tint color.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.CodeBarUtils;

public class BarCodeActivity extends BaseActionBarActivity{

    ImageView imgCode;
    TextView btnFermer;

    /**
     * Assigned only in non-offer mode, and only once both ids are non-zero.
     */
    Publication publication;
    @Override
    public void updateTintColor() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_code);



        imgCode = (ImageView) findViewById(R.id.offre_code_bar_image_viewer);
        btnFermer = (TextView) findViewById(R.id.offre_code_bar_fermer);

		// Get screen metrics to compute the bars dimensions
        boolean isOfferType = getIntent().getBooleanExtra(   getString( R.string.activity_bar_code_type_Offer), true );

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        CodeBarUtils cbu = new CodeBarUtils(BarCodeActivity.this);

        // Tint comes from the config preferences, with the default action bar color as fallback,
        // and colors the close button text.
        final SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE );
        int tintColor = sharedPref.getInt("tintColorValue",  getResources().getColor(R.color.ab_background_color_pelrilin));

        this.btnFermer.setTextColor(tintColor);

        if (isOfferType) {
            // Pixels are divided by density and truncated to dp, and the height is one fifth of
            // the screen; for example, 1080x1920 px at density 2.625 gives 411 wide and 146 high.
            int screenWidth = (int)(getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density);

            int screenHeight = (int)((getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().density)/5);
			//get intent data
            Bitmap bitmap = cbu.stripPublicationSKUBarcode(getIntent().getStringExtra(getString(R.string.activity_bar_code)),screenWidth,screenHeight, BarCodeActivity.this, CodeBarUtils.Orientation.Horizontal);
            imgCode.setImageBitmap(bitmap);
        } else {

            int screenWidth = (int)(getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density);
            int screenHeight = (int)((getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().density)/5);
                        // Missing ids default to 0.
                        Long titleId = getIntent().getLongExtra(getString(R.string.fragment_publications_titleId), 0);
                        Long publicationId = getIntent().getLongExtra(getString(R.string.fragment_publications_publicationId), 0);
            // Both ids must be non-zero to look up a publication; otherwise no bitmap is set and
            // the image view keeps its inflated content.
            if (titleId != 0 & publicationId != 0) {
                 publication = PublicationsService.publicationForId(titleId, publicationId);
                Bitmap bitmap = cbu.stripPublicationPressBarcode(publication,screenWidth,screenHeight);
                imgCode.setImageBitmap(bitmap);
            }

		}

        // Closing only finishes this activity and returns to the previous screen.
        btnFermer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.updateContainerLayout();
    }

    /**
     * Tablet-only layout: the container gets the width from AppConfig.screenAdapterWidth, and the
     * parent is filled with the stored tint color or the default action bar color.
     */
    private void updateContainerLayout() {
        if(getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)rl.getLayoutParams();
            relativeParams.width = AppConfig.screenAdapterWidth(this);
            rl.setLayoutParams(relativeParams);

            RelativeLayout parentlayout = (RelativeLayout)this.findViewById(R.id.containerParentLayout);

            int tintColor = this.getSharedPreferences( "config",  0 ).getInt("tintColorValue",  this.getResources().getColor(R.color.ab_background_color_pelrilin) );
            parentlayout.setBackgroundColor(tintColor);
        }
    }

    /**
     * Hides the support action bar whenever the screen resumes, if one is present.
     */
    public void onResume() {
        super.onResume();
        if (getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }

    }
}
