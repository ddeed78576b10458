/*
 * Drives the previous and next buttons of an image viewer: both share one listener that calls the
 * activity's goPrev or goNext depending on which view was tapped. Disabling a button removes that
 * listener, dims it and clears its background, while enabling restores the listener, full alpha
 * and the soft-button backdrop.
 */
package com.dalnelin.peoplesearch;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.dalnelin.peoplesearch.activities.ImageViewerActivity;

import java.lang.ref.WeakReference;

public class SoftNavButtonHandler {

	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageViewerActivity activity;
	private Context context;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity, so any other view given this listener does
			// nothing.
			if (v==btnPrev) {
				activity.goPrev();
			}
			else if (v==btnNext) {
				activity.goNext();
			}
			
		}
	};

	public SoftNavButtonHandler(
			WeakReference<ImageViewerActivity> activity,
			WeakReference<View> softNavButtonBar) {
		// Both weak references must still be set when this runs; the activity is then held
		// directly.
		this.activity = activity.get();
		this.context = this.activity.getApplicationContext();
		btnPrev = (ImageButton)softNavButtonBar.get().findViewById(R.id.btnSoftPrevious);
		btnNext = (ImageButton)softNavButtonBar.get().findViewById(R.id.btnSoftNext);
		
		btnPrev.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
	}

	public void disablePrev() {
		disableButton(btnPrev);
	}

	public void disableNext() {
		disableButton(btnNext);
	}

	public void enableBoth() {
		enableButton(btnNext);
		enableButton(btnPrev);
		
	}

	public void disableBoth() {
		disableButton(btnPrev);
		disableButton(btnNext);
		
	}
	
	private void disableButton(ImageButton button ) {
		button.setOnClickListener(null);
		button.setAlpha(100);
		button.setBackgroundColor(Color.parseColor("#00000000"));
	}

	private void enableButton(ImageButton button) {
		button.setOnClickListener(onClickListener);
		button.setAlpha(255);
		button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.softbutton_backdrop));
	}

}
