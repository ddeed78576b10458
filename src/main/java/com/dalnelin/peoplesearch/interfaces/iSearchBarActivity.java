/*
 * Contract with one argument-free method that toggles a search bar.
 */
package com.dalnelin.peoplesearch.interfaces;

public interface iSearchBarActivity {

	public void toggleSearchBar();
}
