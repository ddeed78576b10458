/*
 * Builds a result-list row with action buttons. Tapping the row asks the host, cast to
 * iResultListActivity, to expand it, and the expanded form ends with Open, Forward and Email
 * buttons chosen from what the ResultMap holds. getButtonLayout stores the url and e-mail items it
 * found in fields, and the Forward and Email handlers read those fields later, so they act on the
 * items seen when the buttons were built. Each launch catches ActivityNotFoundException and shows
 * a centered toast in its place.
 */
package com.dalnelin.peoplesearch.inflaters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.ResultItemType;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.interfaces.iResultListActivity;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

public class ResultRowInflater extends ItemRowInflater {
	private static final String TAG = "ResultRowInflater";

	/**
	 * These hide the superclass's margins of the same names; both are 10 dip.
	 */
	private static final int BUTTONTOPMARGIN = WowApp.getPixelsFromDip(10);
	private static final int BUTTONRIGHTMARGIN = WowApp.getPixelsFromDip(10);
	private static String DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT;
	private static String DEFAULT_PREF_CUSTOM_EMAIL_BODY;
	/**
	 * Set by getButtonLayout: the url item it settled on and the e-mail item found by type.
	 */
	iResultMapItem urlResultMapItem;
	iResultMapItem emailResultMapItem;
	private ResultRowInflater ref = this;
    public View avatarView = null;

	
	/**
	 * Read in instance initializers, which run after the superclass constructor has set
	 * appContext.
	 */
	private String BTNTXTOPEN = appContext.getResources().getString(R.string.btnTxtOpen);
	private String BTNTXTFORWARD = appContext.getResources().getString(R.string.btnTxtForward);
	private String BTNTXTEMAIL = appContext.getResources().getString(R.string.btnTxtEmail);
	
	public ResultRowInflater(Activity _context, ResultMap _resultMap) {
		super(_context, _resultMap);
	
		DEFAULT_PREF_CUSTOM_EMAIL_BODY = appContext.getResources().getString(R.string.txtDefaultSettingEmailBody);
		DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT = appContext.getResources().getString(R.string.txtDefaultSettingEmailSubject);
	}
	
	public View inflate() {
		View view = super.inflate();
		view.setOnClickListener(onClickListener);
		return view; 
	}

	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((iResultListActivity)contextRef.get()).expand(ref);
		}
	};


	/**
	 * Called on each expansion and returns a new layout. A non-empty "url" item gives Open and
	 * Forward; failing that, a non-empty "urls" item gives Forward only; a non-empty e-mail item
	 * adds Email. A map with none of these yields an empty layout.
	 */
	public LinearLayout getButtonLayout() {
		if(btnLayout != null) {
			btnLayout.removeAllViews();
		}
		
		btnLayout = new LinearLayout(appContext);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLP.topMargin = BUTTONTOPMARGIN;
		btnLP.rightMargin = BUTTONRIGHTMARGIN;
		
		LinearLayout.LayoutParams btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		urlResultMapItem = resultMap.getItem("url");
		if (urlResultMapItem != null && !urlResultMapItem.getContent().equals("")) {
			Button btnOpen = getButton(BTNTXTOPEN, onButtonOpenClickListener);
			btnOpen.setLayoutParams(btnLP);
			btnLayout.addView(btnOpen);
			
			Button btnForward = getButton(BTNTXTFORWARD, onButtonForwardClickListener );
			btnForward.setLayoutParams(btnLP);
			btnLayout.addView(btnForward);
		} else {
			// urlResultMapItem is overwritten here, possibly with null, and Forward then works on
			// the "urls" item.
			urlResultMapItem = resultMap.getItem("urls");
			if (urlResultMapItem != null && !urlResultMapItem.getContent().equals("")) {
				Button btnForward = getButton(BTNTXTFORWARD, onButtonForwardClickListener );
				btnForward.setLayoutParams(btnLP);
				btnLayout.addView(btnForward);
			}
		}
		
		// The e-mail item is looked up by its type, not by a key.
		emailResultMapItem = resultMap.getItemByType(ResultItemType.EMAIL);
		if (emailResultMapItem != null && !emailResultMapItem.getContent().equals("")) {
			Button btnEmail = getButton(BTNTXTEMAIL, onButtonEmailClickListener);
			btnEmail.setLayoutParams(btnLP);
			btnLayout.addView(btnEmail);
		}
		
		
		btnLayout.setLayoutParams(btnLayoutLP);

		
		return btnLayout;
	}

	
	/**
	 * getButtonLayout attaches this field, not the superclass listener of the same name; this one
	 * adds the not-found toast.
	 */
	private View.OnClickListener onButtonOpenClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
					iResultMapItem resultMapItem = resultMap.getItem("url");
					Uri url = Uri.parse(resultMapItem.getContent());
					intent.setData(url);
					try {
						contextRef.get().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// The toast is posted to the UI thread through the activity.
						contextRef.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								String text = appContext.getResources().getString(R.string.msgNoSource);
								showToast(text);
			
							}
						});					
					}
				}
	};
	
	
	/**
	 * Builds a mail whose body is the saved or default text, then the URL, then a footer, each
	 * separated by a blank line. With body "B", url "U" and footer "F", the text is "B\n\nU\n\nF".
	 */
	private View.OnClickListener onButtonForwardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			
			String url = urlResultMapItem.getContent();
			
			int quantity;
			// A URL item selects the quantity-1 plural string, and any other item type passes 3 to
			// select a plural form.
			if (urlResultMapItem.getType().getType() == ResultItemType.URL) {
				quantity = 1;
			} else {
				quantity = 3;
			}

			// The plural-string defaults only matter when the user has no saved subject or body.
			String defaultSubject = appContext.getResources().getQuantityString(R.plurals.txtDefaultSettingEmailSubject, quantity);
			String defaultBody = appContext.getResources().getQuantityString(R.plurals.txtDefaultSettingEmailBody, quantity);
		
			String subject = preferences.getString("forward_email_subject", defaultSubject);
			String body = preferences.getString("forward_email_body", defaultBody);
			String footer = appContext.getResources().getString(R.string.txtEmailFooter);
			body = body+"\n\n"+url+"\n\n"+footer;
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			try {
				contextRef.get().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				contextRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						String text = appContext.getResources().getString(R.string.msgNoEmailApp);
						showToast(text);
	
					}
				});			
				
			}
		}
	};

	private View.OnClickListener onButtonEmailClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			
			// getButtonLayout set emailResultMapItem when it added this button, which it only does
			// for a non-empty e-mail item.
			String emailAddress = emailResultMapItem.getContent();
			
			// EXTRA_EMAIL takes an array of recipients; here it holds one address, and no subject
			// or body is set.
			if (emailAddress != null) {			
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
				try {
					contextRef.get().startActivity(intent);  
				} catch (ActivityNotFoundException e) {
					contextRef.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String text = appContext.getResources().getString(R.string.msgNoEmailApp);
							showToast(text);
		
						}
					});				
				}
			}
		}
	};
	
	/**
	 * Shows the text as a short toast centered on screen, using the application context.
	 */
	public void showToast(String text) {
		
		int duration = Toast.LENGTH_SHORT;
		
		Toast toast = Toast.makeText(appContext, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
	
}
