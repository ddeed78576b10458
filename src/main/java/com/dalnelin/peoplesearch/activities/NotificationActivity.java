/*
 * Shows a titled message in an alert dialog over a transparent screen, reading the title and
 * message from the launching intent's "title" and "msg" extras and using error strings when either
 * is absent. Pressing OK or cancelling the dialog both run goHome, which dismisses the dialog,
 * starts the home screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. The dialog is kept
 * in a field so that onDestroy and goHome can dismiss it. showDialog, which onCreate always calls,
 * assigns that field.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class NotificationActivity extends LocaleAwareActivity
{
	AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		updateLocale();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_transparent);
		
		String title = null;
		String msg = null; 
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			title = extras.getString("title");
			msg = extras.getString("msg");
		}
		
		// Each value falls back on its own, so an intent that carries only "msg" still shows that
		// message under the error title.
		if(title == null)
		{
			title = getResources().getString(R.string.titleError);
		}
		
		if(msg == null)
		{
			msg = getResources().getString(R.string.msgError);
		}
		
		showDialog(title, msg);
	}
	
	private void showDialog(String title, String msg)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_notification,
			(ViewGroup) findViewById(R.layout.screen_transparent)
		);
		
		// Construct the Builder
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
		
		adBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		
		adBuilder.setView(layout);
		adBuilder.setTitle(title);
		
		// Add OK Button
		adBuilder.setPositiveButton(
			getResources().getString(R.string.btnTxtOk),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt)
				{
					goHome();
				}
			}
		);
		
		// Set Cancel Listener
		adBuilder.setOnCancelListener(
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					goHome();
				}
			}
		);

		// The message is set after create because its text view lives in the custom layout passed
		// to setView, and that view only needs to be filled before show.
		alertDialog = adBuilder.create();
		
		// Set Owner Activity
		alertDialog.setOwnerActivity(this);
		
		// Set msg
		TextView txtDialogMsg = (TextView) layout.findViewById(R.id.dialogMsg);
		txtDialogMsg.setText(msg);
		
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy()
	{
		// the dialog's window goes with this screen
		alertDialog.dismiss();
		super.onDestroy();
	}
	
	public void goHome()
	{
		// The dialog is dismissed before the activity finishes, so its window does not outlive the
		// screen that owns it.
		alertDialog.dismiss();
		
		Intent intent = new Intent();
		// CLEAR_TOP closes any activities above an already running home screen in the task, so the
		// user is not left on a stack of stale screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The class is named by a string built from the package name, so the home screen must stay
		// in the activities subpackage of the application package.
		intent.setClassName(this, getPackageName() + ".activities.HomeScreenActivity");
		
		startActivity(intent);
		finish();
	}
}
