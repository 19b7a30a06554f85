/*
 * Shows a two-column grid of publications taken from one of three sources, picked in loadFamily:
 * the discovery list from user preferences when the "new" flag is set, a list handed to the
 * three-argument constructor when the alerts flag is set, or else a server fetch for the family
 * id. Arguments arrive either through the factory methods, which store them in a Bundle under
 * resource-string keys that onCreate reads back, or directly through that constructor. Every
 * branch keeps the list it shows in listPublicationsLocal, and onDestroy uses it to clear the new
 * flag of each title in the database on a background task. Both onRefresh and onFallbackDisappear
 * reload, and grid clicks are passed to onPublicationClicked.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BasePublicationsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.PublicationsAdapter;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.List;

import org.json.JSONArray;

public class FamilyPublicationsFragment extends BasePublicationsFragment implements AdapterView.OnItemClickListener, IFallbackListener {
    private String parentFamilyId;
    private String familyId;
    private String familyName;
    /**
     * Set only from the Bundle; when true it takes priority over the alerts flag both in
     * loadFamily and in the action bar title.
     */
    private boolean isNew = false;
    /**
     * Set by the three-argument constructor. It is passed to the adapter, picks the alerts branch
     * in loadFamily and picks the analytics screen name.
     */
    private boolean isAlertsFragment = false;
    Tracker mTracker;

    /**
     * Held only for the alerts branch, where it is shown exactly as given, including null.
     */
    List<Publication> listPublicationsForAlerts = null;
    /**
     * The list most recently handed to the adapter. It stays null until a load completes.
     */
    List<Publication> listPublicationsLocal = null;

    private PublicationsAdapter mAdapter;

    public FamilyPublicationsFragment() {
    }

    /**
     * The first parameter sets the alerts flag, not isNew. No Bundle is created here, so onCreate
     * keeps these values.
     */
    public FamilyPublicationsFragment(boolean isNewFamily, String familyName, List<Publication> pubs) {
        this.setIsAlertsFragment(isNewFamily);
        this.listPublicationsForAlerts = pubs;
        this.familyName = familyName;
    }

    @Override
    public String getTitleActionBar() {
        // For example, newInstanceForNew(true) leaves familyName null, so the title falls back to
        // the string resource.
        if (this.isNew())
            return this.getString(R.string.fragment_home_tab_nouveautes);
        return this.familyName;
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }


    /**
     * Keys are resolved through ContextManager's context because no fragment context exists yet.
     * They must match the getString keys that onCreate reads.
     */
    public static FamilyPublicationsFragment newInstanceForFamilyId(String parentFamilyId, String familyId, String familyName) {
        FamilyPublicationsFragment fragment = new FamilyPublicationsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_family_parent_family_id), parentFamilyId);
        bundle.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_family_family_id), familyId);
        bundle.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_family_family_name), familyName);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only the flag is stored, so the family id, parent id and name come back as null from the
     * Bundle in onCreate.
     */
    public static FamilyPublicationsFragment newInstanceForNew(boolean isNew) {
        FamilyPublicationsFragment fragment = new FamilyPublicationsFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_family_is_new), isNew);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Set on every create, before the arguments are read, whatever the source of the list.
        this.publicationFlow = "Catalogue|Navigation";

        // Null when the fragment came from a constructor; in that case the constructor's fields
        // are left as they are.
        if (bundle != null) {
            setParentFamilyId(bundle.getString(
                    getString(R.string.fragment_publications_family_parent_family_id)));

            setFamilyId(bundle.getString(
                    getString(R.string.fragment_publications_family_family_id)));

            setFamilyName(bundle.getString(
                    getString(R.string.fragment_publications_family_family_name)));

            // Missing key (family factory) yields false, so the server branch is used.
            setIsNew(bundle.getBoolean(
                    getString(R.string.fragment_publications_family_is_new), false));
        }

        // Built after the arguments are read. A single adapter instance survives view recreation,
        // which the count check in onViewCreated relies on.
        mAdapter = new PublicationsAdapter(getActivity(), false, isAlertsFragment);
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public CustomBaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Null when no menu resource defined the search item, hence the check.
        MenuItem start = menu.findItem(R.id.action_start_search);
        if (start != null) {
            start.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((GridView)mPublicationsGridView).setNumColumns(2);
        mPublicationsGridView.setOnItemClickListener(this);

        // Loads only when the adapter is empty, so rebuilding the view over an adapter that still
        // holds items does not trigger a new fetch.
        if (mAdapter.getCount() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        loadFamily();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard only if some view in the activity currently has focus.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Analytics
        if (isAlertsFragment)
            mTracker.setScreenName("Publications List");
        else
            mTracker.setScreenName("Catalog");

        // Custom dimension 1 carries the user id supplied by CommonCode.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());
    }

    @Override
    public void onDestroy() {
        // Mark the titles of the displayed publications as no longer new
        new AsyncTaskBase() {
            @Override
            public void backgroundFunction() {
                // Null or empty when nothing was loaded. Each title is looked up by id and skipped
                // if it is not in the database.
                if (listPublicationsLocal != null && listPublicationsLocal.size() > 0) {
                    for (Publication pub : listPublicationsLocal) {
                        final PublicationTitle title = DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().findTitleForId(pub.getTitle().getId());
                        if (title != null) {
                            title.setIsNew(false);
                            DatabaseManager.getDbManager().getDbHelper().getPublicationTitleDao().createOrUpdate(title);
                        }
                    }
                }
            }

            @Override
            public void postFunction(Object obj) {}
        }.execute();

        // Runs straight after execute without waiting, so the background loop reads
        // listPublicationsLocal after the fragment is destroyed.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the adapter's current list, which is the one last passed to
        // reloadWithPublications.
        onPublicationClicked((Publication) mAdapter.getItem(position));
    }

    private void loadFamily() {
        showProgress();

        // Order matters: isNew is checked before the alerts flag. Both local branches update the
        // grid synchronously and stop the indicators at once.
        if (isNew()) {
            listPublicationsLocal = UserPreferencesService.publicationsForDiscovery();
            mAdapter.reloadWithPublications(listPublicationsLocal);
            onRefreshDone();
            hideProgress();
        } else if (isAlertsFragment()) {
            listPublicationsLocal = listPublicationsForAlerts;
            mAdapter.reloadWithPublications(listPublicationsLocal);
            onRefreshDone();
            hideProgress();
        } else {
            // Delays the request by 500 ms on the Handler of the calling thread's Looper, then
            // asks the server for this family's publications.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PublicationsWebServices.getFamilyPublicationsFromFamilyId(
                            getFamilyId(),
                            false,
                            10,
                            new GetPublicationsWebServiceBlock() {
                                @Override
                                public void onSuccess(JSONArray jsonArray) {
                                    PublicationsService publicationsService = new PublicationsService();
                                    // The server items are saved or updated locally, and the
                                    // resulting list arrives as the untyped output of
                                    // processFinish.
                                    publicationsService.createOrUpdatePublicationsFromServerItems(jsonArray, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                                        @Override
                                        public void processFinish(final Object output) {
                                            // If the fragment has been detached, the result is
                                            // dropped and the indicators are left as they are.
                                            if (getActivity() == null)
                                                return;
                                            // Grid and indicator changes are posted to the UI
                                            // thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<Publication> list = (List<Publication>) output;
                                                    onRefreshDone();

                                                    listPublicationsLocal = list;
                                                    mAdapter.reloadWithPublications(listPublicationsLocal);
                                                    mAdapter.notifyDataSetChanged();

                                                    hideProgress();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFail(Exception exception) {
                                    onRefreshDone();
                                    hideProgress();
                                    Log.e("onFail", "Exception", exception);
                                    DisplayHelper.displayConnexionProblemError(getActivity());
                                }
                            }
                    );
                }
            }, 500);
        }
    }

    public String getParentFamilyId() {
        return parentFamilyId;
    }

    public void setParentFamilyId(String parentFamilyId) {
        this.parentFamilyId = parentFamilyId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() { return familyName; }

    public void setFamilyName(String familyName) {  this.familyName = familyName; }

    @Override
    public void onFallbackDisappear() {
        loadFamily();
    }

    @Override
    public void onFallbackAppear() {

    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isAlertsFragment() {
        return isAlertsFragment;
    }

    public void setIsAlertsFragment(boolean isAlertsFragment) {
        this.isAlertsFragment = isAlertsFragment;
    }

}
