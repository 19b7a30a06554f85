/*
 * Runs the catalog search screen: a search box above a list of recent and favorite searches. The
 * query comes from saved state or the fragment arguments in onCreate, is kept in searchQuery
 * through rotation, and is handed to a results fragment pushed in the current tab when the user
 * submits text or taps a list row. loadResult rebuilds both lists from the local history and
 * favorites services, and runs at start, when the fragment is shown again and on activity results.
 * historyString holds the history list as loaded by loadResult, and the delete menu action clears
 * exactly those entries.
 */
package com.pelrilin.zeens.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.data.bean.FavoriteSearchItem;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.CatalogHistorySearchService;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.SearchAdapter;
import com.pelrilin.zeens.widget.ui.CustomSearchWidget;

import java.util.ArrayList;
import java.util.List;

public class SearchCatalogFragment extends BaseFragment implements ListView.OnItemClickListener, ListView.OnItemLongClickListener, android.support.v7.widget.SearchView.OnQueryTextListener {
  /**
   * Analytics tracker taken from the application in onCreate, so onResume must not run before
   * onCreate has set it.
   */
  Tracker mTracker;
  /**
   * Shared key for the query, used both for this fragment's own state and for the results
   * fragment's arguments.
   */
  public static String searchQueryStringKey = "queryStringKey";
  private SearchAdapter mAdapter;
  private CustomSearchWidget mSearchWidget;
  private ListView mListView;
  private MenuItem mDeleteSearchs;

  /**
   * Last query submitted or restored; an empty string means none, and the search box is left
   * untouched.
   */
  private volatile String searchQuery = "";

  /**
   * Stays false until the enter animation ends, which holds back the action bar icon's navigation.
   */
  private boolean actionBarActionEnable = false;

  /**
   * History inputs as last loaded by loadResult; the delete action walks this list, so it deletes
   * only the rows currently shown.
   */
  List<String> historyString = new ArrayList<String>();

  @Override
  public void onCreate(Bundle savedInstanceBundle) {
    super.onCreate(savedInstanceBundle);

    // Saved state takes priority over the arguments, so a query restored after rotation is not
    // replaced by the one the screen was first opened with.
    if (savedInstanceBundle != null) {
      if (savedInstanceBundle.containsKey(searchQueryStringKey)) {
        searchQuery = savedInstanceBundle.getString(searchQueryStringKey);
      }
    }
    else {
      Bundle bundle = getArguments();
      if(bundle!=null){
        if (bundle.containsKey(searchQueryStringKey)) {
          searchQuery = bundle.getString(searchQueryStringKey);
        }
      }
    }

    setHasOptionsMenu(true);
    // Asks the activity to rebuild its menu so the delete item is shown for this fragment.
    getActivity().supportInvalidateOptionsMenu();

    // Obtain the shared Tracker instance.
    ZeensApplication application = (ZeensApplication) getActivity().getApplication();
    mTracker = application.getDefaultTracker();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Opens the keyboard on the search box each time the screen resumes, so the user can type at
    // once.
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.showSoftInput(mSearchWidget.searchBox, InputMethodManager.SHOW_IMPLICIT);
    }
    mTracker.setScreenName("Search");
    // Custom dimension 1 carries the user id with the screen view hit.
    mTracker.send(new HitBuilders.ScreenViewBuilder()
            .setCustomDimension(1, CommonCode.getUserIDForTrackerGA())
            .build());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_catalog_search_layout, container, false);

    mListView = (ListView) v.findViewById(R.id.alertes_gridview);

    mSearchWidget = (CustomSearchWidget) v.findViewById(R.id.custom_search_widget);

    mSearchWidget.setHintText(getResources().getString(R.string.fragment_search_catalog_searchwidget_hint));
    mSearchWidget.setOnQueryTextListener(this);

    // Only a non-empty query is written back into the search box, without submitting it.
    if (searchQuery != "") {
      mSearchWidget.setQuery(searchQuery, false);
    }
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    CommonCode.setupUI(view, getActivity());
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter outlives the view, so when the view is rebuilt it is reused and refilled rather
    // than recreated; both branches reload the lists.
    if (mAdapter == null) {
      mAdapter = new SearchAdapter(getActivity());
      loadResult();
    } else {
      mAdapter.notifyDataSetChanged();
      loadResult();
    }
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    mListView.setOnItemLongClickListener(this);

  }

  @Override
  public void onActionBarIconClick() {
    // The keyboard is hidden on every icon click, even when the navigation itself is still held
    // back.
    View currentFocus = getActivity().getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    // Only navigate once the enter animation has finished
    if(actionBarActionEnable){
      super.onActionBarIconClick();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete_searchs:
        // Removes each displayed history input from storage, then empties the in-memory list and
        // the adapter's history so the list clears without a reload.
        for (String action : historyString) {
          CatalogHistorySearchService.deleteHistoryCatalogSearch(action);
        }
        historyString = new ArrayList<String>();
        mAdapter.setLastSearch(historyString);
        mAdapter.notifyDataSetChanged();
        break;
    }
    // The superclass also sees every item, including the delete action.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Nothing is inflated here; the delete item is only made visible if the menu already contains
    // it.
    mDeleteSearchs = menu.findItem(R.id.action_delete_searchs);
    if (mDeleteSearchs != null) {
      mDeleteSearchs.setVisible(true);
    }
  }

  @Override
  public String getTitleActionBar() {
    return getString(R.string.fragment_search_catalog_title);
  }

  @Override
  public Boolean isActionBarIconVisible() {
    return false;
  }

  public void loadResult() {
    if (getActivity() != null) {
      // Runs on the UI thread because it fills the adapter and toggles the progress indicator; it
      // does nothing once the fragment is detached.
      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          showProgress();
          // The number of history rows comes from a stored preference; favorites come ordered by
          // creation date.
          List<HistoryCatalogSearch> catalogSearches = CatalogHistorySearchService.getLastHistoryCatalogSearchs(SharedPreferencesHelper.getInstance().getValueForKey(R.string.LimitLastSearchesCatalog));
          List<FavoriteSearchItem> favoriteSearches = CatalogFavoritesService.getAllFavoriteSearchItemsOrderByCreationDate();
          List<String> favoriteSearchesString = new ArrayList<String>();
          // A null list from either service is treated as empty, so the adapter always receives a
          // list.
          if (favoriteSearches != null) {
            for (FavoriteSearchItem item : favoriteSearches) {
              favoriteSearchesString.add(item.getKeywords());
            }
          }
          // A new list replaces the field, so the delete action afterwards works on this load's
          // entries.
          historyString = new ArrayList<String>();
          if (catalogSearches != null) {
            for (HistoryCatalogSearch item : catalogSearches) {
              historyString.add(item.getInput());
            }
          }
          mAdapter.setFavoriteSearch(favoriteSearchesString);
          mAdapter.setLastSearch(historyString);
          mAdapter.notifyDataSetChanged();
          hideProgress();
        }
      });
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // A positive nextAnim is an animation resource id; otherwise no animation is played and null
    // lets the framework use its default.
    if (nextAnim > 0) {
      Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The flag is set only from this listener, so only an entry with an animation resource
          // enables the icon's navigation.
          actionBarActionEnable=true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      return animation;
    }
    return null;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Shown again when the results above it are popped: the history then holds their search.
    if (!hidden) loadResult();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    loadResult();
  }

  /**
   * The query travels to the results screen under the same key this fragment reads, pushed onto
   * the stack of the tab this search screen was opened in.
   */
  private void searchResultsCatalogFragment(String searchString) {
    // The results fragment reads the query from its arguments under searchQueryStringKey.
    SearchResultsCatalogFragment fragment = new SearchResultsCatalogFragment();
    Bundle bundle = new Bundle();
    bundle.putString(searchQueryStringKey, searchString);
    fragment.setArguments(bundle);
    pushFragmentInCurrentTab(fragment);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Only space characters are stripped here. For example, "a b c" has length 5 and 3 characters
    // without spaces and is accepted, while "ab " has length 3 but only 2 without spaces and shows
    // the error toast.
    String queryWithoutSpaces = query.replaceAll(" ", "");
    int numCharWithoutSpaces = queryWithoutSpaces.length();
    // A query that already matches a saved favorite search goes through neither branch, so no
    // search and no toast happen.
    boolean validationValue = (!CatalogFavoritesService.isFavoriteSearchItemPresent(query));

    if (validationValue) {
      if (query.length() >= 3 && numCharWithoutSpaces >= 3) {
        FlurryCatalog.logValidateSearchFormWithCriteria(query);
        searchQuery = query;
        searchResultsCatalogFragment(searchQuery);
      } else {
        Toast.makeText(getActivity(), R.string.fragment_alert_serch_error_min_number_characters, Toast.LENGTH_LONG).show();
      }
    }
    // Always returns true, so the search view takes no default submit action of its own.
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Typing changes nothing; the lists are not filtered as the text changes.
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(searchQueryStringKey, searchQuery);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    // Restores the query again when the view state comes back, matching what onSaveInstanceState
    // wrote.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(searchQueryStringKey)) {
        searchQuery = savedInstanceState.getString(searchQueryStringKey);
      }
    }
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    mSearchWidget.closeSoftKeyBoard();
    // Rows are strings from the adapter; a null item is ignored. The query is shown in the box and
    // the results fragment is pushed directly.
    if (mAdapter.getItem(pos) != null) {
      searchQuery = (String) mAdapter.getItem(pos);
      mSearchWidget.setQuery(searchQuery, true);
      searchResultsCatalogFragment(searchQuery);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
    mSearchWidget.closeSoftKeyBoard();
    // Returning true consumes the long press, so no click follows it.
    return true;
  }

  private void removeFavoriteSearch(String keywords) {
    // Proceeds only when the connectivity check passes. The server removal is asynchronous,
    // success does nothing here and a failure is only printed.
    if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), getActivity())) {
      showProgress();
      CatalogFavoritesWebServices.removeFavoriteSearch(keywords, new CommonPostWebServiceBlock() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(Exception e) {
          e.printStackTrace();
        }
      });
    }

  }

  @Override
  public void onDetach() {
    super.onDetach();
  }
}
