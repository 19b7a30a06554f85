/*
 * Settings screen that lists entries from a BetaSettingAdapter in a list view, built on the shared
 * publications base fragment. onCreateView binds the list and the swipe container field inherited
 * from the base class. onResume dismisses any open keyboard, and onDestroyView marks trends as new
 * in the database each time the view is torn down. The click, proximity and fallback callbacks it
 * implements have empty bodies, and pull-to-refresh does nothing here.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnAlertAdapterClickListener;
import com.pelrilin.zeens.widget.adapters.AlertsAdapter;
import com.pelrilin.zeens.widget.adapters.BetaSettingAdapter;
import com.pelrilin.zeens.widget.adapters.PublicationsProximityAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

public class BetaSettingFragment extends BasePublicationsFragment implements
        OnAlertAdapterClickListener,
        PublicationsProximityAdapter.PublicationsProximityListener,
        IFallbackListener {


    private ListView mHostsManager;
    private BetaSettingAdapter mAdapterSetting;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedpreferences;

    public static BetaSettingFragment newInstance() {
        BetaSettingFragment fragment = new BetaSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beta_setting, container, false);
        mHostsManager = (ListView) view.findViewById(R.id.hosts_list_view);
        // Assigns the base class's swipe-refresh field so that its refresh handling works on this
        // layout's container.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The adapter outlives the view, so when the view is recreated the same instance is
        // reattached to the new list view.
        if( mAdapterSetting == null) {
            mAdapterSetting = new BetaSettingAdapter(getContext());
        }
        mHostsManager.setAdapter(mAdapterSetting);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        // Returns a new alerts adapter on every call; the list view above is bound to
        // mAdapterSetting, not to this adapter.
        return new AlertsAdapter(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closing the keyboard needs a window token from a focused view; with no focus there is
        // nothing to hide.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.fragment_beta_setting_title);
    }

    @Override
    public void onRefresh() {
    }

    private void showFallbackFavoriteTitles() {
        BroadcastHelper.broadcast(11);
    }


    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView on every teardown of this screen's view, including when
        // it moves to the back stack.
        DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().setNewTrends();
        super.onDestroyView();
    }

    protected void onRefreshDone() {
        // Hides the progress indicator managed by the base class once a refresh completes.
        hideProgress();
    }

    @Override
    public void onItemClick(Publication publication) {
    }

    @Override
    public void onItemLongClick(Publication publication) {
    }

    @Override
    public void onClickPublication(Publication publication) {

    }

    @Override
    public void onClickSection(String section) {

    }

    @Override
    public void onProximityButtonClick(Publication publication) {

    }

    @Override
    public void onFallbackAppear() {

    }

    @Override
    public void onFallbackDisappear() {

    }
}
