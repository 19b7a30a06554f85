/*
 * Abstract base for screens that show publications in a grid inside a pull-to-refresh container.
 * Subclasses supply the adapter and implement onRefresh, and the grid is bound to that adapter
 * once the view exists. Progress appears as the swipe-refresh spinner instead of BaseFragment's
 * dialog. Tapping a publication opens its detail screen in whatever way the host activity
 * supports.
 */
package com.pelrilin.zeens.app.fragments.abstr;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.PublicationDetailsActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.activities.abstr.PublicationDetailsBaseActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.app.fragments.SearchCatalogFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

public abstract class BasePublicationsFragment extends BaseFallbackFragment implements SwipeRefreshLayout.OnRefreshListener {


    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected AbsListView mPublicationsGridView;
    protected String publicationFlow = null;

    @Override
    public String getTitleActionBar() {
        return super.getTitleActionBar();
    }

    /**
     * Called twice in onViewCreated, once to bind the grid and once more afterwards, so it is
     * expected to return the same adapter each time.
     */
    public abstract CustomBaseAdapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publications_layout, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The view found by id is cast to GridView, so the layout must contain a GridView with
        // this id.
        mPublicationsGridView = (GridView) rootView.findViewById(R.id.publications_grid_view);
        rootView.setBackgroundColor(Color.WHITE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setOnRefreshListener(this);
        if (mPublicationsGridView != null) {
            // Using an empty StateListDrawable as the selector removes the default pressed and
            // selected highlight on grid items.
            mPublicationsGridView.setSelector(new StateListDrawable());
            mPublicationsGridView.setAdapter(getAdapter());
        }
        getAdapter().getCount();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home logs an analytics event and the search action pushes a search screen. Every case
        // then continues to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                FlurryCatalog.logTouchInformationFromCatalog();
                break;
            case R.id.action_start_search:
                pushFragmentInCurrentTab(new SearchCatalogFragment());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the detail fragment from the publication's title id, publication id and issue guid,
     * so publication.getTitle() must not be null.
     */
    protected void onPublicationClicked(Publication publication) {
        // This passes true to newInstance. In the stores activities it uses a different slide
        // animation from pushFragmentInCurrentTab. Other activities (the line products one) open
        // the detail in PublicationDetailsActivity.
        PublicationDetailsFragment fragment = PublicationDetailsFragment.newInstance(publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(),true);
        if(getActivity() instanceof MainActivity) {
            pushFragmentInCurrentTab(fragment);
        }else if(getActivity() instanceof StoresActivity || getActivity() instanceof StoresOfferActivity) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Only enter and exit animations are set, so popping back uses no custom animation.
            transaction.setCustomAnimations(
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
            transaction.replace(R.id.stores_frame_fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }else {
            // This intent passes false where the fragment path passes true. It goes through the
            // overridden startActivity, so it is started for a result.
            startActivity(PublicationDetailsBaseActivity.newIntentForPublication(getActivity(), null, publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), false, PublicationDetailsActivity.class));
        }
    }

    protected void onRefreshDone() {
        hideProgress();
    }

    /**
     * First queues a reset, then posts setRefreshing(true) to the layout's queue. The two posts
     * run in order, reset then show, after pending layout work. mSwipeRefreshLayout must already
     * exist, so this must run after onCreateView.
     */
    @Override
    protected void showProgress() {
        hideProgress();
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void hideProgress() {
        // Posted rather than called directly, so it stays in order with any pending showProgress
        // post.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
