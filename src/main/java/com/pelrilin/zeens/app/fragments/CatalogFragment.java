/*
 * Browses a tree of catalog families in a grid, one fragment per level. Each level receives its
 * parent id, own id and display name as arguments. The root level has no arguments, shows the
 * generic title and a preferences icon, and reloads the catalog from the web service when
 * CatalogService reports it stale, both on resume and when a fallback screen disappears. Tapping a
 * family with sub-items pushes a deeper CatalogFragment, while tapping any other family pushes the
 * publications list for that family. The grid's column count is computed from its width after
 * layout.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.UserPreferencesActivity;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogNavigationWebServiceBlock;
import com.pelrilin.zeens.server.webservices.CatalogNavigationWebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.widget.adapters.CatalogAdapter;

import java.util.List;

import org.json.JSONArray;

public class CatalogFragment extends BaseFallbackFragment implements AdapterView.OnItemClickListener, IFallbackListener {

    private String parentFamilyId;
    private String familyId;
    private String familyName;

    GridView gridView;
    private CatalogAdapter catalogAdapter;

    private MenuItem mSearchItem;
    @Override
    public String getTitleActionBar() {
        return familyName;
    }

    /**
     * The argument keys come from string resources via the app context, so they match the keys
     * onCreate resolves with getString.
     */
    public static CatalogFragment newInstanceForFamilyId(String parentFamilyId, String familyId, String familyName) {
        CatalogFragment catalogFragment = new CatalogFragment();

        Bundle args = new Bundle();
        args.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_catalog_parent_family_id), parentFamilyId);
        args.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_catalog_family_id), familyId);
        args.putString(ContextManager.getInstance().getContext().getString(R.string.fragment_catalog_family_name), familyName);
        catalogFragment.setArguments(args);
        return catalogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Asks the activity to rebuild its options menu so onCreateOptionsMenu can hide the search
        // item for this level.
        getActivity().supportInvalidateOptionsMenu();

        Bundle arguments = getArguments();

        if (arguments != null){
            setParentFamilyId(arguments.getString(getString(R.string.fragment_catalog_parent_family_id)));
            setFamilyId(arguments.getString(getString(R.string.fragment_catalog_family_id)));
            setFamilyName(arguments.getString(getString(R.string.fragment_catalog_family_name)));
        } else {
            // Missing arguments mark the root level, which keeps null family ids and uses the
            // generic catalog title.
            setFamilyName(getString(R.string.fragment_catalog_title));
        }
    }

    @Override
    public Boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public Drawable getIconActionBar() {
        Bundle arguments = getArguments();
        if ( arguments != null){
            // Root means no "Arguments" and so display home menu in actionbar
            return super.getIconActionBar();
        } else {
            // At the root, this slot shows a preferences icon instead of the base class's home
            // icon.
            return getResources().getDrawable(R.drawable.favorisettings);
        }
    }

    @Override
    public void onActionBarIconClick() {
        Bundle arguments = getArguments();
        if ( arguments != null){
            // Root means no "Arguments" and so manage home menu in actionbar
            super.onActionBarIconClick();
        } else {
            // Opens user preferences in cancellable mode; request code 2000 identifies the result
            // when it comes back.
            Intent userPrefIntent = new Intent(getActivity(), UserPreferencesActivity.class);
            userPrefIntent.putExtra(getString(R.string.activity_user_pref_cancellable), true);
            startActivityForResult(userPrefIntent, 2000);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_layout, container, false);
        // 1. Get a reference to the grid in the layout.
        GridView gridView = (GridView) view.findViewById(R.id.catalogGridView);
        // The grid found here is a local variable used only to attach the click listener; the
        // field is assigned in onViewCreated.
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Get a reference to the grid in the layout.
        gridView = (GridView) view.findViewById(R.id.catalogGridView);

        // The adapter survives view recreation, so its family id is set once and kept for the rest
        // of this fragment's life.
        if  (catalogAdapter == null) {
            // 2. Create the adapter
            catalogAdapter = new CatalogAdapter(getActivity(), gridView);
            catalogAdapter.setFamilyId(familyId);
        }

        // Deferred until after layout so getWidth returns the grid's real width.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // Converts 146 dp to pixels; at density 2.0 that is 292 px, so a 1080 px wide grid
                // gets 1080 / 292 = 3 columns.
                int viewSize = (int) (146 * getContext().getResources().getDisplayMetrics().density);
                int numColumns = gridView.getWidth() / viewSize;

                gridView.setNumColumns(numColumns);
            }
        });

        gridView.setAdapter(catalogAdapter);

        // Fills the grid from the adapter's current data right away, without waiting for any
        // network refresh.
        reloadGridView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Only the root level, where familyId is null, is refreshed, and only when the service
        // flags the catalog as outdated.
        if ((familyId == null) && (CatalogService.catalogNeedRefresh())) {
            // Refresh catalog
            reloadCatalog();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String itemFamilyId = catalogAdapter.getFamilyId(position);
        String itemFamilyName = catalogAdapter.getFamilyName(position);

        // A family with sub-items opens another catalog level whose parent id is this level's
        // family id.
        if (catalogAdapter.hasSubItems(position)) {
            FlurryCatalog.logTouchFamilyItemForId(itemFamilyId);

            String currentFamilyId = getFamilyId();
            CatalogFragment catalogFrag = CatalogFragment.newInstanceForFamilyId(currentFamilyId, itemFamilyId, itemFamilyName);
            pushFragmentInCurrentTab(catalogFrag);
        } else {
            // When the adapter reports a unique sub-item family id, that id replaces the tapped
            // family's id; the tapped item's name is kept either way.
            String uniqueFamilyId = catalogAdapter.uniqueSubItemFamilyId(position);
            if (uniqueFamilyId != null) {
                itemFamilyId = uniqueFamilyId;
            }

            FlurryCatalog.logTouchSubFamilyItemForId(itemFamilyId);

            FamilyPublicationsFragment pubFragment = FamilyPublicationsFragment.newInstanceForFamilyId(getFamilyId(), itemFamilyId, itemFamilyName);
            pushFragmentInCurrentTab(pubFragment);
        }
    }

    private void reloadCatalog(){
        // The progress indicator shown here is hidden again on both the success and the failure
        // path below.
        showProgress();
        CatalogNavigationWebServices.getCatalogNavigation(new GetCatalogNavigationWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray jsonFamilies) {
                hideProgress();
                // After the JSON variant succeeds, the grid is rebuilt from the adapter's data;
                // the list variant's callback does nothing.
                reloadGridView();
            }

            @Override
            public void onSuccess(List<CatalogItem> catalog) {

            }

            @Override
            public void onFail(Exception exception) {
                hideProgress();
                // Shows the connection-problem error; the grid keeps whatever it displayed before
                // the request.
                DisplayHelper.displayConnexionProblemError(getActivity());
            }
        });
    }

    private void reloadGridView() {
        catalogAdapter.reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mSearchItem = menu.findItem(R.id.action_start_search);
        if (mSearchItem != null){
            // Hides the search action at every catalog level; its handler below still pushes
            // SearchCatalogFragment when that item is selected.
            mSearchItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                FlurryCatalog.logTouchInformationFromCatalog();
                break;
            case R.id.action_start_search:
                pushFragmentInCurrentTab(new SearchCatalogFragment());
                break;
            default:
                // Nothing to be done
        }
        // Both cases fall through to the base class, so home still gets its default handling after
        // the analytics log.
        return super.onOptionsItemSelected(item);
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

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    @Override
    public void onFallbackAppear() {
    }

    @Override
    public void onFallbackDisappear() {
        // Applies the same root-and-stale check as onResume, so the catalog reloads once the
        // fallback screen goes away.
        if ((familyId == null) && (CatalogService.catalogNeedRefresh())) {
            // Refresh catalog
            reloadCatalog();
        }
    }
}
