/*
 * Runs one person search for one source and reports each state change to its observers, who
 * receive the new state as an Integer. The source's own state is kept in step. search gets its
 * result straight from DataLoader on the caller's thread, then settles on complete, no results or
 * failed.
 */
package com.dalnelin.peoplesearch;

import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.util.Observable;

public class SearchAction extends Observable{

	public static final int STATE_INIT 			= 0;
	public static final int STATE_SEARCHING 	= 1;
	public static final int STATE_COMPLETE 		= 2;	
	public static final int STATE_FAILED 		= 3;
	public static final int STATE_NORESULTS 	= 4;
	
	private int state = STATE_INIT;
	private Source source;
	private Result result;
	private volatile String fullName;
	
	public SearchAction(Source _source){
		source = _source;
		// Starts from the source's existing state without notifying anyone.
		state = source.getState();
	}
	
	public void search(String _fullName){
		fullName = _fullName;
		// The source is updated before observers are notified, so observers that read the source
		// already see it searching.
		source.setState(STATE_SEARCHING);
		setState(STATE_SEARCHING);
		// Clearing the old result means a thrown exception leaves null, which leads to
		// STATE_FAILED below.
		result = null;
		String id = source.getId();
		try{
			result = DataLoader.getInstance().getSearchResults(fullName, id);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A newer search has started meanwhile, with new actions or with this one: its answer is
		// the one to report.
		if(WowApp.getInstance().getSearchAction(source) != this || fullName != _fullName){
			return;
		}
		if(result != null){
			if( result.getNumberOfResults() > 0 ){
				source.setResult(result);
				source.setState(STATE_COMPLETE);
				setState(STATE_COMPLETE);
			}else{
				source.setState(STATE_NORESULTS);
				setState(STATE_NORESULTS);
			}
		}else{
			source.setState(STATE_FAILED);
			setState(STATE_FAILED);
		}
	}
	
	public Result getResult(){
		return result;
	}
	
	public Source getSource(){
		return source;
	}
	
	public void setFullName(String _fullName){
		fullName = _fullName;
	}
	
	public int getState(){
		return state;
	}
	
	public void setState(int _state){
		// Observable sends nothing unless setChanged comes first.
		setChanged();
		state = _state;
		notifyObservers(state);
	}
	
	public void broadCastState(){
		// Re-sends the current state without changing it.
		setChanged();
		notifyObservers(state);
	}
	
}
