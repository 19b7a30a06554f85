/*
 * Shows a brand's product line in a parallax RecyclerView with dividers and sticky headers, fed by
 * PublicationsProximityNewAdapter. onCreate reads the brand id, source ids and flow from the
 * arguments and resolves the source publication for the action bar title. onCreateView builds the
 * list, hides the layout's radio group and its frame, and creates the distance adapter once per
 * fragment instance. onViewCreated starts a load only when that adapter is empty. loadLineProducts
 * fetches the brand line, saves it, ranks it by store distance and reloads the distance adapter on
 * the UI thread. onDestroy clears the adapter's data and unbinds drawables from the root view and
 * the list.
 */
package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityNewAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxRecyclerView;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * As the adapter's alert listener, this fragment receives its progress and dialog requests through
 * the Listner callbacks below.
 */
public class LineProductsPublicationsNewFragment extends BasePublicationsFragment implements PublicationsProximityNewAdapter.PublicationsAlertListener{

	private Long brandId;
	private FrameLayout frameRadioGroup;
	private RadioGroup radioGroup;
	private Long sourceTitleId;
	private Long sourcePublicationId;
	/**
	 * Resolved in onCreate; getTitleActionBar reads its title, so it must exist before the title
	 * is asked for.
	 */
	private Publication publication; 
	private ParallaxRecyclerView mListByDistance;
	private StickyHeaderDecoration decorDistance;
	/**
	 * The adapter actually attached to the visible list and reloaded by loadLineProducts.
	 */
	private PublicationsProximityNewAdapter mAdapterDistance;
	/**
	 * Only returned by getAdapter; in this class it is never attached to mListByDistance or
	 * reloaded.
	 */
	private PublicationsProximityAdapter mAdapter;

    Tracker mTracker;
    /**
     * Kept so onDestroy can unbind drawables from the whole view tree.
     */
    View rootView;

	/**
	 * Writes the same resource-string keys that onCreate reads; putLong unboxes each Long, so none
	 * may be null.
	 */
	public static LineProductsPublicationsNewFragment newInstanceForBrandId(Long brandId, Long sourceTitleId, Long sourcepublicationId, String flow){
		LineProductsPublicationsNewFragment fragment = new LineProductsPublicationsNewFragment();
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

        // Screen name is set before sending so the view hit carries it, with the user id in custom
        // dimension 1.
        mTracker.setScreenName("Gamme");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		rootView =	inflater.inflate(R.layout.fragment_new_favorite_publication, container, false);
        mListByDistance = (ParallaxRecyclerView) rootView.findViewById(R.id.list_by_distance);
        // Inherited field, assigned so the base class can drive the swipe refresh indicator.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.fragment_favorite_publication_layout_radioGroup);
        frameRadioGroup = (FrameLayout) rootView.findViewById(R.id.radio_group_favorite_publication);
        // The layout's radio group and its frame are hidden, leaving only the distance list
        // visible.
        radioGroup.setVisibility(View.GONE);
        frameRadioGroup.setVisibility(View.GONE);

        final DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setColorResource(R.color.accent_material_light)
                .build();

        mListByDistance.setHasFixedSize(true);
        mListByDistance.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListByDistance.addItemDecoration(divider);

        // Adapter and sticky header decoration live as long as the fragment, not the view; when
        // the view is recreated the same adapter and its rows are reattached, so onViewCreated
        // finds rows and skips reloading.
        if(mAdapterDistance == null){
            mAdapterDistance = new PublicationsProximityNewAdapter(getActivity(), this, true, true);
            decorDistance = new StickyHeaderDecoration(mAdapterDistance, false);
            setHasOptionsMenu(true);
        }

        mListByDistance.setAdapter(mAdapterDistance);
        // Inserted at index 1, right after the divider added above at index 0, so headers are
        // applied after the dividers.
        mListByDistance.addItemDecoration(decorDistance,1);

        return rootView;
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

		// Built with a null listener, so clicks from this adapter reach no callback in this class.
		mAdapter = new PublicationsProximityAdapter(getActivity(), null , false);
        // Get tracker.
        mTracker = ((ZeensApplication) getActivity().getApplication()).getDefaultTracker();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run, so mAdapterDistance is set; a load starts only on an empty
        // list. For example, returning from the back stack with rows already loaded makes no
        // request.
        if(mAdapterDistance.getItemCount() == 0){
            onRefresh();
        }
	}

	@Override
	public CustomBaseAdapter getAdapter() {
		return this.mAdapter;
	}

    /**
     * Method call when fragment is destroyed
     * Unbind drawables associate to the rootView and adapter datas.
     * Allows to clear memory
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView and mListByDistance are still the references from the last onCreateView.
        unbindDrawables(rootView);
        mAdapterDistance.clearData();
        mAdapterDistance.unbindDrawables(mListByDistance);
        // These calls only request collection; the runtime may ignore them.
        System.gc();
        System.gc();
        Runtime.getRuntime().gc();
    }
	private void loadLineProducts() {
		// Hidden again by the success paths on the UI thread or by onFail.
		showProgress();
		PublicationsWebServices.getLineFromBrandId(brandId, new GetPublicationsWebServiceBlock() {

			@Override
			public void onSuccess(JSONArray response) {
				// Items are saved with no flow type; the async result is cast to the list of saved
				// publications.
				new PublicationsService().createOrUpdatePublicationsFromServerItems(response, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						final List<Publication> addedPublications = (List<Publication>)output;

						// A null activity means the fragment is detached, and the store search
						// needs one, so processing stops.
						if(getActivity() == null){
							return;
						}

						StoreService.launchSearchDistanceStores(addedPublications, getActivity(), new OnSearchDistanceStoresListener() {

							@Override
							public void onFoundStores(final LinkedHashMap<Publication, Double> publicationsWithDistance) {
								if(getActivity() == null){
									return;
								}

								// Adapter and progress updates run on the UI thread whatever
								// thread delivered the distances.
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										onRefreshDone();
										mAdapterDistance.reloadWithPublicationsAndDistance(publicationsWithDistance);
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
										// Checked again because the fragment may detach before the
										// queued runnable runs.
										if(getActivity() != null){
											onRefreshDone();
											// Without distances the saved publications are still
											// listed, and a toast asks the user to try later.
											mAdapterDistance.reloadWithPublications(addedPublications);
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
				// A failed request keeps the current rows and only ends the refresh and progress
				// indicators.
				onRefreshDone();
				hideProgress();
			}
		});

	}

    @Override
    public void showCustomDialogListner(String title, String message) {
    }

    @Override
    public void showProgressListner() {
        // The adapter's progress requests show the image-based progress indicator instead of the
        // main one.
        showProgressImage();
    }

    @Override
    public void hideProgressListner() {
        hideProgressImage();
    }
    @Override
	public void onRefresh() {
		// Refresh and the initial load in onViewCreated both go through loadLineProducts.
		loadLineProducts();
	}

	@Override
	public void onItemClick(Publication publiation) {
		onPublicationClicked(publiation);
	}

	@Override
	public void onItemLongClick(Publication publication) {}

}
