/*
 * Lists the results already held by one source, picked by the "index" extra, under a top bar
 * titled by the "topBarTitle" extra. onCreate looks up the source through WowApp and adds one
 * expandable row per result. It also adds a sub-status line counting shown against total results
 * and, when the result has a non-empty more-results URL, a row that opens that URL. If the source
 * or its result is missing, a toast is shown and the home screen is started instead. expand and
 * collapseAll switch rows between expanded and short forms.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelin.peoplesearch.DecimalFormatter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.datastructures.Source;
import com.dalnelin.peoplesearch.inflaters.ResultRowInflater;
import com.dalnelin.peoplesearch.interfaces.iItemRowInflater;
import com.dalnelin.peoplesearch.interfaces.iResultListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ResultListActivity extends SearchBarActivity implements iResultListActivity
{
	private static final String TAG = "ResultListActivity";
	
	private ArrayList<ResultRowInflater> resultRows;
	private Result result = null;
	private ArrayList<ResultMap> resultMapList;
	private LinearLayout resultListLayout;
	private String index;
	/**
	 * This is set when the instance is built and used as the context for rows, the toast and
	 * starting activities.
	 */
	private Activity context = this;
	private TopBarHandler topBarHandler;
	private String moreResultsUrl;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		updateLocale();
		setContentView(R.layout.screen_resultlist);
		
		super.onCreate(savedInstanceState);
		WowApp.setActivity(this);
		
		WowApp.setSelectedBtnId(-1); 
		
		softButtonHandler = new SoftButtonHandler(new WeakReference<>(this));
		
		resultRows = new ArrayList<ResultRowInflater>();
		index = getIntent().getExtras().getString("index");
		String topBarTitle = getIntent().getExtras().getString("topBarTitle");
		topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);
		
		// Retrieve result from source
		Source source = WowApp.getSource(index);
		// A missing source and a source with no result both leave result null, and both lead to
		// cancelAndGoHome.
		if(source != null)
		{
			result = WowApp.getSource(index).getResult();
		}
		
		if(result != null)
		{
			resultMapList = result.getResultList();
			
			// Init sub status label
			initSubStatusLabel();
			
			// Allocate layout
			resultListLayout = (LinearLayout) findViewById(R.id.itemListLayout);
			
			// add all rows to layout
			for(ResultMap r : resultMapList)
			{
				ResultRowInflater inflater = new ResultRowInflater(context, r);
				resultRows.add(inflater);
				resultListLayout.addView(inflater.inflate());
			}
			
			// If more results, add a link to them
			moreResultsUrl = result.getMoreResultsUrl();
			// A null URL and an empty URL both mean no more-results row is added.
			if(moreResultsUrl != null && !moreResultsUrl.equals(""))
			{
				View moreResultsLayout = getLayoutInflater().inflate(R.layout.more_results_row, null);
				TextView txtMoreResults = (TextView) moreResultsLayout.findViewById(R.id.txtMoreResults);
				// The label is the txtMoreResults string followed by a space and the source's
				// name.
				txtMoreResults.setText(getResources().getString(R.string.txtMoreResults) + " " +
						WowApp.getSource(index).getName());
				resultListLayout.addView(moreResultsLayout);
				moreResultsLayout.setOnClickListener(onMoreResultsClickListener);
			}
		}
		else
		{
			// Attempt to restore result list failed
			// Cancel and go back to home screen
			cancelAndGoHome(getString(R.string.txtCouldNotRestoreResults));
		}
	}

	
	/*
	 * Initiate sub-status label text. Follow flexible template:
	 * 
	 * <# of hits> of <total # of hits> results on <source name>
	 * 
	 * Example:
	 * 10 of 40 results on Pads
	 * 
	 */
	private void initSubStatusLabel()
	{
		TextView subStatusLabel;
		
		subStatusLabel = (TextView) findViewById(R.id.subStatusbar);
		long noOfResults = result.getNumberOfResults();
		// The plural form is chosen by the total count, not by the number of rows shown.
		String txtResults = context.getResources().getQuantityString(R.plurals.txtResults, (int)noOfResults);
		String txtOn = getResources().getString(R.string.txtOn);
		String txtOf = getResources().getString(R.string.txtOf);
		// displayedResults counts the rows actually listed, which can be fewer than the total from
		// getNumberOfResults.
		int displayedResults = resultMapList.size();
		subStatusLabel.setText(
			displayedResults + " " + txtOf + " " +
				DecimalFormatter.format(noOfResults) +" " + txtResults + " " + txtOn + " " + WowApp.getSource(index).getName()
		);
	}
	

	
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, including a return from the browser, so the buttons reflect the
		// reset selection.
		WowApp.setSelectedBtnId(-1);
		softButtonHandler.updateButtons();
	}

	
	/**
	 * Puts every row back into its short form with separators, leaving none expanded.
	 */
	public void collapseAll()
	{
		for(ResultRowInflater r : resultRows)
		{
			r.showShort();
		}
	}


	/**
	 * Expands only the row matched by identity and shortens the rest. The row directly above the
	 * match loses its separator, so for rows A, B, C with C chosen, B ends up short with no
	 * separator and A is plain short.
	 */
	@Override
	public void expand(iItemRowInflater row)
	{
		ResultRowInflater preRow = null;
		for(ResultRowInflater r : resultRows)
		{
			if(r == row)
			{
				r.showExpanded();
				if(preRow != null)
				{
					preRow.showShortNoSeparator();
				}
			}
			else
			{
				r.showShort();
			}
			preRow = r;
		}
	}

	
	private View.OnClickListener onMoreResultsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// ACTION_VIEW with the parsed URI lets the system choose an app able to open the
			// address.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Decodes HTML entities such as "&amp;" before parsing. The field keeps the URL as
			// given, so a later click opens the same address.
			Uri url = Uri.parse(Html.fromHtml(moreResultsUrl).toString());
			intent.setData(url);
			
			context.startActivity(intent);
		}
	};
	
	
	// Shows a Toast, returns to Home Screen
	public void cancelAndGoHome(String reason)
	{
		int duration = Toast.LENGTH_LONG; 
		Toast toast = Toast.makeText(context, reason, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// finish only marks the screen to close once this method returns, so the following
		// startActivity still runs.
		finish();
		Intent intent = new Intent();
		// Unlike NotificationActivity.goHome, no intent flags are set here.
		intent.setClassName(this, this.getPackageName() + ".activities.HomeScreenActivity");
		startActivity(intent);
	}
}
