package com.dalnelin.peoplesearch;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

/**
 * Supplies a cursor over the search history that matches
 * the text typed so far.
 */
public class StringFilterQueryProvider implements FilterQueryProvider {

	@Override
	public Cursor runQuery(CharSequence s) {
		String query = (s != null ? s.toString() : "");
		return WowApp.getInstance().getDbAdapter().getHistoryCursor(query);
	}

}
