/*
 * Shows a home screen where a radio group picks one of four publication lists: discovery,
 * suggestions, offers or reductions. Each choice goes through refreshDisplay to a display*Tab
 * method, which reads a list from UserPreferencesService, loads it into a ViewPager adapter and
 * fills the detail panel through updateDetailsWithPublication, which also looks up a stored Offer
 * for discount pricing. Three tabs share one pager and show ten items at a time, rotated by the
 * app launch count. The offers tab uses a second pager with the whole list and, above fourteen
 * items, mirrors its position onto a third pager built in code. checkOffersReduction decides which
 * of the Offers or Reductions buttons is visible and can rewrite currentDisplayedType, so it runs
 * before a tab is drawn.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.external.analytics.flurry.FlurryToSee;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.blocks.services.GetDiscoveryPromotedSuggestedPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWSBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.widget.adapters.PublicationPagerAdapter;
import com.pelrilin.zeens.widget.ui.CirclePageIndicator;
import com.pelrilin.zeens.widget.ui.PageIndicator;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The radio group calls onCheckedChanged on this fragment. The three
 * ViewPager.OnPageChangeListener methods at the end of the class are empty, because page changes
 * are handled by anonymous listeners set on the indicators.
 */
public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {


    /**
     * True while a location offers request started from rechercherText is pending. It is set in
     * the click handler and cleared on the UI thread in every callback branch.
     * displayPublicationTabOffers reads it to show the progress bar instead of the search text
     * when the offers list is empty.
     */
    boolean isOffersWSDisplayed = false;

    /**
     * The four tabs. onCheckedChanged maps each radio button id to one of them, and refreshDisplay
     * maps each one to its display method.
     */
    private enum TypeListFavorite {
        TypeListDecouvertes,
        TypeListSuggestions,
        TypeListOffers,
        TypeListReductions
    }

    /**
     * Which of the two mutually exclusive buttons checkOffersReduction shows: offers or
     * reductions. Only one of them is visible at a time.
     */
    private enum TypeOffersReduction{
        TypeReduction,
        TypeOffers
    }

    private TextView publicationViewLoadingText;
    private TextView publicationViewNoPublicationText;
    private ViewPager pager;
    private PublicationPagerAdapter adapter;


    /**
     * Indicator bound to the main pager. Its page listener redraws the detail panel for the
     * selected publication.
     */
    PageIndicator mIndicator;

    /**
     * Pager for the offers tab. Its adapter, adapter2, receives the full offers list with no
     * ten-item paging.
     */
    private ViewPager pagerOffers;
    private PublicationPagerAdapter adapter2;
    PageIndicator mIndicatorOffers;

    /**
     * This pager is not taken from the layout. It is built in code only so that mIndicatorOffers2
     * has a pager to track. adapter3 holds at most the first fourteen offers.
     */
    private ViewPager pagerOffers2;
    private PublicationPagerAdapter adapter3;
    PageIndicator mIndicatorOffers2;

    private RadioGroup radioGroup;
    /**
     * Key under which currentPublicationIndex is stored in the activity's private preferences.
     */
    private final String PUBLICATION_INDEX = "PUBLICATION_INDEX";
    /**
     * Restored in onCreateView, reset to 0 when the tab actually changes, and saved in onPause. No
     * method in this class uses it to position a pager.
     */
    private int currentPublicationIndex = 0;

    /**
     * True only while the offers tab shows more than 14 items. It enables mirroring the offers
     * pager position onto pagerOffers2.
     */
    private boolean is_tab_offers_max = false;
    /**
     * Set by onCheckedChanged so that the next display call moves its pager back to the first
     * page. The display methods clear it after use.
     */
    private boolean is_selected_changed = false;
    /**
     * Starts on Offers. checkOffersReduction, called at the end of onCreateView, may switch it to
     * Reductions.
     */
    private TypeListFavorite currentDisplayedType = TypeListFavorite.TypeListOffers;

    private TypeOffersReduction currentDisplayedTypeOffersReduction = TypeOffersReduction.TypeOffers;

    /**
     * Root view kept after inflation so that updateDetailsWithPublication and textColor can find
     * the detail views later.
     */
    private View view;

    private ProgressBar mProgressBar;

    Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        
        // Read before the layout is inflated. This saved index is only stored again in onPause.
        currentPublicationIndex = this.getActivity().getPreferences(Context.MODE_PRIVATE).getInt(PUBLICATION_INDEX, 0);//retrieve current position

        view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_home_layout_radioGroup);

        // Views
        publicationViewLoadingText = (TextView) view.findViewById(R.id.publication_view_loading_text);
        publicationViewNoPublicationText = (TextView) view.findViewById(R.id.publication_view_no_publication_text);


        mProgressBar = (ProgressBar) view.findViewById(R.id.home_rechercher_progressBar);
        // Hidden until a location search starts, or until the offers tab is empty while a search
        // is pending.
        mProgressBar.setVisibility(View.GONE);

        rechercherText = (TextView) view.findViewById(R.id.publication_view_rechercher);

        SharedPreferences prefs = getContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);

        // The tint colour comes from the "config" preferences and falls back to the app's action
        // bar colour. textColor and updateColor repeat the same lookup.
        int tintColorValue = prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        rechercherText.setTextColor(tintColorValue);




        // Fires when the user picks a segment, and also when refreshSelectedSegment calls
        // setChecked on a button that was not already checked.
        radioGroup.setOnCheckedChangeListener(this);


        Button a_deux_pas_button = (Button) view.findViewById(R.id.a_deux_pas_button);

        a_deux_pas_button.setTextColor(tintColorValue);

        FontHelper.applyFont((Button)a_deux_pas_button, FontHelper.ZeensTypeFont.REGULAR, (float)15);

        a_deux_pas_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ADeuxPasPublicationsNewFragment in the tab tagged tagHome.
                pushFragmentInTab("tagHome", ADeuxPasPublicationsNewFragment.newInstance());
            }
        });


        pager = (ViewPager)view.findViewById(R.id.publication_view_pager);
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);

        adapter = new PublicationPagerAdapter(this.getActivity());
        pager.setAdapter(adapter);
        // Selecting a page redraws the title, price, reduction and rating panel for the
        // publication at that position.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                Publication publication = adapter.getItemAtPosition(position);
                updateDetailsWithPublication(publication);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        mIndicator.setViewPager(pager);
        pager.setPageMargin(20);
        // Horizontal padding of 35 with clipToPadding off lets the edges of neighbouring pages
        // show. The page margin of 20 separates them.
        pager.setClipToPadding(false);
        pager.setPadding(35, 0, 35, 0);
        // Keeps up to three pages on each side alive, so swiping across the rotated slice does not
        // rebuild pages.
        pager.setOffscreenPageLimit(3);

        pagerOffers = (ViewPager)view.findViewById(R.id.publication_view_pager_offers);

        mIndicatorOffers = (CirclePageIndicator)view.findViewById(R.id.indicator_offers);

        adapter2 = new PublicationPagerAdapter(this.getActivity());
        pagerOffers.setAdapter(adapter2);
        mIndicatorOffers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {

                Publication publication = adapter2.getItemAtPosition(position);
                updateDetailsWithPublication(publication);

                // When the compact indicator is in use, the position is scaled from adapter2 to
                // adapter3. For example, 30 offers, 14 mirrored and position 15 gives 15*14/30 =
                // 7.
                if(is_tab_offers_max == true){
                    pagerOffers2.setCurrentItem(getCurrentIndicator(position,adapter2.getCount(),adapter3.getCount()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        mIndicatorOffers.setViewPager(pagerOffers);
        pagerOffers.setPageMargin(20);
        pagerOffers.setClipToPadding(false);
        pagerOffers.setPadding(35, 0, 35, 0);
        pagerOffers.setOffscreenPageLimit(3);






        // Built in code with no layout parent. Only its current item matters to mIndicatorOffers2.
        pagerOffers2 = new ViewPager(getActivity());
        mIndicatorOffers2 = (CirclePageIndicator)view.findViewById(R.id.indicator_offers_2);

        adapter3 = new PublicationPagerAdapter(this.getActivity());
        pagerOffers2.setAdapter(adapter3);
        mIndicatorOffers2.setViewPager(pagerOffers2);


        setHasOptionsMenu(false);


        rechercherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the request so that any redraw of the offers tab during the request
                // shows the spinner rather than the search text.
                isOffersWSDisplayed = true;
                mProgressBar.setVisibility(View.VISIBLE);
                rechercherText.setVisibility(View.GONE);

                OffersService.getOffersForCurrentLocation(null, getContext(), new GetOffersWSBlock() {
                    @Override
                    public void onSuccess(List<Offer> listOffers) {

                        // A non-empty list means offers were found. An empty success is treated
                        // like a failure, except that nothing is logged.
                        if(listOffers.size() > 0) {

                            Activity activity = getActivity();
                            // A detached fragment has no activity. The callback then returns
                            // without touching views, and the pending flag stays set.
                            if (activity == null) {
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // isOffersWSDisplayed is cleared here when offers arrived.
                                    // An empty success clears it in the branch below.
                                    isOffersWSDisplayed = false;

                                    mProgressBar.setVisibility(View.GONE);
                                    rechercherText.setVisibility(View.GONE);

                                }
                            });

                            // Redraws the current tab from UserPreferencesService. With a
                            // non-empty offers list, displayOffersTab also hides the search text.
                            refreshDisplay();
                        } else {

                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    isOffersWSDisplayed = false;

                                    mProgressBar.setVisibility(View.GONE);
                                    // The search text comes back so the user can try the location
                                    // search again.
                                    rechercherText.setVisibility(View.VISIBLE);

                                }
                            });
                        }

                    }

                    @Override
                    public void onFail(Exception e) {

                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                isOffersWSDisplayed = false;

                                mProgressBar.setVisibility(View.GONE);
                                rechercherText.setVisibility(View.VISIBLE);

                            }
                        });

                    }

                });
            }


        });

        // Must run after radioGroup is assigned, because it looks up the offers and reductions
        // buttons inside it. Because it runs on every onCreateView, the tab is reset to Offers
        // whenever offers are enabled and available.
        checkOffersReduction();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The reload only happens when the preferences service reports that it needs a refresh and
        // the current tab is not Offers. Without an error message, a connection failure stays
        // silent.
        if(UserPreferencesService.needRefresh()){
            if(currentDisplayedType != TypeListFavorite.TypeListOffers) {
               loadFavoriteFamilies(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        ZeensApplication application = (ZeensApplication) getActivity().getApplication();
        // The tracker is used by each display method to send a screen view hit, so it must be set
        // before any tab is drawn.
        mTracker = application.getDefaultTracker();
    }


    @Override
    public void onResume() {
        super.onResume();

        // An empty discovery adapter on resume means the tab never got data, so it is drawn again
        // from the service's current list.
        if ((adapter != null) && currentDisplayedType == TypeListFavorite.TypeListDecouvertes && (adapter.getCount() == 0)) {
            displayDecouverteTab();
        }

        if(currentDisplayedType == TypeListFavorite.TypeListOffers || currentDisplayedType == TypeListFavorite.TypeListReductions) {
            // This may switch the tab to Offers or Reductions before the checks below choose which tab to draw.
            checkOffersReduction();
            // After checkOffersReduction, the type can only be Offers or Reductions here, so
            // exactly one of these branches redraws.
            if ((adapter != null) && currentDisplayedType == TypeListFavorite.TypeListOffers) {
                displayOffersTab();
            } else if ((adapter != null) && currentDisplayedType == TypeListFavorite.TypeListReductions) {
                displayReductionsTab();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only this exact request and result code pair triggers a silent reload of the lists.
        if (requestCode == 4000 && resultCode == 4001) {
            loadFavoriteFamilies(false);

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The old type is kept so the index reset below only happens on a real tab change.
        TypeListFavorite oldType = currentDisplayedType;
        // Set even when the same segment is chosen again, so the next draw always returns the
        // pager to its first page.
        is_selected_changed = true;
        // An id not listed here leaves currentDisplayedType unchanged, and the current tab is
        // simply redrawn.
        switch(checkedId) {
            case R.id.fragment_home_layout_radioGroup_decouvertes:
                currentDisplayedType = TypeListFavorite.TypeListDecouvertes;
                break;
            case R.id.fragment_home_layout_radioGroup_suggestions:
                currentDisplayedType = TypeListFavorite.TypeListSuggestions;
                break;
            case R.id.fragment_home_layout_radioGroup_offers:
                currentDisplayedType = TypeListFavorite.TypeListOffers;
                break;
            case R.id.fragment_home_layout_radioGroup_reductions:
                currentDisplayedType = TypeListFavorite.TypeListReductions;
                break;
        }

        if (currentDisplayedType != oldType) {  // Segment value changed
            // Update current publication index
            currentPublicationIndex = 0;
        }

        // Analytics are logged before the redraw. Reductions logs the same promotions event as
        // Offers.
        logDisplayTab();

        refreshDisplay();
    }

    /**
     * Public so the location search callback can redraw whatever tab is current once offers
     * arrive.
     */
    public void refreshDisplay() {
        // Refresh page display
        switch (currentDisplayedType) {
            case TypeListDecouvertes:
                displayDecouverteTab();
                break;
            case TypeListOffers:
                displayOffersTab();
                break;
            case TypeListReductions:
                displayReductionsTab();
                break;
            case TypeListSuggestions:
                displaySuggestionsTab();
                break;
        }
    }

    /**
     * This is shown as a loading state. The reload is skipped and the loading text cleared
     * when there is no connection. An error dialog appears only when withErrorMessage is true,
     * since a null context suppresses the connection message.
     */
    private void loadFavoriteFamilies(final boolean withErrorMessage) {



        // These three events are logged on every reload, whatever the current tab is.
        FlurryToSee.logRefreshTabRecommendations();
        FlurryToSee.logRefreshTabPromotions();
        FlurryToSee.logDisplayTabSuggestions();


        // Display spinner
        publicationViewLoadingText.setVisibility(View.VISIBLE);
        // Only the main pager is hidden. The offers pager keeps its state while the lists reload.
        pager.setVisibility(View.GONE);



        // Load the publications list
        FragmentActivity controllerContext = null;
        // controllerContext stays null unless the caller asked for error messages. That null is
        // what keeps the connection check silent.
        if (withErrorMessage) {
            controllerContext = getActivity();
        }

        if (WebServiceTask.isInternetAvailableWithMessage(getActivity(), controllerContext)) {
            UserPreferencesService.reloadPublicationForDiscoveryAndPromoted(new GetDiscoveryPromotedSuggestedPublicationsBlock() {
                @Override
                public void onSuccess(List<Publication> discoveryPublications, List<Publication> promotedPublications, List<Publication> suggestedPublications) {

                    // Redraws the current tab from the reloaded discovery, promoted and suggested
                    // lists. The lists passed to this callback are not read; each display method
                    // fetches its own list from UserPreferencesService.
                    switch (currentDisplayedType) {
                        case TypeListDecouvertes:
                            displayDecouverteTab();
                            break;
                        case TypeListOffers:
                            displayOffersTab();
                            break;
                        case TypeListReductions:
                            displayReductionsTab();
                            break;
                        case TypeListSuggestions:
                            displaySuggestionsTab();
                            break;
                    }

                    // If the fragment has been detached, the loading text is left as it is and the
                    // callback ends.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Display news view
                            publicationViewLoadingText.setVisibility(View.GONE);
                            pager.setVisibility(View.VISIBLE);

                        }
                    });

                }

                @Override
                public void onFail(Exception e) {

                    e.printStackTrace();

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Display news view
                            publicationViewLoadingText.setVisibility(View.GONE);
                            pager.setVisibility(View.VISIBLE);

                            if (withErrorMessage) {

                                DisplayHelper.displayConnexionProblemError(getActivity());
                            }



                        }
                    });

                }
            });
        } else {
            // With no connection, the pager is shown again with whatever the adapter already held.
            publicationViewLoadingText.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    private void displayDecouverteTab() {

        // Setting the type here keeps state in step when this method is called directly, as
        // onResume does, rather than through onCheckedChanged.
        currentDisplayedType = TypeListFavorite.TypeListDecouvertes;

        // The service list is copied into a new ArrayList before it is sliced, so the adapter gets
        // its own list.
        ArrayList<Publication> publicationsForDiscovery = new ArrayList<>(UserPreferencesService.publicationsForDiscovery());
        displayPublicationTab(publicationsForDiscovery, R.string.fragment_home_no_decouverte);

        // Sends one screen view hit for every draw of this tab, including redraws.
        mTracker.setScreenName("New");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }



    private void displayReductionsTab() {

        currentDisplayedType = TypeListFavorite.TypeListReductions;

        ArrayList<Publication> publicationsForPromoted = new ArrayList<Publication>(UserPreferencesService.publicationsForPromoted());
        displayPublicationTab(publicationsForPromoted, R.string.fragment_home_no_reduction);

        mTracker.setScreenName("Reductions");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void displayOffersTab() {

        currentDisplayedType = TypeListFavorite.TypeListOffers;

        // Reads the offers list. It is passed to the offers-specific layout, not the ten-item
        // paged one.
        ArrayList<Publication> publicationsForPromoted = new ArrayList<Publication>(UserPreferencesService.publicationsForOffers());
        displayPublicationTabOffers(publicationsForPromoted, R.string.fragment_home_no_offers);

        // With at least one offer, the location search prompt is hidden.
        if(publicationsForPromoted.size()>0) {

            rechercherText.setVisibility(View.GONE);
        }

        mTracker.setScreenName("Offers");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void displaySuggestionsTab() {

        currentDisplayedType = TypeListFavorite.TypeListSuggestions;

        ArrayList<Publication> publicationsForSuggested = new ArrayList<>(UserPreferencesService.publicationsForSuggested());
        displayPublicationTab(publicationsForSuggested, R.string.fragment_home_no_suggestion);

        mTracker.setScreenName("For you");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shared by the discovery, suggestions and reductions tabs. It shows the main pager, hides all
     * offers views, and fills the adapter with a ten-item slice chosen by the launch count.
     */
    private void displayPublicationTab(ArrayList<Publication> publications, int noPublicationStringResId) {

        mProgressBar.setVisibility(View.GONE);
        rechercherText.setVisibility(View.GONE);


        // The stored launch counter picks which ten-item slice is shown, so the slice changes from
        // one launch to the next.
        int numberOfLaunch = SharedPreferencesHelper.getInstance().getInt("NumberOfAppLaunch");

        pager.setVisibility(View.VISIBLE);
        ((View) mIndicator).setVisibility(View.VISIBLE);

        // Both offers indicators are hidden, so only one indicator is visible at a time.
        pagerOffers.setVisibility(View.GONE);
        ((View) mIndicatorOffers).setVisibility(View.GONE);
        ((View) mIndicatorOffers2).setVisibility(View.GONE);


        // If no publication
        int numberOfPublications = publications.size();
        // With an empty list, the adapter is cleared and the detail panel is blanked by passing
        // null.
        if (numberOfPublications == 0) {

            publicationViewNoPublicationText.setText(noPublicationStringResId);
            publicationViewNoPublicationText.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            updateDetailsWithPublication(null);
            adapter.setData(new ArrayList<Publication>());
            mIndicator.notifyDataSetChanged();

        } else {


            rechercherText.setVisibility(View.GONE);
            publicationViewNoPublicationText.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

            // Pages of 10 publications, rotated on each app launch
            int numberOfIteration = ((numberOfPublications - 1) / 10) + 1;
            int currentIteration = numberOfLaunch % numberOfIteration;
            int start = (currentIteration) * 10;
            // end is exclusive for subList, so (currentIteration + 1) * 10 yields ten items per
            // full page. For page 0 with 23 items this is indices 0..9. On the last page end is
            // capped to the list size.
            int end = (currentIteration + 1) * 10;
            if (end > numberOfPublications) {
                end = numberOfPublications;
            }


            // Rebinds the indicator so it reflects the new page count of the pager.
            mIndicator.setViewPager(pager);

            try {
                adapter.setData(new ArrayList<>(publications.subList(start, end)));

                // start equals currentIteration*10, so the detail panel shows the first
                // publication of the displayed slice.
                if (publications.get(currentIteration * 10) != null) {
                    // The pager only jumps back to the first page after a tab change. Otherwise
                    // the user's position is kept across redraws.
                    if (is_selected_changed == true) {
                        pager.setCurrentItem(0);
                    }
                    is_selected_changed = false;
                    updateDetailsWithPublication(publications.get(currentIteration * 10));
                }

            } catch (Exception e) {

                // Any failure while slicing or filling the adapter is caught and logged with the
                // paging values, leaving the previous adapter data in place.
                e.printStackTrace();

                Log.w("displayPublicationTab", "numberOfIteration = " + numberOfIteration + " numberOfLaunch = " + numberOfLaunch + " numberOfPublications = " + numberOfPublications + " start = " + start + " end = " + end);
            }

        }
    }


    private TextView rechercherText;
    private float x1,x2;
    static final int MIN_DISTANCE = 250;
    /**
     * Maps a position in a list of size1 onto a list of size2 by proportion, truncating toward
     * zero. For example, position 29 of 30 with size2 14 gives 13.53, which becomes 13, the last
     * valid index. The only caller passes size1 above 14.
     */
    public int getCurrentIndicator(int position, int size1, int size2){


        int result;
        result = (int) (position * ((float)size2 / (float)size1));

        return result;

    }


    private void displayPublicationTabOffers(ArrayList<Publication> publications, int noPublicationStringResId) {

        // Cleared on every call. Only the branch for more than 14 items sets it again.
        is_tab_offers_max = false;

        int numberOfLaunch = SharedPreferencesHelper.getInstance().getInt("NumberOfAppLaunch");

        // Hide pager
        pager.setVisibility(View.GONE);
        ((View) mIndicator).setVisibility(View.GONE);
        pagerOffers.setVisibility(View.VISIBLE);
        ((View) mIndicatorOffers).setVisibility(View.VISIBLE);

        // If no publication
        int numberOfPublications = publications.size();
        if (numberOfPublications == 0) {

            publicationViewNoPublicationText.setVisibility(View.VISIBLE);
            publicationViewNoPublicationText.setText(noPublicationStringResId);
            pagerOffers.setVisibility(View.GONE);
            updateDetailsWithPublication(null);
            adapter2.setData(new ArrayList<Publication>());
            mIndicatorOffers.notifyDataSetChanged();

            // With an empty list, the spinner is shown while a location request is pending.
            // Otherwise the search text invites the user to start one.
            if(!isOffersWSDisplayed) {
                rechercherText.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            else{
                rechercherText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

        } else {

            rechercherText.setVisibility(View.GONE);
            publicationViewNoPublicationText.setVisibility(View.GONE);
            pagerOffers.setVisibility(View.VISIBLE);

            int numberOfIteration = ((numberOfPublications - 1) / 10) + 1;
            int currentIteration = numberOfLaunch % numberOfIteration;
            // Unlike the paged tabs, the offers tab shows the entire list from 0 to its size.
            int start = 0;
            int end = numberOfPublications;

            try {
                // Above fourteen offers, the standard indicator is swapped for the compact one,
                // which tracks the first 14 items. For example, 20 offers put items 0 to 13 in
                // adapter3 and all 20 in adapter2.
                if(numberOfPublications>14){

                    ((View) mIndicatorOffers).setVisibility(View.GONE);
                    ((View) mIndicatorOffers2).setVisibility(View.VISIBLE);
                    is_tab_offers_max = true;
                    adapter3.setData(new ArrayList<>(publications.subList(start, 14)));

                }

                adapter2.setData(new ArrayList<>(publications.subList(start, end)));

                // A tab change sends the offers pager back to its first page. The flag is then
                // cleared.
                if(is_selected_changed == true)
                {
                    pagerOffers.setCurrentItem(0);
                }
                is_selected_changed = false;

                // The detail panel shows the first offer in the list, not the pager's current
                // page.
                if (publications.get(0) != null) {

                    if(is_selected_changed == true)
                    {
                        pagerOffers.setCurrentItem(0);
                    }
                    is_selected_changed = false;

                    updateDetailsWithPublication(publications.get(0));
                }



            } catch (Exception e) {

                e.printStackTrace();

                Log.w("displayPublicationTab", "numberOfIteration = " + numberOfIteration + " numberOfLaunch = " + numberOfLaunch + " numberOfPublications = " + numberOfPublications + " start = " + start + " end = " + end);
            }

        }
    }


    /**
     * Sends one analytics event for the current tab. Offers and Reductions share the promotions
     * event.
     */
    private void logDisplayTab() {
        switch (currentDisplayedType) {
            case TypeListDecouvertes:
                FlurryToSee.logDisplayTabRecommendations();
                break;
            case TypeListOffers:
                FlurryToSee.logDisplayTabPromotions();
                break;
            case TypeListSuggestions:
                FlurryToSee.logDisplayTabSuggestions();
                break;
            case TypeListReductions:
                FlurryToSee.logDisplayTabPromotions();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Answers BaseFragment's action bar query with false for this screen.
     */
    @Override
    public Boolean isActionBarVisible() {
        return false;
    }

    @Override
    public void onPause() {
        // Saves the index with commit, which writes synchronously, before super.onPause runs.
        SharedPreferences.Editor sharedPreferencesEditor = this.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt(PUBLICATION_INDEX, currentPublicationIndex);
        sharedPreferencesEditor.commit();

        super.onPause();
    }

    /**
     * Fills the title, price, reference price, reduction percentage and rating views for the given
     * publication, or blanks them when it is null. A stored Offer overrides both the price and the
     * percentage.
     */
    public void updateDetailsWithPublication(Publication publication) {



        int pourcent = 0;
        double price_reduc = 0.0;

        Offer offer = null;

        if(publication != null) {

            // Looks up the offer by publication id and title id. When no offer is found, pourcent
            // and price_reduc stay at 0.
            offer = DatabaseManager.getDbManager().getDbHelper().getOfferDao().findOfferForPublication(publication.getPublicationId(),publication.getTitle().getId());

            if(offer != null){
                // The percentage is taken off the full price and rounded down. For example, a
                // price of 5.00 with a discount price of 3.50 gives 100 - 350/5 = 30, shown as
                // -30%.
                pourcent = (int)(Math.floor (100 - (offer.getDiscountPrice() * 100) / publication.getPrice()));
                price_reduc = offer.getDiscountPrice();
            }

        }


        // The views are found again on every call through the root view kept from onCreateView.
        TextView titleTextView = (TextView) view.findViewById(R.id.publicationTitleTextView);
        TextView priceTextView = (TextView) view.findViewById(R.id.publicationReductedPriceTextView);
        TextView percentView = (TextView) view.findViewById(R.id.publicationReductedPourcentTextView);
        TextView refPriceTextView = (TextView) view.findViewById(R.id.publicationPriceRefTextView);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.publicationRatingBar);


        FontHelper.applyFont(titleTextView, FontHelper.ZeensTypeFont.REGULAR, (float)14);
        FontHelper.applyFont(priceTextView, FontHelper.ZeensTypeFont.REGULAR, (float)14);
        FontHelper.applyFont(percentView, FontHelper.ZeensTypeFont.REGULAR, (float)14);
        FontHelper.applyFont(refPriceTextView, FontHelper.ZeensTypeFont.REGULAR, (float)14);


        if (publication != null) {

            titleTextView.setText(publication.getTitle().getName());
            Currency currentCurrency

                = Currency.getInstance("EUR");

            // Prices are always formatted as euros in French style. For example, 3.5 is shown as
            // 3,50 €.
            NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.FRANCE);
            currency.setCurrency(currentCurrency);


            priceTextView.setText(currency.format(publication.getPrice()));
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(publication.getNoteParut());

            // The strike-through flag is added with OR and never removed, so the reference price
            // field always stays struck through.
            refPriceTextView.setPaintFlags(refPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // INVISIBLE rather than GONE keeps the layout space, so the other fields do not shift.
            if(publication.getPriceReference() == 0) {
                refPriceTextView.setText("");
                refPriceTextView.setVisibility(View.INVISIBLE);
            }
            else
            {
                refPriceTextView.setText(currency.format(publication.getPriceReference()));
                refPriceTextView.setVisibility(View.VISIBLE);

            }


            // The publication's own reduction percentage is set first. It is overwritten by the
            // offer percentage below when that is non-zero.
            if(publication.getReductionPercentage() == 0) {
                percentView.setText("");
                percentView.setVisibility(View.INVISIBLE);
            }
            else
            {
                percentView.setText("-" + publication.getReductionPercentage() + "%");
                percentView.setVisibility(View.VISIBLE);
            }

            if(pourcent != 0)
            {
                percentView.setText("-" + pourcent + "%");
                percentView.setVisibility(View.VISIBLE);
            }

            // With an offer, the full price moves into the struck reference field and the discount
            // price takes the main field. This replaces any reference price set above.
            if(price_reduc > 0.0){

                refPriceTextView.setText(currency.format(publication.getPrice()));
                refPriceTextView.setVisibility(View.VISIBLE);

                priceTextView.setText(currency.format(offer.getDiscountPrice()));

            }


        } else {
            // With a null publication, the text fields are cleared and the rating, reference price
            // and percentage views are hidden.
            titleTextView.setText("");
            priceTextView.setText("");
            ratingBar.setVisibility(View.GONE);
            refPriceTextView.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses Offers when offers are enabled and either the offer table has rows or offers were
     * shown before. Otherwise it chooses Reductions. It then shows only the matching button.
     */
    public void checkOffersReduction(){

        // Mode 0 is Context.MODE_PRIVATE, the same "config" file that holds the tint colour.
        SharedPreferences sp = getActivity().getSharedPreferences("config", 0);
        int offersSize = 0;

        try {
            // If the query throws, offersSize stays 0, and only the already-displayed flag can
            // still select Offers.
            offersSize = DatabaseManager.getDbManager().getDbHelper().getOfferDao().queryForAll().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Stored as a string. A missing key counts as "true", and any other value disables offers.
        String dispOffer = sp.getString("displayOffers", "true");
        boolean alreadyDisplayed = sp.getBoolean("Offers_Alredy_Displayed",false);

        // The state is Offers when offers are enabled and available, and Reductions otherwise.
        if (dispOffer.equals("true") && (offersSize > 0 || alreadyDisplayed == true)) {
            currentDisplayedTypeOffersReduction = TypeOffersReduction.TypeOffers;
        } else {
            currentDisplayedTypeOffersReduction = TypeOffersReduction.TypeReduction;
        }

        RadioButton reductions_radio = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_reductions);
        RadioButton offers_radio = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_offers);


        // Choosing Offers forces the current tab to Offers, even if Discovery or Suggestions was
        // showing.
        if(currentDisplayedTypeOffersReduction == TypeOffersReduction.TypeOffers) {
            currentDisplayedType = TypeListFavorite.TypeListOffers;
            offers_radio.setVisibility(View.VISIBLE);
            reductions_radio.setVisibility(View.GONE);
        } else {
            // Choosing Reductions only moves the tab away from Offers. Discovery and Suggestions
            // stay as they are.
            if (currentDisplayedType == TypeListFavorite.TypeListOffers) {
                currentDisplayedType = TypeListFavorite.TypeListReductions;
            }
            offers_radio.setVisibility(View.GONE);
            reductions_radio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolours all four segment buttons and the a_deux_pas button with the current tint from
     * preferences.
     */
    private void updateTintColorViews(){

        RadioButton view1 = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_decouvertes);
        RadioButton view2 = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_suggestions);
        RadioButton view3 = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_reductions);
        RadioButton view4 = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_offers);

        updateColor(view1);
        updateColor(view2);
        updateColor(view3);
        updateColor(view4);

        textColor();
    }

    private void textColor() {

        SharedPreferences prefs = getContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);

        int tintColorValue = prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        TextView percentView = (TextView) view.findViewById(R.id.publicationReductedPourcentTextView);

        Button a_deux_pas_button = (Button) view.findViewById(R.id.a_deux_pas_button);


        // The tint is read again from preferences here, so a changed colour takes effect without
        // recreating the view.
        a_deux_pas_button.setTextColor(tintColorValue);


    }



    /**
     * Applies the tint to one segment button. Unchecked text uses the tint and any other state is
     * white. The background layers are tinted in place. The background must be a StateListDrawable
     * with at least five children, the fifth a GradientDrawable; otherwise the casts fail.
     */
    private void updateColor(RadioButton view){

        SharedPreferences prefs = getContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);

        int tintColorValue = prefs.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

        ColorStateList colorStateList;

        // A ColorStateList uses the first state set that matches, so the empty catch-all set must
        // come last.
        int[][] state = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] {}  // any other state
        };

        int[] color = new int[] {tintColorValue,
                Color.WHITE
        };
        colorStateList = new ColorStateList(state, color);
        view.setTextColor(colorStateList);


        StateListDrawable selector = (StateListDrawable) view.getBackground();

        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) (selector).getConstantState();
        Drawable[] children = dcs.getChildren();
        Drawable back = children[0];
        Drawable middle = children[1];
        Drawable front = children[2];
        GradientDrawable bottom_front = (GradientDrawable) children[4];
        bottom_front.setStroke(2, tintColorValue);
        front.setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);
        // An alpha of 140 out of 255 leaves the third layer partly see-through over the layers
        // below it.
        front.setAlpha(140);

        back.setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);
        middle.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Recolours the segments, draws the current tab, then checks its button. If that button was
     * not already checked, setChecked triggers onCheckedChanged, which resets the pager and draws
     * the tab a second time.
     */
    public void refreshSelectedSegment() {

        updateTintColorViews();


        RadioButton button = null;

        // Refresh page display
        switch (currentDisplayedType) {
            case TypeListDecouvertes:
                button = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_decouvertes);
                displayDecouverteTab();
                break;
            case TypeListOffers:
                button = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_offers);
                displayOffersTab();
                break;
            case TypeListReductions:
                button = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_reductions);
                displayReductionsTab();
                break;
            case TypeListSuggestions:
                button = (RadioButton) radioGroup.findViewById(R.id.fragment_home_layout_radioGroup_suggestions);
                displaySuggestionsTab();
                break;
        }
        if(button != null){
            button.setChecked(true);
        }
    }


}
