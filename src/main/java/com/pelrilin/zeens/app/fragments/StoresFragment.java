/*
 * Shows stores near the device's location in a list grouped by favorite status and walking time,
 * with radio buttons that filter by stock level when the host is StoresActivity. A refresh
 * (pull-to-refresh, the fallback disappearing, or an empty list when the view is created) runs a
 * geolocation search through StoreService. Its results replace mStores. setStoresByType then
 * splits them into per-level lists, and refreshDisplay calls onRadioChange to rebuild the
 * four-section data source for the current filter and hand it to the StoresAdapter. Radio buttons
 * are disabled when a choice is made and re-enabled only when onRadioChange ends. Views set in
 * onCreateView must exist before onViewCreated, onResume or any refresh path touches them.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.model.StoresAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.SectionAdapterDataSource;
import com.pelrilin.zeens.external.analytics.flurry.FlurryStores;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByLocationListener;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.services.GeolocationService;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.adapters.StoresAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends BaseFallbackFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IFallbackListener, SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {
	
	private ListView 				mStoresListView;
	// list des stores (liste de base)
	private List<StoreServerItem> 	mStores 		= new ArrayList<StoreServerItem>();
	// list des stores en stock (liste affichée qd radio stock)
	private List<StoreServerItem> 	mStoresEnStock 	= new ArrayList<StoreServerItem>();
	// list des stores servi (liste affichée qd radio servi)
	private List<StoreServerItem> 	mStoresServi 	= new ArrayList<StoreServerItem>();
	// list des stores habituel (liste affichée qd radio habituel)
	private List<StoreServerItem> 	mStoresHabituel	= new ArrayList<StoreServerItem>();
	// current display
	private TypeMarchand curentDisplayTypeMarchant 	= TypeMarchand.Type_default;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Replaced on every display change by buildDatasourceSections. Section 0 holds favorites, 1
	 * under five minutes' walk, 2 five to ten, and 3 ten or more. Empty sections are removed
	 * afterwards, so indexes shift once a rebuild is done.
	 */
	private SectionAdapterDataSource<StoresAdapterDataSourceRow> dataSource = new SectionAdapterDataSource<StoresAdapterDataSourceRow>();
	private RelativeLayout layerLoadingLayout;
	private RadioGroup radioGroup;
	private LinearLayout radioGroupContainer;
	private StoresAdapter mStoresAdapter;
	/**
	 * Created in onCreateView but attached to the list only when buildFooterListView finds both
	 * ids; footerChangeText updates its text whether or not it is shown.
	 */
	LinearLayout parentFooterView;
	TextView textViewFooter;
	Tracker mTracker;
	/**
	 * Type_default shows the whole mStores list; the other three show the lists that
	 * setStoresByType fills for stock levels 1, -1 and 0.
	 */
	private enum TypeMarchand {TypeStock, TypeServi, TypeHabituel, Type_default };

	/**
	 * Tints the radio button with the saved "config" tint color, falling back to the Pelrilin
	 * action bar color. The background must be a StateListDrawable with at least five children,
	 * and child 4 must be a GradientDrawable; otherwise the cast or the index fails.
	 */
	private void updateColor(RadioButton radioBtn){
		Context myContext = getContext();
		SharedPreferences pref = myContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		int tintColor = pref.getInt("tintColorValue",getResources().getColor(R.color.ab_background_color_pelrilin));
		int[] myColors = {tintColor, Color.WHITE};
		// The first state matches unchecked buttons, so unchecked text takes the tint, and checked
		// text falls to the empty catch-all state and turns white.
		int[][] BACKGROUND_STATES = { new int[] {-android.R.attr.state_checked}, new int[0] };
		ColorStateList backgroundColors = new ColorStateList(BACKGROUND_STATES, myColors);
		radioBtn.setTextColor(backgroundColors);
		StateListDrawable backgroundDrawable = (StateListDrawable) radioBtn.getBackground();
		DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) backgroundDrawable.getConstantState();
		Drawable[] children = dcs.getChildren();
		Drawable unselectedFalse = children[0];//bg color unselected
		Drawable selectedFalse   = children[1];//bg color clicked
		Drawable selectedTrue    = children[2];//bg color Checked
		GradientDrawable gradienSelectedFalse = (GradientDrawable)children[4];//border

		// Child 4 gets a 2-pixel border in the tint; the checked child is tinted and made partly
		// transparent with alpha 140 out of 255.
		gradienSelectedFalse.setStroke(2,tintColor);
		selectedTrue.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		selectedTrue.setAlpha(140);
		unselectedFalse.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		selectedFalse.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Starts from the current type, so an unknown id, or a host other than StoresActivity,
		// keeps the current filter.
		TypeMarchand typetodisplay = curentDisplayTypeMarchant;
		// Disabling every button blocks new choices while the list is rebuilt; onRadioChange
		// re-enables them at its end.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(false);
		}

		if (getActivity() instanceof StoresActivity) {

			switch (checkedId) {

				case R.id.fragment_detail_layout_radioGroup_en_stock:

					typetodisplay = TypeMarchand.TypeStock;
					break;
				case R.id.fragment_detail_layout_radioGroup_servi:

					typetodisplay = TypeMarchand.TypeServi;
					break;
				case R.id.fragment_detail_layout_radioGroup_habituel:

					typetodisplay = TypeMarchand.TypeHabituel;
					break;

				default:
					break;

			}

		}
		curentDisplayTypeMarchant = typetodisplay;
		mStoresListView.smoothScrollBy(0,0);
		refreshDisplay ();


	}

	/**
	 * Both ids are stored as longs under keys taken from string resources, the same keys
	 * getTitleId and getPublicationId read back. Both arguments are unboxed, so neither may be
	 * null.
	 */
	public static StoresFragment getInstance(Long idPublications,Long idTitle){
		StoresFragment storesFragment = new StoresFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_titleId), idTitle);
		bundle.putLong(ContextManager.getInstance().getContext().getString(R.string.fragment_publications_publicationId), idPublications);
		storesFragment.setArguments(bundle);
		return storesFragment;
	}



	@Override
	public Boolean isActionBarIconVisible() {
		return true;
	}

	@Override
	public Drawable getIconActionBar() {

		// Inside StoresActivity the icon is a back arrow; in any other host it is a settings icon,
		// matching what onActionBarIconClick does.
		if (getActivity() instanceof StoresActivity) {  return getResources().getDrawable(R.drawable.back); } else {return getResources().getDrawable(R.drawable.setting);}

	}

	@Override
	public String getTitleActionBar() {
		return "";
	}

	@Override
	public void onActionBarIconClick() {

		// Outside StoresActivity the click opens ReglagesActivity for a result; inside it the base
		// class handles the click.
		if (!(getActivity() instanceof StoresActivity)) { startActivityForResult(new Intent(getActivity(), ReglagesActivity.class),8000); } else {super.onActionBarIconClick();}


	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The cast requires the application to be ZeensApplication; the tracker is used for the
		// screen hit sent in onResume.
		ZeensApplication application = (ZeensApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stores_layout, container, false);
		mStoresListView = (ListView) view.findViewById(R.id.storesListView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		layerLoadingLayout = (RelativeLayout) view.findViewById(R.id.layerLoading);
		radioGroup = (RadioGroup) view.findViewById(R.id.fragment_detail_layout_radioGroup_marchand_offer);
		radioGroupContainer = (LinearLayout) view.findViewById(R.id.radioGroupContainer);
		// The listener is set before onViewCreated checks a button, so that programmatic check can
		// trigger onCheckedChanged and a display rebuild.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.setVisibility(View.VISIBLE);
		radioGroupContainer.setVisibility(View.VISIBLE);
		parentFooterView = new LinearLayout(getActivity());
		textViewFooter = new TextView(getActivity());
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mSwipeRefreshLayout != null) { mSwipeRefreshLayout.setOnRefreshListener(this);}
		// The footer is added before setAdapter, the order older ListView versions require for
		// addFooterView.
		if (mStoresListView != null) {  buildFooterListView();mStoresListView.setOnItemClickListener(this);  mStoresListView.setOnItemLongClickListener(this);mStoresListView.setAdapter(getStoresAdapter());}
		if (getActivity() instanceof StoresActivity) {

			radioGroup.setVisibility(View.VISIBLE);
			radioGroupContainer.setVisibility(View.VISIBLE);
		} else {

			radioGroup.setVisibility(View.GONE);
			radioGroupContainer.setVisibility(View.GONE);
			// Outside StoresActivity the filter is forced back to the full list, since no radio
			// button is shown to change it.
			curentDisplayTypeMarchant = TypeMarchand.Type_default;

		}

		// An empty list means no search has run yet, so a geolocation search starts. Otherwise the
		// retained list is merged with favorites stored locally.
		if(mStores.size() ==0) {onRefresh();}
		else  {   List<StoreServerItem> storeFromDb= new ArrayList<StoreServerItem>();
			storeFromDb =  StoreService.findAllFavoriteStores();

			if (storeFromDb != null && storeFromDb.size()>0) {
				for (StoreServerItem storeFromdb : storeFromDb) {
					boolean isIncludeInresultList = false;
					// A stored favorite already in the results is flagged in place; one not found
					// is appended. For results A, B and stored favorites B, C, B is flagged and C
					// is added, giving A, B, C.
					for (StoreServerItem store:mStores) {  if (store.getStoreId().equals(storeFromdb.getStoreId())) {store.setIsFavorite(true); isIncludeInresultList=true;}}
					if (!isIncludeInresultList) {mStores.add(storeFromdb);}

				}
			} }


		RadioButton radioButton = null;

		// Type_default has no case, so radioButton stays null and nothing is checked. Checking a
		// button whose state changes makes the group listener rebuild the display.
		switch (curentDisplayTypeMarchant) {

			case TypeStock:
				radioButton = (RadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_en_stock);

				break;
			case TypeServi:
				radioButton = (RadioButton)   radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_servi);

				break;
			case TypeHabituel:
				radioButton =  (RadioButton) radioGroup.findViewById(R.id.fragment_detail_layout_radioGroup_habituel);
				break;


		}

		if (radioButton !=null) {
			radioButton.setChecked(true);
		}



	}
	@Override
	public void onResume() {
		super.onResume();

		// Re-splits the list on each resume, which also rebuilds the display through
		// refreshDisplay. mStoresAdapter must already have been created by getStoresAdapter in
		// onViewCreated.
		setStoresByType();
		if (mStoresAdapter.getCount() != 0) {   if (dataSource != null) {  if (dataSource.getSectionAtIndex(0) != null) {dataSource.getSectionAtIndex(0).numberOfRows(); StoreService.countAllFavoriteStores();}}}
		mTracker.setScreenName("Stores");
		// Custom dimension 1 carries the user id supplied by CommonCode.
		mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, CommonCode.getUserIDForTrackerGA()).build());


	}
	/**
	 * Every branch calls onRadioChange, which reads curentDisplayTypeMarchant itself to pick the
	 * list.
	 */
	public void refreshDisplay() { switch(curentDisplayTypeMarchant){    case TypeStock: onRadioChange(); break;  case TypeServi: onRadioChange(); break; case TypeHabituel: onRadioChange(); break;default:onRadioChange(); break;   }}

	private void buildFooterListView() {


		// The footer is attached only when arguments exist with a non-empty publication id and a
		// non-zero title id.
		if ((getArguments() != null) && (getPublicationId().length() !=0) && (getTitleId() != 0)) { buildFooterListViewByTypeMarchant();}



	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// The menu is cleared and inflated again on each call; reloadResults triggers this through
		// supportInvalidateOptionsMenu.
		if(mStores != null) { inflater.inflate(R.menu.stores_fragment_menu, menu); }
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { case android.R.id.home: FlurryStores.logTouchInformationFromSearchResults(); break; }
		return super.onOptionsItemSelected(item);
	}

	private StoresAdapter getStoresAdapter() {
		// Created once on first use and reused afterwards, so every caller works on the same
		// adapter.
		if (mStoresAdapter == null) { mStoresAdapter = new StoresAdapter(getActivity()); }

		return mStoresAdapter;
	}
	public void pushDetailsForStore(StoreServerItem store, boolean storeFromResultList) {}
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Only items that are StoresAdapterDataSourceRow lead to a store; any other item is
		// ignored.
		Object storeDatasourceRow = getStoresAdapter().getItem(position);
		if(storeDatasourceRow != null && storeDatasourceRow instanceof StoresAdapterDataSourceRow) {   final StoresAdapterDataSourceRow adapterDatasourceRow = (StoresAdapterDataSourceRow) storeDatasourceRow;  pushDetailsForStore(adapterDatasourceRow.getStoreServerItem(),false); }
	}
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object storeDatasourceRow = getStoresAdapter().getItem(position);
		if (storeDatasourceRow != null && storeDatasourceRow instanceof StoresAdapterDataSourceRow) {   final StoresAdapterDataSourceRow adapterDatasourceRow = (StoresAdapterDataSourceRow) storeDatasourceRow;

			// A store counts as a favorite if it is flagged in memory or recorded by StoreService,
			// and only then is the removal dialog shown. The method returns true in every case, so
			// the long press is always consumed.
			if (adapterDatasourceRow.getStoreServerItem().isFavorite() || StoreService.storeIsFavorite(adapterDatasourceRow.getStoreServerItem())) {
				DisplayHelper.showTowChoicesAlert(getActivity(), getString(R.string.fragment_stores_delete_msg_title), getString(R.string.fragment_stores_delete_msg_prefix) + adapterDatasourceRow.getStoreServerItem().getType() + getString(R.string.fragment_stores_delete_msg_suffix), true, getString(R.string.action_confirm), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {

						BusinessUtils.removeStoreFromFavorite(getActivity(), adapterDatasourceRow.getStoreServerItem(), new BusinessUtils.RemoveStoreFromFavoriteListener() {

							public void onSuccess() {
								List<StoreServerItem> tmp = new ArrayList<StoreServerItem>();
								// Every store is copied into tmp, and stores equal to the removed
								// one are unflagged. mStores is then replaced by the copy and
								// split again, which redraws the list. On failure, a fresh
								// geolocation search reloads everything.
								for (StoreServerItem store:mStores) {if (store.equals(adapterDatasourceRow.getStoreServerItem())) {store.setIsFavorite(false);} tmp.add(store);}

								StoreService.removeStoreFromFavorite(adapterDatasourceRow.getStoreServerItem());  mStores = new ArrayList<StoreServerItem>(); mStores.addAll(tmp); setStoresByType();

							}
							public void onFail(Exception e) {

								onRefresh();}

						});

					}
				}, null);
			}


		}




		return true;
	}

	private void reloadResults(final List<StoreServerItem> stores) {



		if (stores != null) {

			for (StoreServerItem storeServerItem : stores) {
				// Favorites go to section 0 whatever their distance. Other stores are listed only
				// if they have a distance, placed by rounded walking minutes: 4.4 rounds to 4 and
				// goes to section 1, 4.6 rounds to 5 and goes to section 2, 9.5 rounds to 10 and
				// goes to section 3.
				if (StoreService.storeIsFavorite(storeServerItem)) {dataSource.addRowForSectionAtIndex(new StoresAdapterDataSourceRow(storeServerItem), 0);} else {

					if (storeServerItem.getDistance() != null && !StoreService.storeIsFavorite(storeServerItem)) {
						long timeMin = Math.round(BusinessUtils.walkTimeForDistance(storeServerItem.getDistance()));
						if (timeMin < 5) {dataSource.addRowForSectionAtIndex(new StoresAdapterDataSourceRow(storeServerItem), 1);} else if (timeMin < 10) {dataSource.addRowForSectionAtIndex(new StoresAdapterDataSourceRow(storeServerItem), 2);} else {dataSource.addRowForSectionAtIndex(new StoresAdapterDataSourceRow(storeServerItem), 3);}}

				}
			}





		}

		// Rows go into whichever data source buildDatasourceSections created last, so that method
		// must run before this one.
		notifyAdapter();
		if (getActivity() != null) { getActivity().supportInvalidateOptionsMenu(); }







	}

	private void cleanDatasrouceUselessSections() {
		// Sections are checked from the highest index down, so removing one does not shift the
		// indexes still to be checked.
		if (dataSource.getSectionAtIndex(3) !=null) {  if (dataSource.getSectionAtIndex(3).numberOfRows() ==0) {dataSource.removeSectionAtIndex(3);}     }
		if (dataSource.getSectionAtIndex(2) !=null) {  if (dataSource.getSectionAtIndex(2).numberOfRows() ==0) {dataSource.removeSectionAtIndex(2);}   }
		if (dataSource.getSectionAtIndex(1) !=null) { if (dataSource.getSectionAtIndex(1).numberOfRows() ==0) {dataSource.removeSectionAtIndex(1);}      }
		if (dataSource.getSectionAtIndex(0) !=null) { if (dataSource.getSectionAtIndex(0).numberOfRows() == 0) {dataSource.removeSectionAtIndex(0);}}
		getStoresAdapter().notifyDataSetChanged();



	}
	/**
	 * Builds a new data source with the four sections in a fixed order; the section indexes used
	 * in reloadResults depend on that order.
	 */
	private void buildDatasourceSections () {  dataSource = new SectionAdapterDataSource<StoresAdapterDataSourceRow>(); dataSource.addSection(getString(R.string.global_proximity_favorite)); dataSource.addSection(getString(R.string.global_proximity_less_5_min));dataSource.addSection(getString(R.string.global_proximity_5_to_10_min));dataSource.addSection(getString(R.string.global_proximity_more_10_min));}

	public void pushStoresMap() {

		// The map opens only while no refresh is running, so it receives a settled list. In
		// MainActivity it goes through the tab stack. In StoresActivity it replaces the stores
		// frame and joins the back stack, so back returns here. Other hosts do nothing.
		if ((this.mStores!= null) && (!mSwipeRefreshLayout.isRefreshing())) {
			final StoresMapFragment mapFragment = new StoresMapFragment();
			mapFragment.setStores(this.mStores);

			if(getActivity() instanceof  MainActivity)
			{
				pushFragmentInTab("tagStores", mapFragment);
			}
			else if (getActivity() instanceof  StoresActivity)
			{
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				transaction.replace(R.id.stores_frame_fragment, mapFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}


		}


	}

	/**
	 * Rebuilds the sections, fills them from the list for the current filter, sets the footer
	 * text, drops empty sections and re-enables the radio buttons. The full list uses the same
	 * footer texts as the in-stock filter.
	 */
	public void onRadioChange() {
		buildDatasourceSections();
		if  (curentDisplayTypeMarchant == TypeMarchand.TypeServi) {
			reloadResults(mStoresServi);
			if (mStoresServi.size()==0) {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_servi_null));} else {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_servi));}}  else if (curentDisplayTypeMarchant== TypeMarchand.TypeStock) {
			reloadResults(mStoresEnStock);
			if (mStoresEnStock.size()==0) {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));} else {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers));}} else if (curentDisplayTypeMarchant== TypeMarchand.TypeHabituel) {
			reloadResults(mStoresHabituel);
			if (mStoresHabituel.size()==0) {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));} else {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));}




		} else {reloadResults(mStores);
			if (mStores.size()==0) {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));} else {footerChangeText(getString(R.string.fragment_stores_list_footer_legende_marchand_offers));}
		}

		cleanDatasrouceUselessSections();

		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(true);
		}

	}

	public void onRequestSearchForCurrentGeolocation() {

		// When geolocation is off, progress is hidden and the same broadcast as a failed location
		// fix is sent.
		if (GeolocationService.isGeolocationEnabled(getActivity())) {
			FlurryStores.logTouchButtonLocateMe();
			showProgress();
			buildDatasourceSections();
			String pubIdFromArgument = getPublicationId();
			long   titleIdFromArgument= getTitleId();

			// Stock display is switched on only for a search tied to both a publication and a
			// title; nothing here switches it off again.
			if ( (pubIdFromArgument.length() !=0) && (titleIdFromArgument !=0)) {getStoresAdapter().setDisplayStock(true);}

			// Found stores are applied on the UI thread and dropped if the fragment no longer has
			// an activity by then.
			StoreService.getStoresForCurrentLocation(titleIdFromArgument,pubIdFromArgument,getActivity(), new OnSearchStoresByLocationListener() {

				@Override
				public void onFoundStores(final List<StoreServerItem> nearStores) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							public void run() {

								// The results replace mStores outright, so favorites merged in
								// onViewCreated remain only if the search returns them;
								// reloadResults still places stores StoreService marks as favorite
								// in section 0.
								mStores = nearStores;
								setStoresByType();
								cleanDatasrouceUselessSections();
								hideProgress();
							}
						});
					}
				}

				@Override
				public void onFailedGeolocation() {

					BroadcastHelper.broadcast(14);
					hideProgress();

				}

				@Override
				public void onFailedSearch() {
					hideProgress();
				}
			});


		} else {hideProgress(); BroadcastHelper.broadcast(14); }




	}

	private long getTitleId() {
		// Returns 0 without arguments or when the key is missing; buildFooterListView and the
		// search treat 0 as no title.
		if (getArguments() != null) {return getArguments().getLong(getString(R.string.fragment_publications_titleId));} else {return 0;}
	}//  pour récuperer l'id du titre

	/**
	 * The id is read whatever its stored type (getInstance stores it with putLong) and returned as
	 * text, or empty when missing. Returns "00000" when there are no arguments.
	 */
	private String getPublicationId() {
		if (getArguments() != null) {Object pubId = getArguments().get(getString(R.string.fragment_publications_publicationId)); return pubId != null ? String.valueOf(pubId) : "";} else {return "00000";}
	} // récupere l'id de la publication

	@Override
	public void onFallbackAppear() {


	}

	@Override
	public void onFallbackDisappear() {
		// Leaving the fallback view starts a new geolocation search.
		onRequestSearchForCurrentGeolocation();
	} //lance la localisation ici

	@Override
	public void onRefresh() { onRequestSearchForCurrentGeolocation(); }

	protected void onRefreshDone() {

		// Only hides the progress, which also re-enables the list.
		hideProgress();

	}

	@Override
	protected void showProgress() {
		// Posted to the swipe layout so it runs on the UI thread; the list is disabled during a
		// refresh so rows about to change cannot be clicked.
		mSwipeRefreshLayout.post(new Runnable() { @Override public void run() { mStoresListView.setEnabled(false); mSwipeRefreshLayout.setRefreshing(true); } });
	}
	@Override
	protected void hideProgress() {
		// Also hides the loading layer; nothing in this class shows it again.
		mSwipeRefreshLayout.post(new Runnable() { @Override public void run() { mStoresListView.setEnabled(true); layerLoadingLayout.setVisibility(View.GONE); mSwipeRefreshLayout.setRefreshing(false); } });
	}



	/**
	 * Stock level 1 goes to the in-stock list, -1 to servi and 0 to habituel; a null or any other
	 * level joins none of them but stays in mStores for the default view. Levels 1, null, 0 give
	 * one in-stock store, none servi and one habituel. The lists are new objects on each call.
	 */
	public void setStoresByType() {

		mStoresEnStock 	= new ArrayList<StoreServerItem>();
		mStoresServi 	= new ArrayList<StoreServerItem>();
		mStoresHabituel	= new ArrayList<StoreServerItem>();

		if ( mStores != null)
		{
			for ( StoreServerItem store : mStores)
			{
				if(store.getStockLevel() != null && store.getStockLevel() == 1)     { mStoresEnStock.add(store); }
				if(store.getStockLevel() != null && store.getStockLevel() == -1)    { mStoresServi.add(store); }
				if(store.getStockLevel() != null && store.getStockLevel() == 0)     { mStoresHabituel.add(store); }
			}
		}

		refreshDisplay ();



	}

	private void buildFooterListViewByTypeMarchant () {

		// Horizontal strip with padding and a gray background that spans the list width.
		parentFooterView.setOrientation(LinearLayout.HORIZONTAL);
		parentFooterView.setPadding(40, 20, 40, 20);
		parentFooterView.setBackgroundColor(getResources().getColor(R.color.gray_10));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parentFooterView.setLayoutParams(params);


		textViewFooter.setText(getResources().getString(R.string.fragment_stores_list_footer_legende_marchand_offers));





		FontHelper.applyFont(textViewFooter,FontHelper.ZeensTypeFont.REGULAR);
		// The text starts with the in-stock legend, and onRadioChange replaces it with each
		// rebuild.
		textViewFooter.setTextSize(15);

		parentFooterView.addView(textViewFooter);
		mStoresListView.addFooterView(parentFooterView);

	}


	/**
	 * Sets the footer text even when the footer was never attached to the list.
	 */
	public void footerChangeText(  final String text) {textViewFooter.setText(text);}
	// refreshes the adapter on the UI thread; checks for a null parent
	private void notifyAdapter() {

		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity parent = (Activity)getContext();
				if (parent != null) {
					parent.runOnUiThread(new Runnable() {
						public void run() {
							Log.e("notify adpter", "notify");
							// The runnable reads the dataSource field when it runs, so it passes
							// whichever instance buildDatasourceSections created most recently.
							getStoresAdapter().refresAdapter(dataSource);
						}
					});
				}
			}
		});


	}



}
