/*
 * Shows the products of one brand's line as a refreshable list ordered by distance to stores.
 * Creation arguments carry the brand id, the source title and publication ids and a flow string;
 * onCreate reads them back and resolves the source publication whose title names the action bar. A
 * pull to refresh or the fallback view disappearing runs loadLineProducts, which fetches the line
 * from the web service, saves the items through PublicationsService, asks StoreService for store
 * distances and reloads the adapter on the UI thread. Tapping a proximity button opens
 * StoresActivity for the tapped publication.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class LineProductsPublicationsFragment extends BasePublicationsFragment implements IFallbackListener, PublicationsProximityAdapter.PublicationsProximityListener {

	/**
	 * Set only in onCreate when arguments exist; otherwise it stays null and is passed as null to
	 * the line request.
	 */
	private Long brandId;
	private Long sourceTitleId;
	private Long sourcePublicationId;
	/**
	 * Resolved in onCreate from the two source ids; getTitleActionBar reads its title, so it must
	 * be set before the action bar title is requested.
	 */
	private Publication publication; 
	
	/**
	 * Built in onCreate with this fragment as listener, so item and proximity button clicks come
	 * back to the callbacks below.
	 */
	private PublicationsProximityAdapter mAdapter;
    /**
     * Fetched from the application in onCreate, which the fragment lifecycle runs before onResume
     * uses it.
     */
    Tracker mTracker;

	/**
	 * Keys are string resources looked up through ContextManager's context, the same keys onCreate
	 * reads with getString. putLong unboxes each Long, so every id passed here must be non-null.
	 */
	public static LineProductsPublicationsFragment newInstanceForBrandId(Long brandId, Long sourceTitleId, Long sourcepublicationId, String flow){
		LineProductsPublicationsFragment fragment = new LineProductsPublicationsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_line_production_flow), flow);
		bundle.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_line_prudction_brand_id), brandId);
		bundle.putLong(ContextManager.getInstance().getContext().getString(R.string.activity_publication_line_product_title_id), sourceTitleId);
		bundle.putLong(ContextManager.getInstance().getContext().getString(R.string.activity_publication_line_product_publication_id), sourcepublicationId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getTitleActionBar() {
		return getString(R.string.fragment_line_production_title) + publication.getTitle().getName(); 
	}

	@Override
	public void onResume() {
		super.onResume();
		
        // The screen name is set before the hit is sent so the hit carries it; custom dimension 1
        // holds the user id from CommonCode.
        mTracker.setScreenName("Gamme");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
	}
	
	@Override
	public Boolean isActionBarIconVisible() {
		return true;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		Bundle args = getArguments(); 
		// With no arguments every id and the publication stay null.
		if (args != null){ 
			brandId = args.getLong(getString(R.string.fragment_line_prudction_brand_id));  
			sourceTitleId = args.getLong(getString(R.string.activity_publication_line_product_title_id)); 
			sourcePublicationId = args.getLong(getString(R.string.activity_publication_line_product_publication_id));  
			publicationFlow = args.getString(getString(R.string.fragment_line_production_flow)); 
			publication = PublicationsService.publicationForId(sourceTitleId, sourcePublicationId); 
		} 
		 
		mAdapter = new PublicationsProximityAdapter(getActivity(), this, false); 
		
        // Get tracker.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();
	} 
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public CustomBaseAdapter getAdapter() {
		return this.mAdapter;
	}
	
	private void loadLineProducts(){
		// The progress shown here is hidden by the success paths on the UI thread or by onFail.
		showProgress(); 
		PublicationsWebServices.getLineFromBrandId(brandId, new GetPublicationsWebServiceBlock() {
			
			@Override
			public void onSuccess(JSONArray response) {  
				// Items are saved with no flow type; the async result arrives as an Object and is
				// cast to the saved publication list.
				new PublicationsService().createOrUpdatePublicationsFromServerItems(response, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
					
					@Override
					public void processFinish(Object output) {
						final List<Publication> addedPublications = (List<Publication>)output;
						
						// A null activity means the fragment is detached, and the store search
						// needs an activity, so the chain stops here.
						if(getActivity() == null){
							return;
						}
 
						StoreService.launchSearchDistanceStores(addedPublications, getActivity(), new OnSearchDistanceStoresListener() {
  
							@Override
							public void onFoundStores(final LinkedHashMap<Publication, Double> publicationsWithDistance) {				
								if(getActivity() == null){
									return;
								}
								
								// Adapter and progress updates go through runOnUiThread so views
								// are touched on the UI thread whatever thread delivered the
								// distances.
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										onRefreshDone();
										mAdapter.reloadWithPublicationsAndDistance(publicationsWithDistance);
										hideProgress();
									}
								});
							} 
							
							@Override
							public void onFailedSearch() {
								if(getActivity() == null){
									return;
								} 
								
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Checked again because the runnable runs later and the
										// fragment may have been detached in between.
										if(getActivity() != null){
											onRefreshDone();
											// Without distances the list still shows the saved
											// publications, with a toast asking to retry.
											mAdapter.reloadWithPublications(addedPublications); 
											Toast.makeText(getActivity(), R.string.global_error_unknow_internet_try_later, Toast.LENGTH_LONG).show();
											hideProgress();
										}
									}
								});
							}
						});
					}
				});
			}
			
			@Override
			public void onFail(Exception exception) { 
				// A failed request leaves the current list as it is and only ends the refresh and
				// progress indicators.
				onRefreshDone();
				hideProgress();	 
			}
		});
		
	}
	
	@Override
	public void onRefresh() { 
		loadLineProducts();	
	}
	
	@Override
	public void onFallbackDisappear() {
		// Content is reloaded once the fallback view goes away, through the same path as a manual
		// refresh.
		loadLineProducts();
	}
	
	@Override
	public void onFallbackAppear() {}  
	
	@Override
	public void onItemClick(Publication publiation) {  
		onPublicationClicked(publiation);
	}
	
	@Override
	public void onItemLongClick(Publication publication) {}

	@Override
	public void onProximityButtonClick(Publication publication) {
		// StoresActivity receives the publication's title id and publication id under
		// resource-string keys.
		Intent intent = new Intent();
		
		intent.putExtra(getString(R.string.activity_publication_detail_base_title_id), publication.getTitle().getId());
		intent.putExtra(getString(R.string.activity_publication_detail_base_publication_id), publication.getPublicationId()); 
		
		intent.setClass(ContextManager.getInstance().getContext(), StoresActivity.class);
		startActivity(intent);
	}
}
