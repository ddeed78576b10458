package com.dalnelin.peoplesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.preference.PreferenceManager;

import com.dalnelin.peoplesearch.activities.NotificationActivity;
import com.dalnelin.peoplesearch.activities.SettingsActivity;
import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.client.HttpClient;

/**
 * Application singleton holding the shared app state; it is also the Runnable for the background
 * loader started from onCreate and reloadSources.
 */
public class WowApp extends Application implements Runnable {
	private static WowApp instance = null;
	public static final int DEFAULTIMAGESIZE = 48 ;
	public static final int GALLERYIMAGESIZE = 70; 
	public static final int GALLERYPADDING = 6; 
	public static final boolean GLOBALDEBUG = false;
	public static final boolean DEBUG = false;
	public static final int LIST_CLICKABLEBOTTOMPADDING = 12;
	private final int SEARCHTHREADLIMIT = 5; // number of search threads started for a search

	private static Locale systemLocale;
	private static FaviconFactory faviconFactory;
	public static int IO_BUFFER_SIZE = 4*1024;
	private HttpClientWrapper httpClientWrapper;
	public static final String TAG = "WowApp";
	private static String language = "en";
	private static String country = "us";
	public static ArrayList<Source> sourceList = null;
	private static ArrayList<String> countryList;
	private static ArrayList<String> languageList;
	public static ArrayList<Category> categories;
	public static ArrayList<Source> enabledSourceList = null;

	private static int btnSelectedId;
	public static boolean sourcesLoaded = false;
	public static boolean sourcesNeedUpdate = false;
	private static String searchQuery = null;
	private static String lastQuery = null;
	private static final Boolean PRINTSTACKTRACE = true;
	// if this var is true, the UI will need to refresh contents because there are new source items available
	public static Boolean viewsNeedUpdate = true;

	// threads
	public static ConditionVariable localesLoadedCondition;
	public static ConditionVariable sourcesLoadedCondition;
	public static ConditionVariable iconsLoadedCondition;
	public static ConditionVariable categoriesLoadedCondition;
	public static ConditionVariable activityReadyCondition;

	// cache size in items
	private static final int CACHESIZE = 22;
	private static final int LARGECACHESIZE = 1;

	// image cache
	private LinkedHashMap<String, Bitmap> imageCache;
	private LinkedHashMap<String, Bitmap> imageLargeCache;

	private static final String DEFAULTCOUNTRY = "us";
	private static final String DEFAULTLANGUAGE = "en";

	private static Object syncObject = new Object();
	private DBAdapter dBAdapter;
	public static boolean searchActivityHasDied = false;
	private static ConcurrentLinkedQueue<SearchAction> searchQueue = new ConcurrentLinkedQueue<SearchAction>();
	private static HashMap<Source, SearchAction> searchActionMap = new HashMap<Source, SearchAction>();
	private GSONAdapter gsonAdapter;

	/** The app context. */
	private static Context context;

	public static AlertDialog errorDialog;
	private static Activity activity;


	private class IconLoader implements Runnable {

		@Override
		public void run() {
			// Waits for run() to open sourcesLoadedCondition so the icon map is read only after
			// sources are loaded; iconsLoadedCondition opens only after the favicon image is
			// loaded.
			sourcesLoadedCondition.block();
			HashMap<String, Integer> iconMap = gsonAdapter.getIconMap();
			faviconFactory.setIconMap(iconMap);
			faviconFactory.loadFaviconImage();
			iconsLoadedCondition.open();
		}

	}

	private class SearchThread extends Thread {
		private String fullName;
		private ConcurrentLinkedQueue<SearchAction> queue;
		private SearchAction searchAction;

		public SearchThread(ConcurrentLinkedQueue<SearchAction> mQueue, String mFullName) {
			this.fullName = mFullName;
			this.queue = mQueue;
		}

		@Override
		public void run() {
			// Several SearchThreads drain this one queue, and isEmpty followed by poll is not
			// atomic, so poll can return null when another thread took the last action.
			while (!queue.isEmpty()) {
				try {
					searchAction = queue.poll();
				} catch( Exception e ) {
					e.printStackTrace();
				}
				// another thread may have taken the last action in the meantime
				if (searchAction == null) {
					break;
				}
				searchAction.search(fullName);
			}
		}
	}


	@Override
	public void onCreate() {
		instance = this;
		// set the default log level of the app
		LogCat.setLogLevel(LogCat.ALL);
		setSystemLocale();

		// create the HTTP Client
		httpClientWrapper = new HttpClientWrapper();
		context = getApplicationContext();
		gsonAdapter = new GSONAdapter();
		this.dBAdapter = new DBAdapter(getApplicationContext());
		faviconFactory = new FaviconFactory();
		// All conditions start closed and are created before the loader threads start below,
		// because those threads block on and open them at once.
		localesLoadedCondition = new ConditionVariable(false);
		sourcesLoadedCondition = new ConditionVariable(false);
		iconsLoadedCondition = new ConditionVariable(false);
		categoriesLoadedCondition = new ConditionVariable(false);
		activityReadyCondition = new ConditionVariable(false);
		imageCache = new LinkedHashMap<String, Bitmap>();
		imageLargeCache = new LinkedHashMap<String, Bitmap>();
		
		// start an asyncronous job that will load sources
		Thread bgDataLoader = new Thread(this);
		bgDataLoader.start();

		// start an asyncronous job that will load icons ( imageMap )
		Thread iconLoader = new Thread(new IconLoader());
		iconLoader.start();
	}

	@Override
	public void run() {
		initLocale();

		DataLoader.getInstance().loadSources();
		// sourceList is read right after this, so it must wait until DataLoader reports the
		// sources loaded.
		DataLoader.sourcesLoadedCondition.block();

		this.dBAdapter.open();
		
		// Reconciles each source with the DB: a source without a row gets one seeded from its
		// popular flag, otherwise its enabled state comes from the stored row.
		for (Source s : WowApp.sourceList) {
			String sId = s.getId();
			Cursor cursor = this.dBAdapter.getSource(sId);

			if (cursor.getCount() == 0) {
				this.dBAdapter.addSource(sId, s.isPopular(), s.isPopular());				
				
				// also set source enable/disable to what it was in the DB ( it'll be popular if first time)
				s.setEnabled(s.isPopular());
			} else {
				int enabled = cursor.getInt(cursor.getColumnIndex("enabled"));
				s.setEnabled(enabled);
			}

			cursor.close();
		}
		this.dBAdapter.close();		

		try {
			for (Source s : WowApp.sourceList) {
				if (s.isEnabled()) {
					SearchAction action = new SearchAction(s);
					WowApp.searchActionMap.put(s, action);
					WowApp.searchQueue.add(action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	

		// Opened only after enabled flags and search actions are set, so threads waiting here see
		// the final state; categories load afterwards and have their own condition.
		WowApp.sourcesLoadedCondition.open();
		WowApp.sourcesLoaded = true;

		// also load categories
		categories = gsonAdapter.getCategories();
		WowApp.categoriesLoadedCondition.open();

	}

	/**
	 * Closes the conditions before restarting the loader so waiters block until the new data is
	 * ready; run() reopens locales and sources, the icon updater reopens icons.
	 */
	public synchronized void reloadSources() {
		WowApp.sourcesLoaded = false;
		WowApp.localesLoadedCondition.close();
		WowApp.sourcesLoadedCondition.close();
		WowApp.categoriesLoadedCondition.close();
		WowApp.iconsLoadedCondition.close();
		// start an asyncronous job that will load sources
		Thread bgDataLoader = new Thread(this);
		bgDataLoader.start();

		final Runnable iconUpdater = new Runnable() {

			@Override
			public void run() {
				// Icons are reassociated only once the new loader has opened
				// sourcesLoadedCondition.
				WowApp.sourcesLoadedCondition.block();
				reassociateIcons();		
				WowApp.iconsLoadedCondition.open();	
			}
		};

		// start an asyncronous job that will update icons ( imageMap ) again. This need to be a separate task to wait for first job to finish loading sources
		// and set the imageMap var.
		new Thread(iconUpdater).start();

	}

	public void reassociateIcons() {
		faviconFactory.setIconMap(this.gsonAdapter.getIconMap());
		faviconFactory.reassociateIcons();

	}
	public static ArrayList<Source> getSourceList() {
		if (sourceList == null) {
			checkInstance();
			sourceList = new ArrayList<Source>();
		}
		return sourceList;
	}

	/** returns the list of selected sources */
	public static ArrayList<Source> getEnabledSourceList() {
		// The same list object is cleared and refilled, so callers holding it see the new
		// contents; searchActionMap is rebuilt with fresh actions for enabled sources only.
		if (enabledSourceList == null) {
			checkInstance();
			enabledSourceList = new ArrayList<Source>();
		} else {
			enabledSourceList.clear();
		}

		// clear the current search action map
		searchActionMap.clear();
		// fill the enabled source list
		for (Source s : sourceList) {
			if (s.isEnabled()) {
				enabledSourceList.add(s);
				SearchAction action = new SearchAction(s);
				searchActionMap.put(s, action);
			}	
		}

		return enabledSourceList;
	}

	public static Source getSource(String name) {
		if (sourceList != null) {
			for (Source s : sourceList) {
				if (s.getId().equals(name)) {
					return s;
				}
			}
		}
		return null;
	}

	public static ArrayList<Category> getCategories() {
		if (categories == null) {
			checkInstance();
			categories = new ArrayList<Category>();
		}
		return categories;
	}
	public static FaviconFactory getFaviconFactory() {
		if (faviconFactory == null)	{
			checkInstance();
			faviconFactory = new FaviconFactory();
		}

		return faviconFactory;
	}

	public static WowApp getInstance() {
		checkInstance();
		return instance;
	}

	/**
	 * Throws IllegalStateException when called before onCreate has set the instance.
	 */
	private static void checkInstance() {
		if (instance == null)
			throw new IllegalStateException("Application not created yet!");
	}

	public static void setActivity(Activity _activity) {
		activity = _activity;
		// Releases any thread blocked on activityReadyCondition once an activity is registered.
		activityReadyCondition.open();
	}

	public static Activity getActivity() {
		return activity;
	}

	public void showErrorDialog(String message, String title) {
		Intent intent = new Intent();
		// NEW_TASK is required because startActivity is called from the application context, not
		// from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg",message);
		intent.putExtra("title",title);
		intent.setClass(this, NotificationActivity.class);
		this.startActivity(intent);
	}

	// same as it's overloaded version, but uses the default error title
	public void showErrorDialog(String message) {
		String errorTitle = this.getResources().getString(R.string.titleError);
		showErrorDialog(message, errorTitle);

	}
	// same as it's overloaded version, but uses built-in strings resources ( or its id )
	public void showErrorDialog(int messageId, int titleId) {
		String message = this.getString(messageId);
		String title = this.getString(titleId);
		showErrorDialog(message, title);

	}

	// there's only one search query, so if it's called once, it's valued will be permanently reset to null
	public synchronized void setSearchQuery(String q) {
		WowApp.searchQuery = q;
	}

	/**
	 * Read-once: returns the stored query and resets it to null, so a second call returns null
	 * until it is set again.
	 */
	public static String getSearchQuery() {
		String result = WowApp.searchQuery;
		WowApp.searchQuery = null; 
		return result;
	}

	public void setLastQuery(String q) {
		WowApp.lastQuery = q;

		// add query to history db, but only if history is enabled
		final String item = q;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// lastQuery is still stored for null or empty input; only the history insert is skipped.
		if (q == null || q.equals(""))
			// don't add empty entries
			return;
		
		// History is recorded unless the "enable_history" preference is explicitly false.
		if (preferences.getBoolean("enable_history", true)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// syncObject serializes DB open, write and close across the background writers
					// so one thread cannot close the adapter while another uses it.
					synchronized ( syncObject ){
						dBAdapter.open();
						dBAdapter.insertHistoryItem(item);
						dBAdapter.close();	
					}
				}

			};
			t.start();
		}

		
	}
	
	public void clearHistory() {
		WowApp.lastQuery = "";
		Thread t = new Thread() {
			@Override
			public void run() {
				synchronized ( syncObject ){
					dBAdapter.open();
					dBAdapter.clearHistory();
					dBAdapter.close();	
				}
			}

		};
		t.start();
	}

	public static String getLastQuery() {
		return WowApp.lastQuery == null ? "" : WowApp.lastQuery;
	}

	public static String getLanguage() { return WowApp.language; }
	public static String getCountry() { return WowApp.country; }
	public void setLanguage(String language) { WowApp.language = language; }	
	/**
	 * Country is stored lowercased; language is stored exactly as given.
	 */
	public void setCountry(String country) { WowApp.country = country.toLowerCase(); }

	/**
	 * Runs on the loader thread. Empty values fall back to "en" and "us"; codes missing from the
	 * loaded lists are reset to the default and written back to preferences.
	 */
	public void initLocale() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean useCustomLocale = preferences.getBoolean("custom_locale", false);

		if (useCustomLocale) {
			language = preferences.getString("language", DEFAULTLANGUAGE);
			country = preferences.getString("country", DEFAULTCOUNTRY);
		} else {
			language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
			country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
		}

		if (language.equals("")) language = DEFAULTLANGUAGE;
		if (country.equals("")) country = DEFAULTCOUNTRY;

		// load locale
		DataLoader.getInstance().loadLocale();
		// countryList and languageList are only valid after DataLoader opens this condition.
		DataLoader.localesLoadedCondition.block();

		// double check if the country code is present on the list of locales
		if (countryList.indexOf(country) == -1) {
			country = DEFAULTCOUNTRY;
			// replace the value in preferences too
			SharedPreferences.Editor prefEd = preferences.edit();
			prefEd.putString("country", country);
			prefEd.commit();
		}

		if (languageList.indexOf(language) == -1) {
			language = DEFAULTLANGUAGE;
			// replace the value in preferences too
			SharedPreferences.Editor prefEd = preferences.edit();
			prefEd.putString("language", language);
			prefEd.commit();
		}
		// Opened only after both codes are validated, so waiters never see a code outside the
		// lists.
		WowApp.localesLoadedCondition.open();

	}

	public ArrayList<String> getCountryList() {
		return countryList;

	}

	public ArrayList<String> getLanguageList() {
		return languageList;

	}
	public static void setCountryList(ArrayList<String> c) {
		countryList = c;
	}

	public static void setLanguageList(ArrayList<String> l) {
		languageList = l;
	}


	public static void setSourceList(ArrayList<Source> s) {
		sourceList = s;
	}
	//// ============== dimension utility ============== 
	public static int getPixelsFromDip(int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so adding 0.5 rounds to nearest; 48 dip at density 1.5 gives 72.5,
		// returned as 72.
		return (int) (dip * scale + 0.5f);
	}

	//// ============== image cache =============
	public synchronized  void addToCache(String key, Bitmap value) {
		// A key equal to "null" in any case is ignored, as are null keys and values.
		if (value == null || key == null || key.equalsIgnoreCase("null")) return;

		// LinkedHashMap keeps insertion order and reads do not refresh it, so the first key is the
		// oldest inserted; this keeps the cache at 22 entries.
		if(this.imageCache.size() >= CACHESIZE) {
			List<String> strings = Arrays.asList(this.imageCache.keySet().toArray(new String[0]));
			this.imageCache.remove(strings.get(0));
		}

		this.imageCache.put(key, value);
	}

	public synchronized Bitmap getFromCache(String key) {
		return this.imageCache.get(key);
	}

	public synchronized  void addToLargeCache(String key, Bitmap value) {
		if (value == null || key == null || key.equalsIgnoreCase("null")) return;

		// With a size of 1, each add replaces the previously cached large image.
		if(this.imageLargeCache.size() >= LARGECACHESIZE) {
			List<String> strings = Arrays.asList(this.imageLargeCache.keySet().toArray(new String[0]));
			this.imageLargeCache.remove(strings.get(0));
		}

		this.imageLargeCache.put(key, value);
	}

	public synchronized Bitmap getFromLargeCache(String key) {
		return this.imageLargeCache.get(key);
	}

	public static synchronized void setSelectedBtnId(int i) {
		btnSelectedId = i;
	}

	public static synchronized int getSelectedBtnId() { 
		return btnSelectedId; 
	}

	public void handleException(Exception e) {
		if (PRINTSTACKTRACE) {
			e.printStackTrace();
		}

		String msg;
		// SocketTimeoutException is also in java.net, so it must be checked before the broader
		// "java.net" prefix test or it would get the connection error message.
		if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
			msg =getInstance().getResources().getString( R.string.msgTimeOut);
		} else if (e.getClass().getName().startsWith("java.net")) {
			msg =this.getResources().getString( R.string.msgConnectionError);
		} else if(e instanceof NullPointerException){
			msg = this.getResources().getString( R.string.msgInvalidResponse);			
		} else {
			msg = this.getResources().getString(R.string.msgError); // other errors
		}

		showErrorDialog(msg);	
	}

	public static synchronized  void setViewsNeedUpdate(boolean ui) {
		viewsNeedUpdate = ui;
	}

	public HttpClient getHttpClient() {
		return httpClientWrapper.getHttpClient();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		httpClientWrapper.shutdown();
	}

	public static String getDefaultLanguage() {
		return DEFAULTLANGUAGE;
	}

	private void setSystemLocale()
	{
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		WowApp.systemLocale = new Locale(config.locale.getLanguage(), config.locale.getCountry());
	}

	public static Locale getSystemLocale()
	{
		return systemLocale;
	}

	public DBAdapter getDbAdapter() {
		if ( this.dBAdapter == null) {
			this.dBAdapter = new DBAdapter(this.getApplicationContext());
		} 

		return this.dBAdapter;
	}

	/**
	 * The write runs on a background thread under syncObject and saves sourceList as it is when
	 * that thread runs.
	 */
	public synchronized void saveSourcesToDb() {
		if (WowApp.sourceList != null) {
			new Thread(new Runnable() {			
				@Override
				public void run() {
					synchronized ( syncObject ){
						dBAdapter.open();
						dBAdapter.updateSources(sourceList);	
						dBAdapter.close();
					}

				}
			}).start();	
		}
	}
	/**
	 * SORT_RESULTS_POPULAR puts popular sources first, keeping list order within each group;
	 * SORT_RESULTS_AZ sorts by name; SORT_RESULTS_CATEGORIZE groups by category in the order of
	 * the categories list.
	 */
	public void doSearch(String q, int sortIndex) {
		ArrayList<Source> sList = null;				
		switch (sortIndex) {
		case SettingsActivity.SORT_RESULTS_POPULAR:
			ArrayList<Source> popularSourceList = new ArrayList<Source>();
			ArrayList<Source> unpopularSourceList = new ArrayList<Source>();

			for (Source source : WowApp.sourceList) {					
				if (source.isPopular()) {
					popularSourceList.add(source);
				} else {
					unpopularSourceList.add(source);
				}
			}

			popularSourceList.addAll(unpopularSourceList);
			sList = popularSourceList;
			break;

		case SettingsActivity.SORT_RESULTS_CATEGORIZE:
			// sort sources by category by creating a map in category order. Each key will be a
			// category id
			LinkedHashMap<String,ArrayList<Source>> sourceMap = new LinkedHashMap<String, ArrayList<Source>>();
			for (Category c : WowApp.categories ) {
				sourceMap.put(c.getId(), new ArrayList<Source>());
			}

			for (Source s : WowApp.sourceList) {
				ArrayList<Source> mapSourceList = sourceMap.get(s.getCategory());
				mapSourceList.add(s);
			}

			sList = new ArrayList<Source>();

			for (ArrayList<Source> list : sourceMap.values()) {
				sList.addAll(list);
			}
			break;

		case SettingsActivity.SORT_RESULTS_AZ:
			// sort sources using a sorted map, where the key will be the name.			
			SortedMap<String, Source> sortedMap = new TreeMap<String, Source>();

			for (Source source : WowApp.sourceList) {
				sortedMap.put(source.getName(), source);
			}
			sList = new ArrayList<Source>(sortedMap.values());
			break;

		default:
			break;
		}

		// clear the search queue ( the one that is processed in background threads ), and give
		// this search a queue of its own, so the threads of an earlier search stop at the cleared
		// one instead of searching these actions with the earlier name
		searchQueue.clear();
		searchQueue = new ConcurrentLinkedQueue<SearchAction>();

		// fill and feed the queue			
		for (Source source : sList) {
			if (source.isEnabled()) {
				source.setState(Source.STATE_SEARCHING);
				// The action comes from searchActionMap, filled by run() or getEnabledSourceList.
				SearchAction action = getSearchAction(source);
				action.setState(SearchAction.STATE_SEARCHING);
				searchQueue.add(action);
			}
		}

		// declare an array to hold the search threads (all of them pull from this search's queue)
		SearchThread[] sThreads = new SearchThread[SEARCHTHREADLIMIT];
		// create the search threads and start those
		for (int ii = 0 ; ii < sThreads.length ; ii++) {

			// Each call starts SEARCHTHREADLIMIT new threads that share the queue, and each thread
			// ends once the queue is empty.
			sThreads[ii] = new SearchThread(searchQueue, q);
			sThreads[ii].start();
		}

	}
	public SearchAction getSearchAction(Source source) {
		return searchActionMap.get(source);
	}

}
