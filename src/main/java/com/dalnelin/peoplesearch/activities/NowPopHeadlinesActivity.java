/*
 * Shows news headlines for one person chosen from the popular list. onCreate reads "fullname" and
 * "rank" from the intent, titles the top bar "rank. fullname", puts a loading indicator in the
 * headline area and starts a background thread. run waits until sources are loaded, then reuses a
 * result retained across a configuration change or fetches one for the name from the "googlenews"
 * source, and posts SEARCHCOMPLETE. The handler runs on the main thread: it removes the indicator
 * and adds one expandable row per result, or a no-headlines message. A button starts a general
 * search for the same name.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelin.peoplesearch.GSONAdapter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.inflaters.ResultRowInflater;
import com.dalnelin.peoplesearch.interfaces.iItemRowInflater;
import com.dalnelin.peoplesearch.interfaces.iResultListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NowPopHeadlinesActivity extends SearchBarActivity implements Runnable, iResultListActivity
{
	private static final String TAG = "NowPopHeadlinesActivity";
	
	/**
	 * This is converted from dip once, when the class loads, so WowApp must already be able to
	 * convert at that point.
	 */
	private static int HEADLINEPADDING = WowApp.getPixelsFromDip(28);

	private static int PADDING = WowApp.getPixelsFromDip(6);

	/**
	 * The loader thread writes this and the handler reads it after SEARCHCOMPLETE.
	 * onRetainNonConfigurationInstance also returns it, so a recreated screen can skip the fetch.
	 */
	private Result result;

	private Button btnLocalSearch; 
	private Activity context;
	
	private View progressBar;

	private LinearLayout headLineLayout;

	private LinkedHashMap<String, String> headLines;

	private LinearLayout resultListLayout;

	private TextView subStatusBar;

	/**
	 * Holds the row inflaters in display order. expand walks this list to set each row's style.
	 */
	private ArrayList<ResultRowInflater> resultRows;

	
	private TopBarHandler topBarHandler;

	private static final int HEADLINESLOADED = 0;

	private static final int SEARCHCOMPLETE = 1;
	
	private String fullname;

	private int rank;
	
	private String headLineSource = "googlenews";
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * are handled there, where views may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case SEARCHCOMPLETE:
				{
					ArrayList<ResultMap> resultMapList = result.getResultList();
					resultListLayout = (LinearLayout) findViewById(R.id.itemList);
					
					// The progress bar was added to headLineLayout in onCreate. Removing it first
					// means the area holds either the rows' loading state or the empty message,
					// never both.
					headLineLayout.removeView(progressBar);
					
					if(resultMapList.size() > 0)
					{
						for(ResultMap r : resultMapList)
						{
							ResultRowInflater inflater = new ResultRowInflater(context, r);
							resultRows.add(inflater);
							resultListLayout.addView(inflater.inflate());
						}
					}
					else
					{
						// With zero results, a padded plain text view replaces the list.
						TextView textView = new TextView(context);
						String text = getResources().getString(R.string.msgNoHeadlines);
						textView.setText(text);
						textView.setPadding(PADDING, PADDING, 0, 0);
						headLineLayout.addView(textView);
					}
					
					break;
				}
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(NowPopHeadlinesActivity.this, SearchActivity.class);
			Log.i("", "PUTTING  " + fullname);
			// The name reaches SearchActivity through WowApp's shared search query rather than an
			// intent extra, so it has to be set before startActivity.
			WowApp.getInstance().setSearchQuery(fullname);
			startActivity(intent);
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		updateLocale();
		setContentView(R.layout.screen_nowpopheadlines);
		super.onCreate(savedInstanceState);
		
		WowApp.setActivity(this);
		context = this;
		
		// Get fullname and rank from intent
		fullname = this.getIntent().getExtras().getString("fullname");
		// This assumes the intent has extras; NowPopularActivity supplies rank as the list
		// position plus one.
		rank = this.getIntent().getExtras().getInt("rank");
		
		headLineLayout = (LinearLayout) findViewById(R.id.nowPopHeadlines);
		
		btnLocalSearch = (Button) findViewById(R.id.btnLocalSearch);
		btnLocalSearch.setText(getResources().getString(R.string.btnTxtSearchFor) + " " + fullname);
		btnLocalSearch.setTextColor(context.getResources().getColor(R.color.btnTxtColor));
		btnLocalSearch.setOnClickListener(onClickListener);
		
		resultRows = new ArrayList<ResultRowInflater>();

		softButtonHandler = new SoftButtonHandler(new WeakReference<>(this));
		
		subStatusBar = (TextView) findViewById(R.id.subStatusbar);
		subStatusBar.setText(getResources().getString(R.string.txtHeadlines));
		
		// For example, rank 3 gives a title of the form "3. Jane Doe".
		String topBarTitle = rank + ". " + fullname;
		topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);
		
		progressBar = getLayoutInflater().inflate(R.layout.progressbar, null);
		progressBar.setPadding(PADDING, PADDING, 0, 0);
		TextView txtLoading = (TextView) progressBar.findViewById(R.id.pbText);
		txtLoading.setText(getResources().getString(R.string.txtLoadingData));
		headLineLayout.addView(progressBar);
		
		Thread bgLoader = new Thread(this);
		bgLoader.start();
	}
	
	@Override
	public void run()
	{
		GSONAdapter gsonAdapter = new GSONAdapter();

		
		// Blocks only this loader thread until the sources-loaded condition opens. The main thread
		// keeps drawing the loading indicator meanwhile.
		WowApp.sourcesLoadedCondition.block();
		
		
		try
		{
			// First tries the result retained by onRetainNonConfigurationInstance before a
			// configuration change. The network fetch happens only when none was kept.
			result = (Result)getLastNonConfigurationInstance();
			if(result == null)
			{
				result = gsonAdapter.getSearchResults(fullname, headLineSource);
			}
		}
		catch (Exception e)
		{
			// No message is posted on failure, so the loading indicator stays and no rows are
			// added. Reporting the failure is left to handleException.
			WowApp.getInstance().handleException(e);
			return;
		}
		// Finished loading data
		handler.sendEmptyMessage(SEARCHCOMPLETE);
	}

		
	/**
	 * Shows the chosen row expanded and every other row short. The row just above the chosen one
	 * is redrawn without its separator, which overrides the showShort it got on the previous pass.
	 * Example: with rows A, B, C and B chosen, A is set short, then B is expanded and A is
	 * switched to short with no separator, then C is set short. Rows are matched by identity.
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

	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs on every start, including a return from SearchActivity, so the selection id is
		// reset before the buttons are refreshed.
		WowApp.setSelectedBtnId(-1);
		softButtonHandler.updateButtons();
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// This is null if the loader has not stored a result yet, and in that case the next
		// instance fetches again.
		return result;
	}

}
