package com.dalnelin.peoplesearch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dalnelin.peoplesearch.DataLoader;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.WowApp;

import java.util.Observable;
import java.util.Observer;

/**	A transparent activity to be shown when sources are being reloaded	*/
public class ReloadingSourcesActivity extends LocaleAwareActivity implements Runnable, Observer
{
	private static final String TAG = "ReloadingSourcesActivity";
	
	private String activityToLaunch;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		updateLocale();
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.screen_reloadingsources);
		
		// Invalidate current search objects if they exist
		SearchActivity.searchInvalidated = true;
		
		// The icon drawable can only be set after the feature has been requested.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		
		Intent intent = getIntent();
		// The "activity" extra must be a bare class name in the activities package, such as
		// "HomeScreenActivity".
		activityToLaunch = intent.getExtras().getString("activity");
		
		Thread thread = new Thread(this);
		thread.start();
	}
	
	private void launchActivity()
	{
		Intent intent = new Intent();
		intent.setClassName(this, "com.dalnelin.peoplesearch.activities." + activityToLaunch);
		startActivity(intent);
	}

	
	@Override
	public void run()
	{
		// Runs on a worker thread. The loader is observed before its state is read, so a load
		// already in progress launches the screen with its next report.
		Log.i("", "RELOADINGSOURCESACTIVITY STARTED");
		
		DataLoader.getInstance().addObserver(this);
		int state = DataLoader.getState();
		
		// Only reload when the loader has failed or completed
		if(state == DataLoader.STATE_FAILED || state == DataLoader.STATE_COMPLETED)
		{
			WowApp.getInstance().reloadSources();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		DataLoader.getInstance().deleteObserver(this);
		finish();
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		WowApp.sourcesNeedUpdate = false;
		launchActivity();
	}
	

}
