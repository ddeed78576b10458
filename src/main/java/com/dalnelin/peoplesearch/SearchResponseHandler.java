/*
 * Observes SearchAction objects and refreshes a SearchActivity list on every state update. When a
 * search ends with no results and SearchActivity.hideEmptyResults is set, it also removes that
 * source's row.
 */
package com.dalnelin.peoplesearch;

import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class SearchResponseHandler implements Observer{
	
	private static final boolean DEBUG = false;
	private static final String TAG = "SearchResponseHandler";
	private SearchActivity activity;
	
	public SearchResponseHandler(WeakReference<SearchActivity> _activity){
		// The activity is taken from the weak reference once and then held as a strong field.
		activity = _activity.get();
		activity.notifyDataSetChanged();
	}
	
	@Override
	public void update(Observable observable, Object data) {
        // Expects the Integer state sent by setState or broadCastState; any other payload throws
        // ClassCastException.
        int state = (Integer) data;
        switch(state){
        	case SearchAction.STATE_INIT:{
        		break;
        	}
        	case SearchAction.STATE_NORESULTS:{
        		if(SearchActivity.hideEmptyResults){
        			Source source = ((SearchAction) observable).getSource();
        			activity.removeItem(source);
        		}
        	}
        	// STATE_NORESULTS falls through to here.
        	case SearchAction.STATE_COMPLETE:
        	case SearchAction.STATE_FAILED:{
        		break;
        	}
        }
        // Runs for every state, including init and unknown codes.
        activity.notifyDataSetChanged();
	}
	
}
