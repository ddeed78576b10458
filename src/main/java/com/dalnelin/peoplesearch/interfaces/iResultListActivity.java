/*
 * Contract for a list that expands a given iItemRowInflater row.
 */
package com.dalnelin.peoplesearch.interfaces;

public interface iResultListActivity {

	public void expand(iItemRowInflater row);
}
