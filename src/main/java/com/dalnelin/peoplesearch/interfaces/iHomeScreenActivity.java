/*
 * Contract with one method, showInput, taking no arguments and returning nothing.
 */
package com.dalnelin.peoplesearch.interfaces;

public interface iHomeScreenActivity {

	public void showInput();
}
