/*
 * Main tabbed screen. onCreate sets the layout, asks for storage permissions and sizes the
 * container on tablets. onPostCreate then builds the CustomTabHost and passes the launch intent to
 * checkDataIntent, which either opens a publication from a notification or starts the splash
 * screen once. onActivityResult handles results from the splash, settings and other screens: it
 * queues a tab in tabToChange for onResume to apply, resets a tab's navigation stack, or answers
 * web view file chooser requests. The static firstLaunch and alredyLunched flags are shared by
 * every instance in the process and gate the splash launch, and location permission answers are
 * saved in the "config" preferences.
 */
package com.pelrilin.zeens.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.application.TransverseApplication;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.HomeNewFragment;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.data.model.abst.MenuItems;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.GooglePlayServicesHelper;
import com.pelrilin.zeens.helpers.PushNotificationsHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.server.webservices.CatalogNavigationWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.ui.CustomTabHost;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends BaseActionBarActivity implements IFallbackListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it outlives any single activity instance. updateTintColor sets it to false and
     * the next onResume sets it back to true, and checkDataIntent starts the splash only while it
     * is true.
     */
    private static Boolean firstLaunch = true;
    /**
     * Set to true the first time the splash is started and never cleared in this class, so within
     * one process the splash is launched from here at most once.
     */
    private static Boolean alredyLunched = false;
    private GoogleApiClient client;
    private CustomTabHost mTabHost;
    /**
     * Pending tab index set in onActivityResult, then applied and cleared by onResume, which
     * Android calls after delivering the result.
     */
    private Integer tabToChange = null;
    /**
     * Non-null only together with tabToChange in the offers case (request 5004, result 5005); it
     * makes onResume flag the tab host for offers before switching.
     */
    private Integer tabToOffers = null;
    /**
     * Read by onBackPressed to exit even when the current tab stack still holds up to two entries.
     */
    public Boolean forceBackPress = false;
    /**
     * Holds the items last built by getDialogItems so that a dialog click position can be mapped
     * back to its action.
     */
    ArrayList<MenuItems> dialogMenuItemses = new ArrayList<>();

    public WebView webView;
    /**
     * File chooser callback used on KitKat and earlier; it receives a single Uri and is cleared
     * once answered.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Used as the chosen file when the pre-Lollipop chooser returns OK with no intent.
     */
    public Uri mCapturedImageURI = null;

    /**
     * File chooser callback for Lollipop and later; onActivityResult answers it with an array or
     * null and then clears it.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Used as the result when the Lollipop chooser returns OK without an intent.
     */
    public String mCameraPhotoPath;

    public ImageView bidImageView;

    public WebSettings webSettings;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bidImageView = (ImageView) findViewById(R.id.bid_image_view);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if( action != null ){
            Log.e("DeepLinking", "action : "+action);
        }
        Uri data = intent.getData();
        if( data != null ){
            Log.e("DeepLinking", "data : "+data.toString());
        }

        // The boolean result is not used here; if the user is prompted, the answer arrives later
        // through onRequestPermissionsResult.
        isStoragePermissionGranted();

        // Must come after setContentView, because it looks up views in the inflated layout.
        updateContainerLayout();

        // Built here, but connected only in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * On tablets only, narrows the content container to AppConfig's adapted width and paints the
     * parent with the tint color saved under "tintColorValue" in the "config" preferences, falling
     * back to the resource color when nothing is saved. Phones keep the layout as inflated.
     */
    private void updateContainerLayout() {
        if(getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout  containerLayout = (RelativeLayout)findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout
                    .getLayoutParams();
            params.width = AppConfig.screenAdapterWidth(this);
            containerLayout.setLayoutParams(params);

            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
            RelativeLayout containerParentLayout = (RelativeLayout)findViewById(R.id.containerParentLayout);
            int backgroundColor = sharedPreferences.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
            containerParentLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * On API 23 and above, returns true only when both read and write storage are already granted;
     * otherwise it requests both under request code 1 and returns false while the prompt is
     * pending. Below 23 it returns true without asking.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("isStoragePermissionGranted","Permission is granted");
                return true;
            } else {
                Log.v("isStoragePermissionGranted","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("isStoragePermissionGranted","Permission is granted");
            return true;
        }
    }

    /**
     * Request code 1 is shared by the storage and location requests, so this method tells them
     * apart by the permissions array rather than by the code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. When it is granted, whichever request it
        // answers, the application's services are started.
        if (grantResults.length > 0
                && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            Log.v("onRequestPermissionsResult","Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            ((ZeensApplication)getApplicationContext()).callStartServices();
            ((ZeensApplication)getApplicationContext()).stopService();
        }

        // The location branch runs only when the first requested permission is fine location,
        // which is how onMenuActionClick orders its request.
        if(permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)){

            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorPreferences = sharedPreferences.edit();
            // Marks that the location prompt has been answered at least once, whatever the answer.
            editorPreferences.putBoolean("Is_Permission_GPS_Called", true);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                editorPreferences.putBoolean("Is_Permission_GPS_Granted", true);
            }else {
                editorPreferences.putBoolean("Is_Permission_GPS_Granted", false);
                // On refusal, the time of the refusal is saved in milliseconds since the epoch
                // alongside the denied flag.
                editorPreferences.putLong("Permission_GPS_Last_Update",(new Date()).getTime());

                CharSequence message = CommonCode.getTextWithSpan("Vous venez de refuser la géolocalisation automatique, en conséquence nous vous avons arbitrairement placé ici :\n« Place Colette, 75001 Paris »\nLes listes de marchands et leur distance seront donc établies depuis cette position.","« Place Colette, 75001 Paris »");
                CharSequence positiveButton = CommonCode.getTextWithSpan("Ok, c’est compris", "Ok");
                // The dialog items come from getDialogItems, which also stores them in
                // dialogMenuItemses. A click at position 0 or 1 therefore resolves to
                // change-address or automatic location in onMenuActionClick.
                DisplayHelper.getCustomDialogMultiItems(this, (android.text.Spannable) message , (android.text.Spannable) positiveButton, getDialogItems(), new DisplayHelper.DialogListener() {
                    @Override
                    public void onItemClick(int position) {
                        onMenuActionClick(position);
                    }
                }, true);

            }
            // Writes the collected keys in one synchronous commit: two keys on a grant, three on a
            // refusal.
            editorPreferences.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same routing as the launch
        // intent.
        checkDataIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("onPostCreate", "onPostCreate :"+(new Date()));

        // Marks the app as launched before the tabs exist; onActivityResult later moves it to
        // ready for the splash and offers results.
        TransverseApplication.getInstance().setApplicationState(TransverseApplication.ApplicationState.ApplicationStateLaunched);

        // The tabs must be built before checkDataIntent, which pushes fragments and switches tabs
        // on mTabHost. They must also exist before onResume, which Android calls after
        // onPostCreate.
        buildTabs();

        if(GooglePlayServicesHelper.checkGooglePlayService(this, true)){
            // Push registration runs only when the Google Play services check passes.
            PushNotificationsHelper.registerDevice(((ZeensApplication)getApplication()).isNewUser, this);
        }

        checkDataIntent(getIntent());
    }

    /**
     * Routes an incoming intent. A notification that carries publication ids pushes a details
     * fragment onto the home tab; otherwise the splash is started, once per process. The request
     * code tells the sources apart: 5000 by default, 5003 when NotificationReceive is 1, and 5006
     * when NotificationAlertReceive is 2. If both flags are set, 5003 wins because its test comes
     * first.
     */
    public void checkDataIntent(Intent intent){
        int notification = intent.getIntExtra("NotificationReceive", 0);
        int notificationAlert = intent.getIntExtra("NotificationAlertReceive", 0);
        boolean isStartedFromNotification = intent.getBooleanExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_started_from_notification), false);

        Intent splashIntent = new Intent();
        splashIntent.setClass(getApplicationContext(), SplashActivity.class);

        // The request code tells onActivityResult how the splash screen was reached
        int splashRequestCodeIntent = 5000;
        if(notification == 1) {
            splashRequestCodeIntent = 5003;
        }else if(notificationAlert == 2) {
            splashRequestCodeIntent = 5006;
        }

        if(isStartedFromNotification){
            // Missing ids default to 0 and a missing guid to null; all are passed to the fragment
            // unchanged.
            long editionId = intent.getLongExtra(getString(R.string.activity_publication_detail_base_title_id), 0);
            long publicationId = intent.getLongExtra(getString(R.string.activity_publication_detail_base_publication_id), 0);
            String guidIssueId = intent.getStringExtra(getString(R.string.activity_publication_detail_base_guid_issue_id));

            PublicationDetailsFragment publicationDetailsFragment = PublicationDetailsFragment.newInstance(editionId, publicationId, guidIssueId, true);
            mTabHost.pushFragments("tagHome", publicationDetailsFragment);
        }else if(firstLaunch && !alredyLunched){
            alredyLunched = true;
            Log.e("splashIntent", "splashIntent :"+(new Date()));
            startActivityForResult(splashIntent ,splashRequestCodeIntent);
        }

        // Unless the intent came from one of the two notification kinds, a user with any favorite
        // title or saved search lands on tab 0.
        if(notification != 1 && notificationAlert != 2) {
            if (CatalogFavoritesService.getFavoriteTitleCount() > 0
                    || CatalogFavoritesService.getFavoriteSearchItemCount() > 0) {
                mTabHost.setCurrentTab(0);
            }
        }

        // Clearing the flags on this intent means a later pass over the same Intent object takes
        // the default path instead of replaying the notification.
        intent.putExtra("NotificationReceive", 0);
        intent.putExtra("NotificationAlertReceive", 0);
        intent.putExtra(getApplicationContext().getString(R.string.activity_publication_detail_base_started_from_notification), false);
    }

    @Override public void onResume() {
        super.onResume();
        mTabHost.refresheBadge();
        // tabToChange is set in onActivityResult; the switch waits until here so it happens on a
        // resumed activity.
        if(tabToChange != null){
            if(tabToOffers != null){
                mTabHost.isOffersMarchands = true;
            }
            // Detaching and reattaching the home fragment makes the fragment manager rebuild its
            // view before the switch. commitAllowingStateLoss lets the commit go through even if
            // state has already been saved.
            if (mTabHost.getCurrentFragment() instanceof HomeNewFragment) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .detach(mTabHost.getCurrentFragment())
                        .attach(mTabHost.getCurrentFragment())
                        .commitAllowingStateLoss();
            }
            mTabHost.setCurrentTab(tabToChange);
            // Both fields are cleared together so each queued switch happens only once.
            tabToChange = tabToOffers = null;
        }
        // A false value set by updateTintColor lasts only until the next resume, which sets
        // firstLaunch back to true.
        if(!firstLaunch){
            firstLaunch = !firstLaunch;
        }
        checkForCrashes();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the tab host first. The whole process exits with status 1 when the tab host
     * does not consume it, or when forceBackPress is set and the current tab stack holds two
     * entries or fewer. In the second case, short-circuiting means the tab host's own handler is
     * never called.
     */
    @Override public void onBackPressed() {
        if ((forceBackPress && mTabHost.currentTabStackCount()<=2) || !mTabHost.onBackPressed()){
            System.exit(1);
            forceBackPress = false;
        }
    }

    /**
     * Every start-for-result from this activity goes through here, including the splash and
     * settings launches. Any exception from starting is caught and the call returns normally.
     */
    @Override public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Facebook login request code is forwarded, and only to the fragment currently
        // shown in the tab host.
        if (FacebookSdk.isFacebookRequestCode(requestCode)
                && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mTabHost.getCurrentFragment().onActivityResult(requestCode, resultCode, intent);
        }

        // Request codes 5000, 5003 and 5006 come back from the splash screen
        if( requestCode == 5000 ){
            TransverseApplication.getInstance().setApplicationState(TransverseApplication.ApplicationState.ApplicationStateReady);
            // Queues tab 0 for onResume; 5003 and 5006 below only mark the app ready, leaving the
            // tab chosen from the notification in place.
            tabToChange = 0;
        }else if( requestCode == 5003 ){
            TransverseApplication.getInstance().setApplicationState(TransverseApplication.ApplicationState.ApplicationStateReady);
        }else if( requestCode == 5006 ){
            TransverseApplication.getInstance().setApplicationState(TransverseApplication.ApplicationState.ApplicationStateReady);
        }else if( requestCode == 5004 && resultCode == 5005){
            TransverseApplication.getInstance().setApplicationState(TransverseApplication.ApplicationState.ApplicationStateReady);
            // The offers case needs both request 5004 and result 5005. It queues tab 2 and sets
            // tabToOffers so that onResume flags the offers view.
            tabToChange = 2;
            tabToOffers = 1;
        }else if(requestCode == 5007){
            // The ids are read from the activity's launch intent, not from the result intent.
            long editionId = getIntent().getLongExtra(getString(R.string.activity_publication_detail_base_title_id), 0);
            long publicationId = getIntent().getLongExtra(getString(R.string.activity_publication_detail_base_publication_id), 0);
            String guidIssueId = getIntent().getStringExtra(getString(R.string.activity_publication_detail_base_guid_issue_id));

            PublicationDetailsFragment publicationDetailsFragment = PublicationDetailsFragment.newInstance(editionId, publicationId, guidIssueId, true);
            mTabHost.pushFragments(mTabHost.getCurrentTabTag(),publicationDetailsFragment);
        } else {
            // Other requests, including the settings screen started with 8000, are dispatched on
            // result code: 9002 resets publications, 9003 the catalog and 9004 the stores tab. Any
            // other code does nothing.
            switch (resultCode){
                case 9002:
                    resetNavigationPublications();
                    break;
                case 9003:
                    resetNavigationCatalog();
                    break;
                case 9004:
                    resetNavigationStores();
                    break;
            }
        }

        // Request code FILECHOOSER_RESULTCODE answers a web view file chooser
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The file chooser part runs after the branches above. It returns early for any other
            // request code or when no callback is waiting.
            if(requestCode != ZeensApplication.FILECHOOSER_RESULTCODE || mFilePathCallback == null){
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if(resultCode == RESULT_OK) {
                // An OK result without an intent is treated as a camera capture and answered with
                // mCameraPhotoPath when that is set. A gallery pick, by contrast, returns an
                // intent whose data string becomes the single Uri.
                if(intent == null) {
                    // If there is not data, then we may have taken a photo
                    if(mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered even when results is null, as on a cancel or an empty
            // result, and then cleared so it cannot be answered twice.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            if(requestCode == ZeensApplication.FILECHOOSER_RESULTCODE && mUploadMessage != null){
                if(requestCode != ZeensApplication.FILECHOOSER_RESULTCODE || mUploadMessage == null) return;
                Uri result = null;
                if(resultCode == RESULT_OK) {
                    try {
                        // Without an intent the captured image Uri is used. Any exception is shown
                        // as a long toast, and the callback then receives null.
                        result = (intent == null) ? mCapturedImageURI : intent.getData();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }
                }
                // Cleared after answering, as in the Lollipop branch.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Must run after setContentView: it finds the tab host in the layout and attaches the support
     * action bar and fragment manager before building the tabs.
     */
    private void buildTabs() {
        mTabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setActionBar(getSupportActionBar());
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.buildTabs(true);
    }

    public CustomTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * Broadcasts 0 through BroadcastHelper and pops the home tab to its root, telling
     * popToRootForTab whether that tab is current. It then reloads the discovery and promoted
     * publications.
     */
    private void resetNavigationPublications() {
        BroadcastHelper.broadcast(0);
        if(getTabHost() != null && getTabHost().getTabsStacks() != null){
            if (getTabHost().getTabsStacks().containsKey("tagHome")) {
                boolean isCurrentTab = (getTabHost().getCurrentTabTag() == "tagHome");
                getTabHost().popToRootForTab("tagHome", isCurrentTab, this);
            }

            if (getTabHost().getTabsStacks().containsKey("tagHome")) {
                UserPreferencesService.reloadPublicationForDiscoveryAndPromoted(null);
            }
        }
    }

    /**
     * Pops the home tab to its root and requests the catalog navigation again. Nothing happens
     * when the tab host or its stacks are not available.
     */
    private void resetNavigationCatalog() {
        if(getTabHost() != null && getTabHost().getTabsStacks() != null){
            if (getTabHost().getTabsStacks().containsKey("tagHome")) {
                boolean isCurrentTab = (getTabHost().getCurrentTabTag() == "tagHome");
                getTabHost().popToRootForTab("tagHome", isCurrentTab, this);
                CatalogNavigationWebServices.getCatalogNavigation(null);
            }
        }
    }

    /**
     * Requires an existing tab host with stacks. It pops the stores stack when one exists and
     * always selects tab 2.
     */
    private void resetNavigationStores() {
        if (getTabHost().getTabsStacks().containsKey("tagStores")) {
            boolean isCurrentTab = (getTabHost().getCurrentTabTag() == "tagStores");
            getTabHost().popToRootForTab("tagStores", isCurrentTab, this);
        }
        getTabHost().setCurrentTab(2);
    }

    /**
     * Hides the fallback frame, then hides the action bar when the current fragment, which must be
     * a BaseFragment, reports that the bar should not be visible.
     */
    @Override
    public void fallbackFrameLayoutVisible(boolean visible) {
        findViewById(getFallbackFrameLayoutId()).setVisibility(View.GONE);

        if( !((BaseFragment)mTabHost.getCurrentFragment()).isActionBarVisible() ){
            getSupportActionBar().hide();
        }
    }
    
    /**
     * Refreshes the tabs and clears firstLaunch, which blocks the splash in checkDataIntent until
     * the next onResume sets the flag back.
     */
    @Override
    public void updateTintColor() {
        Log.e("MainActivity", "updateTintColor");
        getTabHost().updateTab();
        firstLaunch = false;
    }

    private void checkForCrashes() {
    }

    @Override public void onFallbackDisappear() {
        Log.e("MainAvtyivi","onFallbackDisappear");
    }

    @Override public void onFallbackAppear() {
        Log.e("MainAvtyivi","onFallbackAppear");
    }

    @Override
    public int getFallbackFrameLayoutId() {
        return R.id.fallbackFrameLayout;
    }

    /**
     * Builds a completed view action for app indexing; onStart and onStop each build a fresh one.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing call that uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The view is ended while the client is still connected, and only then does the client
        // disconnect.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    
    /**
     * Two entries in a fixed order: position 0 means change the address and 1 means switch back to
     * automatic location. The new list also replaces dialogMenuItemses.
     */
    private ArrayList<MenuItems> getDialogItems() {

        ArrayList<MenuItems> menuItemses = new ArrayList<>();

        MenuItems menuItem1 = new MenuItems();
        menuItem1.menuTitle = "Ok, mais je veux changer l’adresse";
        menuItem1.menutype = MenuItems.MenuType.MenuTypeText;
        menuItem1.menuAction = MenuItems.MenuAction.MenuChangeAdress;
        menuItemses.add(menuItem1);

        MenuItems menuItem2 = new MenuItems();
        menuItem2.menuTitle = "J’ai changé d’avis, je passe en automatique";
        menuItem2.menutype = MenuItems.MenuType.MenuTypeText;
        menuItem2.menuAction = MenuItems.MenuAction.MenuAdressAuto;
        menuItemses.add(menuItem2);
        
        dialogMenuItemses = menuItemses;

        return menuItemses;
    }

    private void onMenuActionClick(int position) {
        // Relies on getDialogItems having filled dialogMenuItemses when the dialog was built; a
        // position past the end of the list would throw.
        MenuItems menuItem = dialogMenuItemses.get(position);

        if (menuItem.menuAction == MenuItems.MenuAction.MenuChangeAdress) {
            showUserPreferences();
        }else if (menuItem.menuAction == MenuItems.MenuAction.MenuAdressAuto) {
            // Requesting both location permissions, with fine location first, routes the answer
            // back into the location branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    private void showUserPreferences() {
        Intent userPrefernces = new Intent(this, ReglagesActivity.class);
        // Request code 8000 matches no explicit branch in onActivityResult, so the settings
        // screen's result code decides which reset, if any, runs.
        startActivityForResult(userPrefernces, 8000);
    }

}
