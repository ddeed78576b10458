/*
 * Shows one row per enabled source with that source's search state for the current query, and lets
 * the user open a source's results. onStart either hands off to a reloading screen or starts a
 * background thread (run). That thread waits on app-wide conditions and posts to handler, which
 * builds the rows on the UI thread and opens localSourcesLoaded. doSearch starts a
 * SearchThreadManager, which waits on that gate, runs the search and rebuilds the rows. Each row's
 * SearchAction is observed through update, which refreshes the list and can drop rows with no
 * results.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelin.peoplesearch.CategoryWatcher;
import com.dalnelin.peoplesearch.DataLoader;
import com.dalnelin.peoplesearch.DecimalFormatter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SearchAction;
import com.dalnelin.peoplesearch.SectionedListAdapter;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchActivity extends SearchBarActivity implements Runnable, Observer {
	private static final String TAG = "SearchActivity";
	private static final boolean DEBUG = false;
	/**
	 * Message codes for handler: SOURCESLOADED builds the rows and opens the gate, and ICONSLOADED
	 * only refreshes so rows swap their spinner for the icon.
	 */
	private static final int SOURCESLOADED = 0;
	private static final int ICONSLOADED = 1;
	/**
	 * Static, so every instance shares it. loadSettings sets it, and run, addViews and removeItem
	 * all read it, so the kind of adapter they expect depends on its value not changing between
	 * building and removing rows.
	 */
	private static int sortOrder = SettingsActivity.DEFAULT_PREF_SORT_RESULTS;
	public static boolean hideEmptyResults = false;
	private String topBarTitle = null;
	private TopBarHandler topBarHandler;
	/**
	 * Set to VISIBLE by doSearch and written into the saved state by onSaveInstanceState.
	 */
	private static int sResultVisible = View.GONE;
	private LinearLayout categoriesLoadingView;
	private ListView searchListView;
	
	/**
	 * Gate between row building and searching. onStart closes it before starting the loader
	 * thread, the SOURCESLOADED message opens it, and SearchThreadManager blocks on it. A search
	 * therefore waits until the rows for the fresh source list exist.
	 */
	private static ConditionVariable localSourcesLoaded = new ConditionVariable(false);
	private ArrayList<Source> sourceList;
	
	private LinkedBlockingQueue<Source> queue = new LinkedBlockingQueue<Source>(); 
	/**
	 * Either one SearchListAdapter or a SectionedListAdapter of per-category SearchListAdapters,
	 * chosen by sortOrder. Each addViews call replaces it.
	 */
	private BaseAdapter mainAdapter;
	private SearchListAdapter searchListAdapter;

	public static boolean searchInvalidated = false;	//set when the last search could not be run and should be restored
	
	private SharedPreferences preferences;
	private ResourceHolder resourceHolder;
	
	/**
	 * Built on the thread that creates the activity, so handleMessage runs on the UI thread and
	 * may touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SOURCESLOADED:
				sourceList = WowApp.getEnabledSourceList();
				addViews();
				categoriesLoadingView.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				localSourcesLoaded.open();
				break;
			case ICONSLOADED:
				mainAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Each message's obj must be a String; it is shown as a short centered toast.
	 */
	public Handler messageBus = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showToast((String) msg.obj);
		}
	};
	
	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates searchlistrow itself. The
	 * context taken from the reference is kept for resources and for starting activities.
	 */
	private class SearchListAdapter extends ArrayAdapter<Source>{
		private Context context;

		public SearchListAdapter(WeakReference<Context> contextRef){
			super(contextRef.get(),0);
			context = contextRef.get();
		}

		public View getView(int position, View convertView, ViewGroup parent){
			Source source = this.getItem(position);
			// A recycled view with no ViewHolder tag is treated like no view and inflated fresh.
			if(convertView == null || convertView.getTag() == null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.searchlistrow, null);
				ViewHolder holder = new ViewHolder();
				holder.txtSource = (TextView) convertView.findViewById(R.id.sResultSource);
				holder.imgSourceIcon = (ImageView) convertView.findViewById(R.id.sSourceIcon);
				holder.txtResult = (TextView) convertView.findViewById(R.id.sNoOfResults);
				holder.pbSource = (ProgressBar) convertView.findViewById(R.id.sSourcePB);
				holder.pbSearch = (ProgressBar) convertView.findViewById(R.id.sSearchPB);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.arrowNext);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			//layout ui
			holder.txtSource.setText(source.getName());
			// The returned String is always null and is ignored here.
			setResultView(holder, source.getState(),source);
			Bitmap icon = source.getIcon();
			// A null icon means icons are still loading, so a spinner stands in until the
			// ICONSLOADED refresh rebinds the row.
			if(source.getIcon() != null){
				holder.imgSourceIcon.setImageBitmap(icon);
				holder.imgSourceIcon.setVisibility(View.VISIBLE);
				holder.pbSource.setVisibility(View.GONE);
			} else {
				holder.imgSourceIcon.setVisibility(View.GONE);
				holder.pbSource.setVisibility(View.VISIBLE);
			}

			// add listener to every row
			convertView.setOnClickListener(new OnSourceClickListener(source));
			return convertView;
		}

		private String setResultView(ViewHolder holder, int state, Source source){
			String txtNoOfResults = null;
			// The initial and searching states show searching, a completed search the result count,
			// an error its message, and no results a notice.
			switch(state){
			case Source.STATE_SEARCHCOMPLETE:
				// The count is cast to int only to choose the plural form. For 3 results the row
				// reads the formatted "3" followed by the plural text for 3.
				long noOfResults = source.getResult().getNumberOfResults();
				txtNoOfResults = context.getResources().getQuantityString(
						R.plurals.txtResults, (int) noOfResults);
				holder.txtResult.setText(DecimalFormatter.format(noOfResults) + " " +txtNoOfResults);
				holder.txtSource.setTextColor(resourceHolder.txtColorNormal);
				holder.txtResult.setTextColor(resourceHolder.txtColorNormal);
				holder.imgArrow.setVisibility(View.VISIBLE);
				holder.pbSearch.setVisibility(View.GONE);
				break;
			case Source.STATE_INITIAL:
			case Source.STATE_SEARCHING:
				holder.imgArrow.setVisibility(View.GONE);
				holder.txtResult.setText(resourceHolder.txtSearching);
				holder.txtSource.setTextColor(resourceHolder.txtColorNormal);
				holder.txtResult.setTextColor(resourceHolder.txtColorNormal);
				holder.pbSearch.setVisibility(View.VISIBLE);
				break;
			// The error state sets no text colors, so the row keeps whatever colors it last had.
			case Source.STATE_SEARCHERROR:
				holder.txtResult.setText(resourceHolder.msgSearchError);
				holder.pbSearch.setVisibility(View.GONE);
				holder.imgArrow.setVisibility(View.GONE);
				break;
			case Source.STATE_NORESULTS:
				holder.txtResult.setText(resourceHolder.txtNoResults);
				holder.txtSource.setTextColor(resourceHolder.txtColorLighter);
				holder.txtResult.setTextColor(resourceHolder.txtColorLighter);
				holder.imgArrow.setVisibility(View.GONE);
				holder.pbSearch.setVisibility(View.GONE);
				break;
			}
			return null;
		}

		private class ViewHolder {
			public TextView txtSource;
			public TextView txtResult;
			public ImageView imgSourceIcon;
			public ProgressBar pbSource;
			public ProgressBar pbSearch;
			public ImageView imgArrow;
		}

		private class OnSourceClickListener implements View.OnClickListener{
			private Source source;	

			public OnSourceClickListener(Source sourceItem) {
				source = sourceItem;
			}
			public void onClick(View v){
				// Clicks do nothing while a source has no result, has zero results, or is
				// searching.
				if(source.getResult() == null || source.getResult().getNumberOfResults() == 0 || source.getState() == Source.STATE_SEARCHING){
					// Checked on each click, so a row becomes clickable as soon as its source has
					// results and stops searching.
					return;
				}
				Intent intent = new Intent();

				// A gallery source opens the image gallery and an internal search source the
				// internal search. Every other type opens the result list.
				switch(source.getSourceType()){
				case Source.TYPE_GALLERY:
					intent.setClass(context, ImageGalleryActivity.class);
					break;
				case Source.TYPE_INTERNAL_SEARCH:
					intent.setClass(context, InternalSearchActivity.class);
					break;
				default:
					intent.setClass(context, ResultListActivity.class);
					break;
				}
				// The next screen gets the source's id as "index" and this screen's title for its
				// own top bar.
				intent.putExtra("index", source.getId());
				intent.putExtra("topBarTitle", getTopBarTitle());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Runs off the UI thread: it waits on localSourcesLoaded, reads the enabled sources and starts
	 * the app's search. It then posts a rebuild of the rows to the UI thread.
	 */
	private class SearchThreadManager implements Runnable{
		String fullName;
		
		public SearchThreadManager(String nameText) {
			fullName = nameText;
		}
		
		public void run() {
			DataLoader.getInstance().sourceLoaderCheck();
			localSourcesLoaded.block();
			sourceList = WowApp.getEnabledSourceList();
			if(sourceList.size() == 0) {
				// Marks the search as not run, so the next onStart tries to restore the query.
				searchInvalidated = true;
				// Show error dialog if no sources enabled
				WowApp.getInstance().showErrorDialog(R.string.msgNoSourcesSelected, R.string.titleNoSourcesSelected);
				return;
			}
			WowApp.getInstance().doSearch(fullName, sortOrder);
			runOnUiThread(new Runnable() {
				public void run() {
					addViews();
					categoriesLoadingView.setVisibility(View.GONE);
				}
			});
		}	
	}

	/**
	 * The layout is set before super.onCreate, and views are looked up after it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		setContentView(R.layout.screen_search);
		super.onCreate(savedInstanceState);
		
		categoriesLoadingView = (LinearLayout) findViewById(R.id.loadingSources);
		searchListView = (ListView) findViewById(R.id.searchList);
		searchListView.setOnTouchListener(onTouchListener);
		
		softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));	
		
		// The saved title exists only after a recreation; on first creation the top bar starts
		// with null.
		topBarTitle = savedInstanceState != null ? savedInstanceState.getString("topBarTitle") : null;
		topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);
		
		// Starts empty so onDestroy's loop has a list even if no load ever ran.
		sourceList = new ArrayList<Source>();
	}

	protected void onStart() {
		super.onStart();
		
		resourceHolder = new ResourceHolder(new WeakReference<Context>(this));
		
		// Set correct button
		WowApp.setSelectedBtnId(SoftButtonHandler.BTNRESULTSID);
		softButtonHandler.updateButtons();
		// While sources need an update, this screen hands off to the reloading screen and
		// finishes. The rest of onStart then does nothing.
		if (WowApp.sourcesNeedUpdate) {
			// If the source list needs to be updated, reload it in a separate activity
			WowApp.viewsNeedUpdate = true;
			Intent intent = new Intent(this, ReloadingSourcesActivity.class);
			intent.putExtra("activity", "SearchActivity");
			startActivity(intent);
			finish();
		} else {
			// Rows are rebuilt only when views are flagged stale or a previous instance was
			// destroyed, and both flags are cleared first. Closing the gate before starting the
			// thread makes any search started below wait for the new rows.
			if(WowApp.viewsNeedUpdate || WowApp.searchActivityHasDied) {
				WowApp.setViewsNeedUpdate(false);
				WowApp.searchActivityHasDied = false;
				loadSettings();
				
				topBarHandler.setText(WowApp.getLastQuery());
				
				queue.clear();
				localSourcesLoaded.close();
				Thread bgDataLoader = new Thread(this);
				bgDataLoader.start();
			}
			String searchQuery;
			// After a search that could not run, the last query stands in for a missing pending
			// query. Otherwise only a pending query starts a search.
			if (searchInvalidated) {
				searchQuery = WowApp.getSearchQuery();
				if (searchQuery == null) {
					searchQuery = WowApp.getLastQuery();
				}
			} else {
				searchQuery = WowApp.getSearchQuery();
			}
			if(searchQuery != null) {
				doSearch(searchQuery);
			} else if (searchInvalidated) {
				showToast(getString(R.string.txtCouldNotRestoreResults));
			}
		} 
	}

	/**
	 * Stores the new intent so later getIntent calls see it instead of the one that created the
	 * activity.
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	
	private void loadSettings(){
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Sorts by popularity, from A to Z or by category. Any other value makes addViews build
		// nothing.
		sortOrder = preferences.getInt("sort_results", SettingsActivity.DEFAULT_PREF_SORT_RESULTS);
		hideEmptyResults = preferences.getBoolean("hide_empty_results", false);
	}
	
	/**
	 * Used by both the popular and the A-Z orders. For each source it subscribes this activity to
	 * the source's SearchAction, adds the row, and has the action broadcast its current state, so
	 * update runs at once with that state. The adapter is attached inside the posted runnable.
	 */
	private void addSortedViews(Collection<Source> sources){
		searchListAdapter = new SearchListAdapter(new WeakReference<Context>(this.getApplicationContext()));
		mainAdapter = searchListAdapter;

		for(Source source : sources){
			SearchAction searchAction = WowApp.getInstance().getSearchAction(source);
			searchAction.addObserver(this);
			searchListAdapter.add(source);
			searchAction.broadCastState();
			notifyDataSetChanged();
		}
		this.runOnUiThread(new Runnable() {
			public void run() {
				categoriesLoadingView.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				searchListView.setHeaderDividersEnabled(false);
				searchListView.setAdapter(mainAdapter);
				mainAdapter.notifyDataSetChanged();				
			}
		});
	}
	/**
	 * Stable split: popular sources first, each group in sourceList order. For A, B(popular), C,
	 * D(popular) the rows are B, D, A, C.
	 */
	private void addViewsByPopular(){
		ArrayList<Source> popularList = new ArrayList<Source>();
		ArrayList<Source> unpopularList = new ArrayList<Source>();
		for(Source source : sourceList) {
			if(source.isPopular()){
				popularList.add(source);
			} else {
				unpopularList.add(source);
			}
		}
		popularList.addAll(unpopularList);
		addSortedViews(popularList);
	}

	/**
	 * TreeMap orders names by String order, which is case-sensitive, so "Zeta" sorts before
	 * "alpha". Two sources with the same name keep only the later one.
	 */
	private void addViewsByAZ(){
		SortedMap<String,Source> sortedSourceMap = new TreeMap<String,Source>();
		for(Source source : sourceList) {
			sortedSourceMap.put(source.getName(), source);   
		}
		Collection<Source> sources = sortedSourceMap.values();
		addSortedViews(sources);
	}

	/**
	 * Builds one section per category, each with its own adapter and a CategoryWatcher that
	 * observes the sources' search actions. Every section starts hidden, and the watcher notifies
	 * the sectioned adapter when a category's visibility should change.
	 */
	private void addViewsByCategory(){
		SectionedListAdapter sectionedListAdapter = new SectionedListAdapter(this);
		mainAdapter = sectionedListAdapter;
		HashMap<String, SearchListAdapter> adapterMap = new HashMap<String, SearchListAdapter>();
		HashMap<String, CategoryWatcher> categoryWatcherMap = new HashMap<String, CategoryWatcher>();

		// Prepare adapters for every category
		ArrayList<Category> categories = WowApp.getCategories();
		for(Category category : categories ){
			CategoryWatcher catWatcher = new CategoryWatcher(category,new WeakReference<Activity>(this));
			categoryWatcherMap.put(category.getId(),catWatcher);
			SearchListAdapter slAdapter = new SearchListAdapter(new WeakReference<Context>(this));
			adapterMap.put(category.getId(), slAdapter);
			sectionedListAdapter.addSection(category, slAdapter);
			//observe changes to category view
			catWatcher.addObserver(sectionedListAdapter);
			catWatcher.hideCategory();
		}

		for(Source source : sourceList) {
			SearchAction searchAction = WowApp.getInstance().getSearchAction(source);
			searchAction.addObserver(this);
			// Every source's category id must match a category from WowApp.getCategories,
			// otherwise both lookups return null and the calls below throw.
			SearchListAdapter slAdapter = adapterMap.get(source.getCategory());
			CategoryWatcher catWatcher = categoryWatcherMap.get(source.getCategory());
			catWatcher.addSource(source);
			searchAction.addObserver(catWatcher);
			slAdapter.add(source);
			searchAction.broadCastState();
			notifyDataSetChanged();			
		}
		this.runOnUiThread(new Runnable() {
			public void run() {
				categoriesLoadingView.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
				searchListView.setHeaderDividersEnabled(false);
				searchListView.setAdapter(mainAdapter);
				mainAdapter.notifyDataSetChanged();				
			}
		});
	}
	
	/**
	 * Removal is posted to the UI thread because the adapters may only change there.
	 */
	public void removeItem(final Source source) {
		// Sorted by category, mainAdapter is a SectionedListAdapter holding one SearchListAdapter
		// per category; otherwise it is a single SearchListAdapter. The casts assume sortOrder is
		// unchanged since the views were built.
		if(sortOrder == SettingsActivity.SORT_RESULTS_CATEGORIZE) {
			runOnUiThread(new Runnable() {
				public void run() {
					SearchListAdapter adapter = (SearchListAdapter) ((SectionedListAdapter) mainAdapter).getAdapter(source.getCategory());
					adapter.remove(source);
					adapter.notifyDataSetChanged();
					mainAdapter.notifyDataSetChanged();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					((SearchListAdapter) mainAdapter).remove(source);
					mainAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Any sortOrder other than the three handled values builds no rows and leaves mainAdapter
	 * unchanged.
	 */
	public void addViews(){
		switch (sortOrder){
		case SettingsActivity.SORT_RESULTS_POPULAR:
			addViewsByPopular();
			break;
		case SettingsActivity.SORT_RESULTS_AZ:
			addViewsByAZ();
			break;
		case SettingsActivity.SORT_RESULTS_CATEGORIZE:
			addViewsByCategory();
			break;
		default:
			break;
		}
	}

	/**
	 * Body of the loader thread started in onStart. The category order needs categories loaded,
	 * and the other orders only need sources. The icons wait comes second, so rows appear before
	 * their icons do.
	 */
	public void run() {
		// block until categories or sources are loaded
		if(sortOrder == SettingsActivity.SORT_RESULTS_CATEGORIZE) {
			WowApp.categoriesLoadedCondition.block();
		} else {
			WowApp.sourcesLoadedCondition.block();
		}
		handler.sendEmptyMessage(SOURCESLOADED);
		
		// block until icons are loaded
		WowApp.iconsLoadedCondition.block();
		handler.sendEmptyMessage(ICONSLOADED);
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	
	/**
	 * The toast is centered on screen rather than shown at its default position.
	 */
	public void showToast(String text, int duration) {
		final Toast toast = Toast.makeText(this, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Entry point for a new query, also used to restore the last one in onStart.
	 */
	protected void doSearch(String fullName) {
		// As in SearchBarActivity.doSearch, a blank name starts nothing
		if(fullName.trim().equals("")) {
			return;
		}
		// Set lastquery
		WowApp.getInstance().setLastQuery(fullName);
		searchInvalidated = false;
		// The loading view is shown only while sources are still loading, and SearchThreadManager
		// hides it once the rows are rebuilt.
		if(!WowApp.sourcesLoaded) {
			categoriesLoadingView.setVisibility(View.VISIBLE);
		}
		searchListView.setVisibility(View.VISIBLE);
		hideSearchBar();
		topBarTitle = fullName;
		topBarHandler.setText(topBarTitle);
		sResultVisible = View.VISIBLE;
		SearchThreadManager searchThreadManager = new SearchThreadManager(fullName);
		new Thread(searchThreadManager).start();
	}

	/**
	 * The title is saved only when set, which matches onCreate reading it back as null otherwise.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("sResultVisible", sResultVisible);
		if(topBarTitle != null) {
			outState.putString("topBarTitle", topBarTitle);
		}
		super.onSaveInstanceState(outState);
	}
	
	protected void onDestroy() {
		// The search actions are the app's: this screen stops observing them.
		for(Source source : sourceList) {
			SearchAction searchAction = WowApp.getInstance().getSearchAction(source);
			if(searchAction != null) {
				searchAction.deleteObserver(this);
			}
		}
		// The flag makes the next instance's onStart rebuild its rows and re-subscribe.
		WowApp.searchActivityHasDied = true;
		super.onDestroy();
	}

	/**
	 * data is the search state as an Integer. Only STATE_NORESULTS, with hideEmptyResults set,
	 * removes the row; every update refreshes the list.
	 */
	public void update(Observable observable, Object data) {
		// Unboxing means data must be a non-null Integer.
		int state = (Integer) data;

		switch(state){
		case SearchAction.STATE_NORESULTS:
			if(hideEmptyResults){
				Source source = ((SearchAction)observable).getSource();
				removeItem(source);
			}
			break;
		default:
			break;
		}
		notifyDataSetChanged();
	}

	public String getTopBarTitle() {
		return topBarTitle;
	}
	
	/**
	 * Posts the refresh to the UI thread so it can be called from any thread. It uses whatever
	 * mainAdapter is when the runnable runs.
	 */
	public void notifyDataSetChanged(){
		this.runOnUiThread(new Runnable() {
		    public void run() {
		    	mainAdapter.notifyDataSetChanged();
		    }
		});
	}
	
	/**
	 * Looks up the row colors and strings once per onStart, so getView does not fetch resources on
	 * every bind.
	 */
	private class ResourceHolder {
		private Context context;
		public int txtColorNormal;
		public int txtColorLight;
		public int txtColorLighter;
		public String msgSearchError;
		public String txtSearching;
		public String txtNoResults;
		
		public ResourceHolder(WeakReference<Context> contextRef) {
			context = contextRef.get();
			txtColorNormal = context.getResources().getColor(R.color.txtColorNormal);
			txtColorLight = context.getResources().getColor(R.color.txtColorLight);
			txtColorLighter = context.getResources().getColor(R.color.txtColorLighter);
			msgSearchError = context.getString(R.string.msgSearchError);
			txtSearching = context.getResources().getString(R.string.txtSearching);
			txtNoResults = context.getResources().getString(R.string.txtNoResults);
		}
	}
}
