/*
 * Formats whole numbers with the default locale's digit grouping and falls back to plain text when
 * formatting or parsing fails.
 */
package com.dalnelin.peoplesearch;

import java.text.NumberFormat;

public class DecimalFormatter {

	private static final String TAG = "DecimalFormat";

	public static String format(long l)
	{
		String result = "";
		try{
			result = NumberFormat.getInstance().format(l);
		}catch(Exception e)
		{
			result = String.valueOf(l);
		}
		return result;
	}

	public static String format(String string)
	{
		String result = "";
		try{
			// Input that is not a whole number, such as "12a" or "3.5", fails parsing and is
			// returned unchanged.
			long longValue = Long.parseLong(string);
			result = NumberFormat.getInstance().format(longValue);
		}catch(Exception e)
		{
			result = string;
		}
		return result;
	}
}
