/*
 * Sets up the process at launch and tracks whether the app has left the screen. onCreate
 * configures Picasso, then applicationDidStart initialises the shared helpers, counts the launch,
 * logs Flurry events, and loads messages, catalog preferences and config, with a data cleanup held
 * to once a day. The Facebook SDK is initialised after that, and the version name is cached.
 * startActivityTransition and stopActivityTransition form a pair: if the stop does not follow the
 * start within 2000 ms, a timer thread sets wasInBackground and starts the notification services.
 * The int constants are request and result codes for activities.
 */
package com.pelrilin.zeens.app.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.external.analytics.flurry.FlurryApplication;
import com.pelrilin.zeens.helpers.AppInformationHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.FlurryHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.services.ConfigService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.TransverseService;
import com.pelrilin.zeens.services.service.ServiceAlertNotification;
import com.pelrilin.zeens.services.service.ServiceFavoriteNotification;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class ZeensApplication extends Application {
	
     /*
      * Activité Main
      */
	
	public static final int MAIN_ACTIVITY_REQUEST_CODE_WELCOME_ACTIVITY = 1000;
	public static final int MAIN_ACTIVITY_NOTIFICATION_REQUEST_CODE_SPLASH = 5003;
	
	/*
	 * Activité Splash
	 */

	public static final int MAIN_ACTIVITY_NOTIFICATION_ALERT_REQUEST_CODE_SPLASH = 5006;
	public static final int MAIN_ACTIVITY_NOTIFICATION_OFFER_REQUEST_CODE_SPLASH = 5007;
	public static final int MAIN_ACTIVITY_REQUEST_CODE_SPLASH = 5000;
	public static final int SPLASH_ACTIVITY_REQUEST_CODE_WELCOME = 6000;
	/**
	 * Result codes are matched against the resultCode an activity returns, so each must differ
	 * from its siblings and from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int SPLASH_ACTIVITY_RESULT_CODE_SHOW_HOME = 5001;
	public static final int SPLASH_ACTIVITY_RESULT_CODE_SHOW_WELCOME = 5002;
	
	public static final String APP_NOTIFICATION_RECEIVE = "NotificationReceive";
	public static final String APP_NOTIFICATION_ALERT_RECEIVE = "NotificationAlertReceive";
	public static final String APP_NOTIFICATION_ID = "idNotification";
	
	/*
	 * Activité Detail du contenu
	 */

	public static final int DETAIL_PUBLICATION_SHOWMARCHANDS = 5004;
	public static final int DETAIL_PUBLICATION_OFFERS = 5005;
	
	/*
	 * Activité Welcome
	 */
	
	public static final int WELCOME_ACTIVITY_RESULT_CODE_SHOW_CATALOG = 2001;
	public static final int WELCOME_ACTIVITY_RESULT_CODE_SHOW_TOSEE = 2002;
	public static final int WELCOME_ACTIVITY_REQUEST_CODE_CUSTOMIZE_NOW = 2000;
	public static final int WELCOME_ACTIVITY_RESULT_CODE_SHOW_SPLASH = 2003;
	
	/*
	 * Activité explorer
	 */
	
	public static final int EXPLORER_RESULT_USER_PREFERENCES = 8000;
	public static final int EXPLORER_RESULT_USER_PREFERENCES_VALIDE = 8001;
	
	/*
	 * Activité my press
	 */
	
	public static final int MY_PRESS_REQUEST_CODE_SETTINGS = 3000;
	public static final int MY_PRESS_SETTINGS_RESULT_CODE_SETTINGS_WITH_MODIFICATIONS = 3001;

	/*
	 * Activité home
	 */
	
	public static final int HOME_REQUEST_CODE_SETTINGS = 4000;
	public static final int HOME_SETTINGS_RESULT_CODE_WITH_MODIFICATIONS = 4001;
	public static final int HOME_SETTINGS_RESULT_CODE_WITHOUT_MODIFICATIONS = 4002;
	
	
	/*
	 * Activité Transverse
	 */
	
	public static final int TRANSVERSE_REQUEST_CODE_EMPTY = 9000;
	public static final int TRANSVERSE_RESULT_CODE_CLOSE = 9001;
	public static final int TRANSVERSE_RESULT_CODE_CLOSE_RESET_PUBLICATIONS = 9002;
	public static final int TRANSVERSE_RESULT_CODE_CLOSE_RESET_CATALOG = 9003;
	public static final int TRANSVERSE_RESULT_CODE_CLOSE_RESET_STORES = 9004;
	

	// Compteur de lancements de l'application
	public static final String NUMBER_OF_APP_LAUNCH = "NumberOfAppLaunch";
	
	// Gestion des db
	private static final String LAST_CLEAN_PUBLICATION_DATA_KEY = "LastCleanDeprecatedData";

	/**
	 * Only log() checks this flag; the direct Log.w and Log.i calls in this class print
	 * regardless.
	 */
	private static final boolean LOG_ENABLED = true;
	
	// Indique si l'application est passée en arrière-plan
	public boolean wasInBackground;
	
	// Timer si on va rester dans le background longtemps
	private Timer activityTransitionTimer;
	
	// Task s'il est arrivé dans le background depuis trop longtemps
	private TimerTask activityTransitionTimerTask;
	/**
	 * Grace period for a switch between activities: a stop arriving before 2000 ms cancels the
	 * task, so a normal activity change is never counted as going to the background.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	
	// Gestion de l'affichage du Welcome et des préférences utilisateur
	private boolean alreadyDisplayedWelcome;
	/**
	 * Kept only in memory, so both flags are false again on every process start, unlike the launch
	 * counter, which is persisted.
	 */
	private boolean alreadySelectedUserPreferences;
	
	// Savoir si c'est un nouvel user
	public boolean isNewUser;

	/**
	 * Created on first use by getDefaultTracker and reused afterwards.
	 */
	private Tracker mTracker;

	public static final int FILECHOOSER_RESULTCODE = 7000;
	public static final int INPUT_FILE_REQUEST_CODE = 7000;

	/** logger principal
	 * @param string
	 */
	private void log(String string)
	{
		if (LOG_ENABLED)
		{
			// The tag is the runtime class's simple name, so a subclass would log under its own
			// name.
			Log.i(this.getClass().getSimpleName(), string);
		}
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the rest of startup.
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		Log.w("ZeensApplication", "onCreate");
		// Initialisation de Picasso
		Picasso.Builder builder = new Picasso.Builder(this);
	    // The second argument is the disk cache's maximum size in bytes; Integer.MAX_VALUE, about
	    // 2 GB, puts practically no bound on it.
	    builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
	    Picasso built = builder.build();
	    built.setIndicatorsEnabled(false);
	    built.setLoggingEnabled(true);
	    // Picasso accepts a singleton only if none has been created yet, so this must run before
	    // any other code asks Picasso for its instance.
	    Picasso.setSingletonInstance(built);
		// Runs helper setup, launch counting and service loading before the Facebook SDK is
		// initialised.
		applicationDidStart();
		FacebookSdk.sdkInitialize(this.getApplicationContext());
	    AppEventsLogger.activateApp(this);

		try {
		// On NameNotFoundException the stack trace is printed and appVersion keeps its initial
		// value.
		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		appVersion = pinfo.versionName;} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private static String appVersion = "";
	public static String appVersion() { return appVersion; }
	/** Detection du passage entre les activities
	 * 
	 */
	public void startActivityTransition()
	{
		// Each call puts a new Timer and task into the fields; stopActivityTransition cancels
		// whatever the fields hold when it runs.
		activityTransitionTimer = new Timer();
		activityTransitionTimerTask = new TimerTask()
		{
			public void run() 
			{
				// Runs on the Timer's own thread, not the main thread, so
				// applicationDidEnterBackground and startService are called from there.
				ZeensApplication.this.wasInBackground = true;
				ZeensApplication.this.applicationDidEnterBackground();
			}
		};
		
		// Example: started at t=0 and stopped at t=1500, the task never runs and wasInBackground
		// stays false; with no stop, the task runs at t=2000.
		activityTransitionTimer.schedule(activityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
	}
	
	public void stopActivityTransition()
	{
		// The null checks let stop run before any start has happened.
		if (activityTransitionTimerTask != null) 
		{
			activityTransitionTimerTask.cancel();
		}
		
		if (activityTransitionTimer != null)
		{
			activityTransitionTimer.cancel();
		}
		
		// Cleared unconditionally, so callers that need to know the app came back from the
		// background must read it before calling this.
		wasInBackground = false;
	}
	
	public void applicationDidStart()
	{
		log("applicationDidStart");
		// Must come first: it initialises UserIdentifierHelper and SharedPreferencesHelper, which
		// the lines below use.
		initData(getApplicationContext());
		// The flag takes the negation of userIsAlreadyIdentified, so a first-launch event is logged
		// only when that call returns false.
		isNewUser = !UserIdentifierHelper.getSharedHelper().userIsAlreadyIdentified();
		FlurryApplication.logEventEnterForeground(this);
		Log.i("ZeensApplication","UUID ["+ UserIdentifierHelper.getSharedHelper().getUserIdentifier() +"]");
		if(isNewUser){
			FlurryApplication.logEventFirstLaunch();
		}

		this.stopService     ();
		this.callStartServices();
	}
	
	public void applicationDidEnterForeground()
	{
		log("didEnterForeground");
		FlurryApplication.logEventEnterForeground(this);
		this.callStartServices();
		this.stopService     ();
	}
	
	public void applicationDidEnterBackground()
	{
		log("didEnterBackground");
		// Reached from the timer task in startActivityTransition once the grace period has passed.
		this.startService    ();
	}
	
	/*
	 * Private
	 */
	
	private void initData(Context context) {
		Log.w("ZeensApplication", "initData");
		// Stores the application context and this instance in ContextManager.
		ContextManager.getInstance().setContext(getApplicationContext());
		ContextManager.getInstance().setApplication(this);
		
		AppInformationHelper.getInstance().initWithContext(context);
		DatabaseManager.getDbManager().initManager(context);
		
		UserIdentifierHelper.getSharedHelper().initWithContext(context);
		// Must run before incrementNumberOfAppLaunch, which reads and writes through
		// SharedPreferencesHelper.getInstance().
		SharedPreferencesHelper.init(context);
		FlurryHelper.init(context);
		initImageLoader(context);

		// Incrémente le nombre d'appel de l'application
		incrementNumberOfAppLaunch();
	}

	
	// Compteur de lancements
	private void incrementNumberOfAppLaunch()  {
		
		Log.w("incrementNumberOfApp", "old Value = "+SharedPreferencesHelper.getInstance().getInt(NUMBER_OF_APP_LAUNCH));
		
		// Reads the stored count, adds one and saves it: a stored 4 becomes 5.
		SharedPreferencesHelper.getInstance().saveInt(NUMBER_OF_APP_LAUNCH, SharedPreferencesHelper.getInstance().getInt(NUMBER_OF_APP_LAUNCH)+1);
		
		Log.w("incrementNumberOfApp", "new Value = "+SharedPreferencesHelper.getInstance().getInt(NUMBER_OF_APP_LAUNCH));
	}
	
	
	/*
	 * Démarrage service
	 */

	public void callStartServices()
	{
		Log.w("ZeensApplication", "callStartServices");

		// Loads messages, catalog preferences and config, then runs the once-a-day cleanup.
		TransverseService.loadServiceMessages(getApplicationContext());
		TransverseService.loadCatalogPreferences(getApplicationContext());
		ConfigService.loadServiceConfig(getApplicationContext());

		this.cleanDeprecatedData();
	}
	
	
	
	
	
	private void cleanDeprecatedData() {
		
		// A stored value of 0 is treated as never cleaned, which forces a cleanup.
		Long lastCleanTime = SharedPreferencesHelper.getInstance().getLong(LAST_CLEAN_PUBLICATION_DATA_KEY);
		
		// Nettoyage au plus une fois toutes les 24h
		if (lastCleanTime != 0 && (System.currentTimeMillis() - lastCleanTime) <= 24*3600*1000)
		{
			Log.w("ZeensApplication", "not cleanDeprecatedData");
		}
		else
		{
			PublicationsService.flushDeprecatedPublications();
			// Saved only after the flush returns, so if the flush throws, the old timestamp stays
			// and the cleanup is tried again on the next call.
			SharedPreferencesHelper.getInstance().saveLong(LAST_CLEAN_PUBLICATION_DATA_KEY, System.currentTimeMillis());
			Log.w("ZeensApplication", "cleanDeprecatedData");
		}
		
		
	}

	/*
	 * ZIMAGE Service
	 */
	
	public static void initImageLoader(Context context)
	{
		// Default options, used by any display request that passes none of its own: images are
		// cached both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .build();
	    	    
	    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);	    
	    // Thread.NORM_PRIORITY is 5, so loader threads run at 3, below normal UI work.
	    builder.threadPriority(Thread.NORM_PRIORITY - 2);
	    // Keeps only one decoded size per image URI in the memory cache.
	    builder.denyCacheImageMultipleSizesInMemory();
	    builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
	    // 200 * 1024 * 1024 = 209,715,200 bytes of disk cache.
	    builder.diskCacheSize(200 * 1024 * 1024); 
	    // LIFO serves the newest requests first, such as the rows just scrolled into view.
	    builder.tasksProcessingOrder(QueueProcessingType.LIFO);
	    builder.defaultDisplayImageOptions(defaultOptions);
	    ImageLoader.getInstance().init(builder.build());
	    
	}

	public boolean hasAlreadyDisplayedWelcome() {
		return alreadyDisplayedWelcome;
	}

	public void setAlreadyDisplayedWelcome(boolean alreadyDisplayedWelcome) {
		this.alreadyDisplayedWelcome = alreadyDisplayedWelcome;
	}
	
	public boolean hasAlreadySelectedUserPreferences() {
		return alreadySelectedUserPreferences;
	}

	public void setAlreadySelectedUserPreferences(boolean alreadySelectedUserPreferences) {
		this.alreadySelectedUserPreferences = alreadySelectedUserPreferences;
	}
	
	
	// Démarre les services de notification favoris et alertes
	public void startService() {
		// Both use the application context; starting a service that is already running delivers
		// another start command to it rather than creating a second instance.
		this.getApplicationContext().startService(new Intent(getApplicationContext(), ServiceFavoriteNotification.class));
		this.getApplicationContext().startService(new Intent(this.getApplicationContext(), ServiceAlertNotification.class));
	}
	
	public void stopService() {}
	public void stopServiceTrend() {}
	/**
	 * synchronized so that concurrent first calls build only one tracker; R.xml.global_tracker
	 * supplies its configuration.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}
