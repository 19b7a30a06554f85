/*
 * Runs a catalog search for a query and shows title and theme matches in one list, with a menu
 * item to save the query as a favorite search. The query comes from saved state, from the fragment
 * arguments or from the search widget. loadResult records it in the search history, calls the
 * search web service and stores both result sets before showing them. The first result enables the
 * favorite item, and a single match opens its publication detail directly. refreshFavState toggles
 * the favorite on the server first and only then in the local store, guarded by
 * pendingFavoriteWebServiceCall.
 */
package com.pelrilin.zeens.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.external.analytics.flurry.FlurryCatalog;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsForCriteriaWebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.SearchWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.CatalogHistorySearchService;
import com.pelrilin.zeens.services.MyPressService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.SearchResultAdapter;
import com.pelrilin.zeens.widget.ui.CustomSearchWidget;

import java.util.List;

import org.json.JSONArray;

public class SearchResultsCatalogFragment extends BaseFragment implements  AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
	private CustomSearchWidget mSearchWidget;
	private ListView mListView;
	private SearchResultAdapter mAdapter;
	/**
	 * Current query, read untrimmed for history, search and analytics labels and trimmed for every
	 * favorite lookup, add and remove.
	 */
	private volatile String searchQuery = "";
	private MenuItem mFavItem;
	/**
	 * False until a search result has been displayed; onCreateOptionsMenu copies it into the
	 * favorite item's visibility.
	 */
	private boolean mFavShown = false;
	/**
	 * Guards refreshFavState against a second tap while an add or remove request is in flight.
	 * The request's success or failure callback clears it, or add or remove does when no request starts.
	 */
	public boolean pendingFavoriteWebServiceCall = false;
	Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is read first and the arguments second, so an argument query replaces a
		// saved one.
		if (savedInstanceState != null && savedInstanceState.containsKey(SearchCatalogFragment.searchQueryStringKey)) { searchQuery = savedInstanceState.getString(SearchCatalogFragment.searchQueryStringKey); }
		Bundle args = this.getArguments();
		if (args != null && args.containsKey(SearchCatalogFragment.searchQueryStringKey)) { searchQuery = args.getString(SearchCatalogFragment.searchQueryStringKey); }
		setHasOptionsMenu(true);
		// Rebuilds the menu so onCreateOptionsMenu runs with the query just read.
		getActivity().supportInvalidateOptionsMenu();
		// The retained instance keeps mAdapter and its results across re-creation, which lets
		// onActivityCreated skip a new search.
		this.setRetainInstance(true);

		// Obtain the shared Tracker instance.
		ZeensApplication application = (ZeensApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume sends a screen view, with the user id from CommonCode in custom dimension 1.
		mTracker.setScreenName("Search Results");
		mTracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, CommonCode.getUserIDForTrackerGA())

				.build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_catalog_search_layout, container, false);
		mListView = (ListView)v.findViewById(R.id.alertes_gridview);
		mSearchWidget = (CustomSearchWidget) v.findViewById(R.id.custom_search_widget);
		mSearchWidget.setOnQueryTextListener(this);
		if (searchQuery != "") {
			// Passing false fills the widget without submitting, so onQueryTextSubmit does not run
			// and no second search starts.
			mSearchWidget.setQuery(searchQuery, false);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A search runs whenever no adapter exists, on first creation or after the instance was
		// lost. Otherwise the retained adapter is simply reattached.
		if (mAdapter == null)
		{
			mAdapter = new SearchResultAdapter(getActivity());
			this.loadResult(searchQuery);
		}
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		Bundle args = this.getArguments();
		if (args != null && args.containsKey(SearchCatalogFragment.searchQueryStringKey)) { searchQuery = args.getString(SearchCatalogFragment.searchQueryStringKey); }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The favorite item stays hidden until a search result arrives, because loadResult sets
		// mFavShown. Its icon reflects whether the trimmed query is stored locally as a favorite.
		mFavItem = menu.findItem(R.id.action_fav);
		mFavItem.setVisible(mFavShown);

		String queryStr = searchQuery.trim();
		// The lookup runs on each menu rebuild, so reloadSearchBar is enough to refresh the icon
		// after a change.
		boolean isFavourite = CatalogFavoritesService.isFavoriteSearchItemPresent(queryStr);

		int id = R.drawable.fav_alerte_empty;
		if(isFavourite)
		{
			id = R.drawable.fav_alerte_fill;
		}

		mFavItem.setIcon(id);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		switch (itemId)
		{
			case R.id.action_fav:
				this.refreshFavState();
				result = true;
				break;
			// The home case logs and then falls through into default, so the base class still
			// handles the navigation.
			case android.R.id.home:
				FlurryCatalog.logTouchInformationFromSearchResults();
			default:
				result = super.onOptionsItemSelected(item);
				break;

		}
		return result;
	}

	@Override
	public String getTitleActionBar()
	{
		return getString(R.string.fragment_search_result_catalog_title);
	}

	@Override
	public Boolean isActionBarIconVisible()
	{
		return true;
	}

	/**
	 * The local store decides the direction: a stored query is removed, any other query is added.
	 * The log receives the new state, !isFavourite.
	 */
	public void refreshFavState()
	{
		// If the internet check in add or remove fails, no callback runs and that method clears
		// this flag itself.
		if (pendingFavoriteWebServiceCall) { return; }
		pendingFavoriteWebServiceCall = true;
		String queryStr = searchQuery.trim();
		boolean isFavourite = CatalogFavoritesService.isFavoriteSearchItemPresent(queryStr);

		FlurryCatalog.logTouchButtonFavoriteSearchWithCriteria(queryStr, !isFavourite);
		if(isFavourite)
		{
			this.removeFavoriteSearch();
		}
		else
		{
			this.addFavoriteSearch();
		}
	}

	private void addFavoriteSearch()
	{
		// Without a connection no request starts, and the else branch clears the pending flag so
		// the button works again.
		if (WebServiceTask.isInternetAvailableWithMessage(this.getActivity(), this.getActivity()))
		{
			this.showProgress();
			CatalogFavoritesWebServices.addFavoriteSearch(searchQuery.trim(), new CommonPostWebServiceBlock() {
				@Override
				public void onSuccess() {
					pendingFavoriteWebServiceCall = false;
					// The local store changes only after the server confirms. The menu is rebuilt
					// only when the store changed, which flips the icon to the filled drawable.
					boolean addedOnDB = CatalogFavoritesService.addFavoriteSearchItem(searchQuery.trim());
					if (addedOnDB) {
						reloadSearchBar();
					}
					hideProgress();
					// The favorite searches' publications reload only while a connection is still
					// available.
					if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {
						MyPressService.reloadPublicationForFavoriteSearches(null);
					}

					// The event value is 1 for an add here and 0 for a remove in
					// removeFavoriteSearch, with the same category and label.
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Search/Favorite button")
							.setLabel("" + searchQuery)
							.setAction("Touch")
							.setValue(+1L)
							.build());
				}

				@Override
				public void onFail(Exception exception) {
					pendingFavoriteWebServiceCall = false;
					exception.printStackTrace();
					hideProgress();
					DisplayHelper.displayConnexionProblemError(getActivity());
				}
			});
		} else {
			pendingFavoriteWebServiceCall = false;
		}
	}

	private void removeFavoriteSearch()
	{
		if (WebServiceTask.isInternetAvailableWithMessage(this.getActivity(), this.getActivity()))
		{
			this.showProgress();
			CatalogFavoritesWebServices.removeFavoriteSearch(searchQuery.trim(), new CommonPostWebServiceBlock() {
				@Override
				public void onSuccess() {
					pendingFavoriteWebServiceCall = false;
					// Mirrors the add path: the local delete follows server success, and the menu
					// is rebuilt only if a row was deleted.
					boolean removeFromDB = CatalogFavoritesService.deleteFavoriteSearchItem(searchQuery.trim());
					if (removeFromDB) { reloadSearchBar(); }
					hideProgress();
					if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), null)) {
						MyPressService.reloadPublicationForFavoriteSearches(null);
					}

					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Search/Favorite button")
							.setLabel("" + searchQuery)
							.setAction("Touch")
							.setValue(0L)
							.build());
				}

				@Override
				public void onFail(Exception exception) {
					pendingFavoriteWebServiceCall = false;
					exception.printStackTrace();
					hideProgress();
					DisplayHelper.displayConnexionProblemError(getActivity());
				}
			});
		} else {
			pendingFavoriteWebServiceCall = false;
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// A null item is ignored without logging or tracking.
		Publication pub = (Publication) mAdapter.getItem(position);
		if (pub != null)
		{
			String publicationId = String.valueOf(pub.getPublicationId());
			String titleId = null;
			if (pub.getTitle() != null) { titleId = String.valueOf(pub.getTitle().getId()); }

			// The logged criteria is the widget's current text, which can differ from searchQuery
			// if the field was edited without submitting.
			String searchCriteria = mSearchWidget.getQuery();
			// The adapter tells from the position which of its two lists the row comes from, and
			// that picks the log event.
			if (mAdapter.isTitleResult(position)) {
				FlurryCatalog.logTouchResultTitleWithId(publicationId, titleId, searchCriteria);
			} else {
				FlurryCatalog.logTouchResultThemeWithId(publicationId, titleId, searchCriteria);
			}

			// The detail screen needs the title id, so it opens only when the title is present.
			if (pub.getTitle() != null) {
				startPublicationDetailsActivity(pub.getTitle().getId(), pub.getPublicationId());
			}

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Search/Title result")
					.setAction("Touch")
					.build());
		}
	}

	protected void startPublicationDetailsActivity(final long titleIdFinal, final long publicationIdFinal)
	{
		// A detached fragment has no activity, so the push is skipped.
		if(this.getActivity() != null)
		{
			// Posted to the UI thread because the single-result path calls this from a web service
			// callback.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PublicationDetailsFragment fragment = PublicationDetailsFragment.newInstance(titleIdFinal, publicationIdFinal, null, true);
					pushFragmentInCurrentTab(fragment);
				}
			});
		}

	}

	/**
	 * Records the history entry, trims the history to its limit, then searches. Both the history
	 * and the request read the field searchQuery. Callers set it beforehand, as onQueryTextSubmit
	 * does.
	 */
	public void loadResult(String req)
	{
		//enregistre la requette dans l'historique des recherches
		Time now = new Time();
		now.setToNow();
		// The entry is stamped with the current time in milliseconds. createOrUpdate stores the
		// query string again with the new timestamp.
		HistoryCatalogSearch searche = new HistoryCatalogSearch(searchQuery, now.toMillis(true));

		CatalogHistorySearchService.createOrUpdateSearchHistoryString(searche);

		// On enleve des elements si c'est au dessus de la limite
		long limit = SharedPreferencesHelper.getInstance().getValueForKey(R.string.LimitLastSearchesCatalog);
		// One more than the limit is fetched, so an overflow shows as an extra entry. With a limit
		// of 10, eleven entries delete the one at index 10 and keep ten.
		List<HistoryCatalogSearch> searches = CatalogHistorySearchService.getLastHistoryCatalogSearchs(limit + 1);
		if (searches.size() > limit)
		{
			HistoryCatalogSearch last = searches.get((int) limit);
			CatalogHistorySearchService.deleteHistoryCatalogSearch(last);
		}

		// Offline, no request starts, so neither onSuccess nor onFail runs and the list keeps its
		// previous results.
		if (WebServiceTask.isInternetAvailableWithMessage(this.getActivity(), this.getActivity()))
		{
			this.showProgress();
			SearchWebServices.getPublicationsForCriteria(searchQuery, new GetPublicationsForCriteriaWebServiceBlock() {
				private int countTitleItem = 0;
				private int countThemeItem = 0;
				private  List<Publication> listResTitle;
				private List<Publication> listResTheme;
				@Override
				public void onSuccess(JSONArray resultsTitle, final JSONArray resultsTheme) {
					//Publications
					final PublicationsService publicationsService = new PublicationsService();

					// Titles are stored first, and themes only inside the titles callback, so both
					// lists exist when the UI runnable runs.
					publicationsService.createOrUpdatePublicationsFromServerItems(resultsTitle, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
						@Override
						public void processFinish(Object output) {
							List<Publication> list = (List<Publication>) output;
							listResTitle = list;
							//Publications
							new PublicationsService().createOrUpdatePublicationsFromServerItems(resultsTheme, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
								@Override
								public void processFinish(final Object outputTheme) {

									// If the fragment detached while the data was being stored,
									// the result is dropped and the progress is left as is.
									if(getActivity() == null)
										return;

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											listResTheme = (List<Publication>)outputTheme;
											countTitleItem = listResTitle.size();
											countThemeItem = listResTheme.size();

											// Both lists replace the adapter's contents before one
											// notifyDataSetChanged redraws the list.
											mAdapter.setRestultTitlesList(listResTitle);
											mAdapter.setResultThemeList(listResTheme);
											mAdapter.notifyDataSetChanged();
											hideProgress();

											// Setting the flag and rebuilding the menu makes the
											// favorite item appear with the icon for the current
											// query.
											mFavShown = true;
											reloadSearchBar();

											// The validation event carries value 1 when either
											// list has a match and 0 for an empty result, the same
											// value onFail sends.
											if (countTitleItem + countThemeItem > 0) {
												mTracker.send(new HitBuilders.EventBuilder()
																.setCategory("Search/Explorer ou Search/Alerts")
																.setLabel("" + searchQuery)
																.setAction("Validation")
																.setValue(+1L)
																.build()
												);
											} else {
												mTracker.send(new HitBuilders.EventBuilder()
																.setCategory("Search/Explorer ou Search/Alerts")
																.setLabel("" + searchQuery)
																.setAction("Validation")
																.setValue(0L)
																.build()
												);
											}

											// Exactly one match in total opens its detail. With 0
											// titles and 1 theme the sum is 1 and the theme branch
											// opens listResTheme's first item.
											if (countTitleItem + countThemeItem == 1) {
												if (countTitleItem == 1) {
													startPublicationDetailsActivity(listResTitle.get(0).getTitle().getId(), listResTitle.get(0).getPublicationId());
												} else {
													startPublicationDetailsActivity(listResTheme.get(0).getTitle().getId(), listResTheme.get(0).getPublicationId());
												}
											}
										}
									});

								}
							});

						}
					});


				}


				// A request failure is tracked as an empty validation and reported with the shared
				// connection error.
				@Override
				public void onFail(Exception exception) {
					// Tracker
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Search/Explorer ou Search/Alerts")
							.setLabel("" + searchQuery)
							.setAction("Validation")
							.setValue(0L)
							.build()
					);

					// If the internet check fails, no request starts and this callback does not
					// run.
					hideProgress();
					DisplayHelper.displayConnexionProblemError(getActivity());
				}
			});

		}

	}
	protected void reloadSearchBar()
	{
		// Without an activity there is no menu to rebuild, so the call does nothing.
		if (this.getActivity() != null)
		{
			this.getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public boolean onQueryTextChange(String query)
	{
		// Nothing to do
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// The submitted text becomes searchQuery before loadResult, which reads the field rather
		// than its argument.
		FlurryCatalog.logValidateSearchFormWithCriteria(query);
		searchQuery = query;
		if (WebServiceTask.isInternetAvailableWithMessage(this.getActivity(), null)) {
			this.showProgress();
		}
		this.loadResult(query);
		// Returning true marks the submit as handled by this fragment.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreate and onViewStateRestored read back.
		outState.putString(SearchCatalogFragment.searchQueryStringKey, searchQuery);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(SearchCatalogFragment.searchQueryStringKey)) { searchQuery = savedInstanceState.getString(SearchCatalogFragment.searchQueryStringKey); }
		super.onViewStateRestored(savedInstanceState);
	}

}
