/*
 * Singleton that loads the locale list and then the source list on background threads and
 * publishes both to WowApp. State changes reach observers as Integer codes. Static flags and
 * condition variables record success and failure so other threads can wait or retry. The check
 * methods arm a watchdog that reports a timeout through handleException unless a loader cancels it
 * first. Sources wait on locales, so a locale load must succeed before any source load completes.
 */
package com.dalnelin.peoplesearch;

import android.os.ConditionVariable;

import com.dalnelin.peoplesearch.datastructures.LocaleStore;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataLoader extends Observable {

	private static final String TAG = "DataLoader";
	private static final boolean DEBUG = false;

	private static GSONAdapter gsonAdapter = new GSONAdapter();
	public static ConditionVariable localesLoadedCondition = new ConditionVariable(false);
	public static ConditionVariable sourcesLoadedCondition = new ConditionVariable(false);
	public static AtomicBoolean sourcesLoaded = new AtomicBoolean(false);
	public static AtomicBoolean localeLoaded = new AtomicBoolean(false);
	public static AtomicBoolean localeLoadFailed = new AtomicBoolean(false);
	public static AtomicBoolean sourcesLoadFailed = new AtomicBoolean(false);
	private static AtomicBoolean halted = new AtomicBoolean(false);

	private static DataLoader instance;
	private static Timer searchWatchDog;

	/**Background task failed*/
	public static final int STATE_FAILED = -1;
	/**No background task in progress*/
	public static final int STATE_IDLE = 0;
	/**Loading locale list*/
	public static final int STATE_LOADING_LOCALE = 1;
	/**Loading source list*/
	public static final int STATE_LOADING_SOURCES = 2;
	/**Background task completed*/
	public static final int STATE_COMPLETED = 3;

	public static final long TIMEOUT_GETSEARCHRESULTS = 20 * 1000;


	private static int state = STATE_IDLE;


	/**
	 * This runs on the loader threads, so observers are called on those threads and not on the UI
	 * thread.
	 */
	private void setState(int _state)
	{
		state = _state;
		setChanged();
		notifyObservers(Integer.valueOf(state));
	}

	public static int getState()
	{
		return state;
	}

	public static synchronized DataLoader getInstance()
	{
		if(instance == null)
		{
			instance = new DataLoader();
		}
		return instance;
	}

	public void loadLocale()
	{
		LocaleLoader localeLoader = new LocaleLoader();
		Thread localeLoaderThread = new Thread(localeLoader);
		localeLoaderThread.start();
	}

	public void preloadSources()
	{
		SourceLoader preLoaderSourceThread = new SourceLoader();
		Thread sourcePreloaderThread = new Thread(preLoaderSourceThread);
		sourcePreloaderThread.start();
	}

	/**
	 * Resetting the flag and closing the condition makes waiters block until this new load opens
	 * it again; preloadSources leaves both as they are.
	 */
	public void loadSources()
	{
		sourcesLoaded.set(false);
		sourcesLoadedCondition.close();
		SourceLoader sourceLoader = new SourceLoader();
		Thread sourceLoaderThread = new Thread(sourceLoader);
		sourceLoaderThread.start();
	}

	/**
	 * Arms a 20 second watchdog (20 * 1000 ms) while sources are missing and restarts a failed
	 * load. The single searchWatchDog field is shared with localeLoaderCheck, so each check
	 * cancels whatever timer the other armed.
	 */
	public void sourceLoaderCheck()
	{
		halted.set(false);
		if(!sourcesLoaded.get())
		{
			cancelWatchDog();
			searchWatchDog = new Timer();
			searchWatchDog.schedule(new WatchDog(), TIMEOUT_GETSEARCHRESULTS);
		}
		if(sourcesLoadFailed.get())
		{
			loadSources();
		}
	}
	
	public void localeLoaderCheck()
	{
		halted.set(false);
		if(!localeLoaded.get())
		{
			cancelWatchDog();
			searchWatchDog = new Timer();
			searchWatchDog.schedule(new WatchDog(), TIMEOUT_GETSEARCHRESULTS);
		}
		if(localeLoadFailed.get())
		{
			loadLocale();
		}
	}

	public void cancelWatchDog()
	{
		if(searchWatchDog != null)
		{
			searchWatchDog.cancel();
		}
	}

	public Result getSearchResults(String name, String sourceid) throws Exception
	{
		return gsonAdapter.getSearchResults(name,sourceid);
	}


	public void handleException(Exception e)
	{
		// halted stays true until the next check call clears it, so a timeout that follows an
		// already reported error is dropped.
		boolean value = halted.compareAndSet(false, true);
		//only report the exception if we didn't already know about it
		if (value)
		{
			WowApp.getInstance().handleException(e);
		}
	}

	private class WatchDog extends TimerTask
	{

		public WatchDog() {}

		@Override
		public void run() {
			// Runs on the Timer thread once TIMEOUT_GETSEARCHRESULTS passes without a loader
			// cancelling it.
			handleException(new SocketTimeoutException());
		}
	}

	private class LocaleLoader implements Runnable {

		public LocaleLoader() {
		}

		@Override
		public void run() {
			setState(STATE_LOADING_LOCALE);
			try {
				LocaleStore localeStore = gsonAdapter.getAvailableLocales();
				// The watchdog is cancelled as soon as the fetch returns. A failure in the later
				// steps goes only to the catch block and is not reported as a timeout.
				cancelWatchDog();
				ArrayList<String> countryList = new ArrayList<String>(localeStore.getCountries());
				ArrayList<String> languagesList = new ArrayList<String>(localeStore.getLanguages());
				WowApp.setCountryList(countryList);
				WowApp.setLanguageList(languagesList);
				localeLoaded.set(true);
				localeLoadFailed.set(false);
				// Opening releases every SourceLoader blocked in block(), and the condition stays
				// open for later loads.
				localesLoadedCondition.open();
			} catch (Exception e) {
				localeLoadFailed.set(true);
				// On failure localesLoadedCondition stays closed, so a source load that reaches
				// block() keeps waiting.
				setState(STATE_FAILED);
				e.printStackTrace();
			}
		}
	}

	private class SourceLoader implements Runnable {

		public SourceLoader() {
		}

		@Override
		public void run() {
			setState(STATE_LOADING_SOURCES);
			// Sources need the locale: a failed locale load is retried first, on this thread, then
			// block() waits with no timeout until locales are loaded. If no locales were ever
			// loaded and the retry failed too, this load fails instead, and sourceLoaderCheck
			// retries both.
			if (localeLoadFailed.get()) {
				new LocaleLoader().run();
			}
			if (localeLoadFailed.get() && !localeLoaded.get()) {
				setState(STATE_FAILED);
				sourcesLoadFailed.set(true);
				return;
			}
			localesLoadedCondition.block();
			try {
				ArrayList<Source> sourceList = gsonAdapter.getActiveSources();
				cancelWatchDog();
				if(sourceList == null)
				{
					// A null list is turned into an exception so it takes the same failure path as
					// a network error.
					throw new NullPointerException();
				}
				WowApp.setSourceList(sourceList);
				sourcesLoaded.set(true);
				sourcesLoadFailed.set(false);
				sourcesLoadedCondition.open();
				setState(STATE_COMPLETED);
			} catch (Exception e) {
				setState(STATE_FAILED);
				sourcesLoadFailed.set(true);
			}
		}
	}
}
