/*
 * Shows a list of publications handed in from outside in a grid whose column count follows the
 * screen width. setSelectedPublications supplies the list and optionally a title that replaces the
 * default action bar title. onViewCreated builds the grid and its adapter, and onResume then
 * pushes the list into the adapter on every resume. The swipe layout serves only as a progress
 * indicator, through showProgress and hideProgress, and pulling it runs an empty onRefresh.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectionDetailFragment extends BaseFallbackFragment implements SwipeRefreshLayout.OnRefreshListener
{
	private View view;
	protected RecyclerView mRecyclerViewFavoris;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected RecyclerView.LayoutManager mLayoutManagerFavoris;
	private PublicationsRecyclerAdapter mAdapterFavoris;
	RelativeLayout linearFavorisView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	boolean firstDisplay = true;
	/**
	 * Starts empty, so without a call to setSelectedPublications the grid stays blank.
	 */
	List<Publication> selectedPublications = new ArrayList<Publication>();
	String title;
	Tracker mTracker;

	public static SelectionDetailFragment newInstance() {
		return new SelectionDetailFragment();
	}

	public SelectionDetailFragment() {
		// Required empty public constructor
	}

	public void setSelectedPublications(List<Publication> publications)
	{
		this.selectedPublications = publications;
	}


	/**
	 * A null title falls back to the default string in getTitleActionBar.
	 */
	public void setSelectedPublications(List<Publication> publications, String title)
	{
		this.selectedPublications = publications;
		this.title = title;
	}

	@Override
	public Boolean isActionBarIconVisible() {
		return true;
	}

	@Override
	public Boolean isActionBarVisible() {
		return true;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) this.getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public String getTitleActionBar() {
        if (title != null)
            return title;
        return getString(R.string.fragment_stores_selection_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Séletion Store");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())

                .build());
        // Runs after onViewCreated in the lifecycle, so the adapter it fills already exists.
        loadFavoritePublications();

    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_detail_selection_layout, container, false);
		mRecyclerViewFavoris = (RecyclerView) view.findViewById(R.id.profilRecyclerViewFavoris);

        mRecyclerViewFavoris.setVisibility(View.VISIBLE);
        linearFavorisView = (RelativeLayout) view.findViewById(R.id.linearFavoris);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// screen width in dp
		int screenHeightDp = (int) ((metrics.widthPixels) / metrics.density);
		int idealWidthRatio = 86;
		Double ratio = Math.floor(screenHeightDp / (float) idealWidthRatio);

		// Integer division happens before floor, so 360 dp gives 3 columns and 479 dp still gives
		// 3. This value replaces the ratio computed just above.
		ratio = Math.floor(screenHeightDp / 120);

		mLayoutManagerFavoris = new GridLayoutManager(getActivity(), ratio.intValue());
		mRecyclerViewFavoris.setLayoutManager(mLayoutManagerFavoris);
		mRecyclerViewFavoris.scrollToPosition(0);
		// The adapter outlives a recreated view and is reattached to the new RecyclerView.
		if (mAdapterFavoris == null) {
			mAdapterFavoris = new PublicationsRecyclerAdapter(getActivity());
		}
		mRecyclerViewFavoris.setAdapter(mAdapterFavoris);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onRefreshDone()
	{
		hideProgress();
	}

     protected void showProgress()
    {
        // Posted to the layout, so the change runs on the UI thread after the layout's queued
        // work.
        mSwipeRefreshLayout.post(new Runnable() {
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    protected void hideProgress()
    {
        mSwipeRefreshLayout.post(new Runnable() {
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

	public void loadFavoritePublications()
	{
		// An empty list leaves the grid and the adapter untouched, so earlier contents stay shown.
		if (selectedPublications.size() > 0)
		{
			mRecyclerViewFavoris.setVisibility(View.VISIBLE);
			mAdapterFavoris.reloadWithPublications(selectedPublications);
		}
	}

	@Override
	public void onRefresh()
	{

	}

}
