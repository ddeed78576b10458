/*
 * Tracks which sources currently hold results for one category and tells its observers whether the
 * category should be shown. Sources are keyed by id, so adding the same id twice keeps one entry.
 * As an Observer of SearchAction objects, update drops a source once it reports no results. That
 * removal sends STATE_HIDDEN only when no sources remain and SearchActivity.hideEmptyResults is
 * set.
 */
package com.dalnelin.peoplesearch;

import android.app.Activity;

import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CategoryWatcher extends Observable implements Observer {

	private static final String TAG = "CategoryWatcher";

	public static final int STATE_HIDDEN = 0x00;
	public static final int STATE_VISIBLE = 0x01;
	private Category category;
	private HashMap<String, Source> sources;

	public CategoryWatcher(Category _category, WeakReference<Activity> activity)
	{
		category = _category;
		sources = new HashMap<String, Source>();
	}

	public void removeSource(Source source)
	{
		sources.remove(source.getId());
		// Removing the last source while hideEmptyResults is off sends nothing, so the category
		// keeps its last shown state.
		if(sources.size() == 0 && SearchActivity.hideEmptyResults)
		{
			setChanged();
			notifyObservers(Integer.valueOf(STATE_HIDDEN));
		}
	}

	public void addSource(Source source)
	{
		// A visible notice is sent on every add, even when the id was already present.
		sources.put(source.getId(), source);
		setChanged();
		notifyObservers(Integer.valueOf(STATE_VISIBLE));
	}


	public Category getCategory() {
		return category;
	}

	public void hideCategory()
	{
		setChanged();
		notifyObservers(Integer.valueOf(STATE_HIDDEN));
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only SearchAction observables are handled; any other Observable type fails here with a
		// ClassCastException.
		SearchAction searchAction = (SearchAction) observable;
		Source source = searchAction.getSource();
		// Only sources with no results are removed; other state changes leave the category as it
		// is.
		if(source.getState() == Source.STATE_NORESULTS)
		{
			removeSource(source);
		}
	}
}
