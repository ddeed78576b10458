/*
 * Turns the current cursor row into text by reading the column named by key, so an adapter can
 * show or filter by that column.
 */
package com.dalnelin.peoplesearch;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class CursorKeyToStringConverter implements SimpleCursorAdapter.CursorToStringConverter {

	private String key;
	
	public CursorKeyToStringConverter(String _key)
	{
		key = _key;
	}
	
	@Override
	public CharSequence convertToString(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex(key);
		return cursor.getString(columnIndex);
	}
}
