package com.dalnelin.peoplesearch;

import android.util.Log;

public final class LogCat {
	public final static int NONE		= 0;
	public final static int ALL			= 1;
	/**
	 * Default NONE, so nothing is logged until setLogLevel(ALL); any value other than ALL also
	 * silences output.
	 */
	private static int logLevel			= NONE;
	
	public static void i(String TAG, String msg) {
		if( logLevel == ALL ){
			Log.i( TAG, msg );
		}
	}
	
	public static void i(String msg) {
		if( logLevel == ALL ){
			// The one-argument forms use the tag "Logger".
			Log.i("Logger", msg);
		}
	}
	
	public static void w(String TAG, String msg) {
		if( logLevel == ALL ){
			Log.w( TAG, msg );
		}
	}
	
	public static void w(String msg) {
		if( logLevel == ALL ){
			Log.w("Logger", msg);
		}
	}
	
	/**
	 * Set what kind of output is logged
	 * 
	 * @param logLevel
	 * 		NONE 	- No logging (default)
	 * 		ALL  	- Log info and warnings
	 */
	public static void setLogLevel( int logLevel ){
		LogCat.logLevel = logLevel;
	}
	
}
