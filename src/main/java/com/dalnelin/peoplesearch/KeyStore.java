/*
 * Reads the API key and private key from the "keystore" properties asset each time it is built and
 * returns them through its two getters.
 */
package com.dalnelin.peoplesearch;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class KeyStore {  

	/**
	 * Static, so every instance shares the last values loaded; if opening or parsing the asset
	 * fails, they keep earlier values, or null if none was loaded.
	 */
	public static String APIKEY;
	public static String PRIVATEKEY;
			
	public KeyStore(){
		Properties keyStore = new Properties();
	    WowApp app = WowApp.getInstance();
		Resources res = app.getResources();
		AssetManager am = res.getAssets();
		
		try {
			InputStream in = am.open("keystore");
			keyStore.load(in);
			in.close();
			APIKEY = keyStore.getProperty("APIKEY");
			PRIVATEKEY = keyStore.getProperty("PRIVATEKEY");
			  
		} catch (IOException e) {
			System.err.println("Failed to open keystore");
			e.printStackTrace();
		} 
	}
	
	public String getApiKey(){
		return APIKEY;
	}
	
	public String getPrivateKey(){
		return PRIVATEKEY;
	}

}
