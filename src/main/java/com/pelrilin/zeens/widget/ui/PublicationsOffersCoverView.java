/*
 * Shows up to two publication covers, inflated from a layout, and opens a publication details
 * screen when one is tapped. init finds the two PublicationCoverView children and attaches click
 * listeners. The listeners read the firstPublication and secondPublication fields, which only
 * loadPublicationCover sets. Until loadPublicationCover has run, taps on either cover do nothing.
 * The second cover is hidden whenever no second publication is given.
 */
package com.pelrilin.zeens.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.utils.ViewContentMode;

public class PublicationsOffersCoverView extends RelativeLayout {
	
	PublicationCoverView publicationCoverFirstContent;
	PublicationCoverView publicationCoverSECONDContent;
	
	private View rootView;
	private LayoutInflater mInflater;
	
	
	private Publication firstPublication;
	private Publication secondPublication;
	private boolean nedToChangeUrl = false;
	private int dragThreshold = 10;
	int downX = 0;
	int downY = 0;

	
	
	public PublicationsOffersCoverView(Context context) {
		super(context);
		init();
	}

	public PublicationsOffersCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublicationsOffersCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init()
	{
		mInflater = LayoutInflater.from(getContext());
		
		 // With attachToRoot true, the layout's views are added to this view, so the lookups below
		 // search this view's children.
		 rootView = mInflater.inflate(R.layout.view_publication_offers_cover_image, this, true);
		 
		 publicationCoverFirstContent = (PublicationCoverView) rootView.findViewById(R.id.publicationCoverFirstContent);
		 publicationCoverSECONDContent = (PublicationCoverView) rootView.findViewById(R.id.publicationCoverSecondContent);
		
		 publicationCoverFirstContent.setIsInExplorer(false);
		 publicationCoverSECONDContent.setIsInExplorer(false);
		 
		 publicationCoverFirstContent.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Details open only when a publication is stored and the context is a
                 // MainActivity, which owns the tab host used below.
                 if (PublicationsOffersCoverView.this.firstPublication != null && (Activity) getContext() instanceof MainActivity) {
                     // The final true argument is passed for both covers; the fragment is pushed
                     // onto the "tagHome" tab.
                     PublicationDetailsFragment publicationDetailsFragment = PublicationDetailsFragment.newInstance(firstPublication.getTitle().getId(), firstPublication.getPublicationId(), firstPublication.getGuidIssueId(), true);
                     ((MainActivity) getContext()).getTabHost().pushFragments("tagHome", publicationDetailsFragment);
                 }
             }
         });
		 
		 publicationCoverSECONDContent.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // A null second publication makes this tap do nothing; the second cover is also
                 // hidden then.
                 if (PublicationsOffersCoverView.this.secondPublication != null) {
                     PublicationDetailsFragment publicationDetailsFragment = PublicationDetailsFragment.newInstance(secondPublication.getTitle().getId(), secondPublication.getPublicationId(), secondPublication.getGuidIssueId(), true);
                     ((MainActivity) getContext()).getTabHost().pushFragments("tagHome", publicationDetailsFragment);
                 }
            }
          });
		
	}

	
	
	/**
	 * Update cover views with the given publications informations
	 * @param pFirstPublication
	 * @param pSecondPublication
	 * @param viewContentMode
	 * @param needToChangeUrl
	 */
	public void loadPublicationCover(Publication pFirstPublication,Publication pSecondPublication ,ViewContentMode viewContentMode,boolean needToChangeUrl)
	{
		// Both fields are set before the null checks, so passing null clears the stored
		// publication and stops that cover from opening details.
		this.firstPublication = pFirstPublication;
		this.secondPublication = pSecondPublication;
		
		this.nedToChangeUrl = needToChangeUrl;
		if(pFirstPublication != null){
			// A null first publication skips this reload, so that cover keeps whatever it showed
			// before.
			publicationCoverFirstContent.loadPublicationCover(pFirstPublication, viewContentMode, needToChangeUrl);
			publicationCoverFirstContent.isPriceExplorerActive(true);
		}
		if(pSecondPublication != null){
			publicationCoverSECONDContent.loadPublicationCover(pSecondPublication, viewContentMode, needToChangeUrl);
			publicationCoverSECONDContent.isPriceExplorerActive(true);
			publicationCoverSECONDContent.setVisibility(View.VISIBLE);
		}
		else 
		{
			// The second cover is hidden when there is no second publication; a later call with
			// a second publication makes it visible again.
			publicationCoverSECONDContent.setVisibility(View.GONE);
		}
	}
	
	
	
	
}
