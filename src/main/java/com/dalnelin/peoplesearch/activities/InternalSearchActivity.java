package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.DecimalFormatter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.inflaters.InternalSearchRowInflater;
import com.dalnelin.peoplesearch.interfaces.iItemRowInflater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The InternalSearchActivity displays a list of items
 * 
 */	
public class InternalSearchActivity extends SearchBarActivity {
	
	private static final String TAG = "InternalSearchActivity";
	
	/**
	 * The activity is kept as context for the row inflaters.
	 */
	private Activity context = this;
	private String index;
	private Result result;
	
	private LinearLayout listLayout;
	
	private ArrayList<ResultMap> resultMapList;
	private ArrayList<InternalSearchRowInflater> rows;

	private ScrollView scrollView;
	
	private TopBarHandler topBarHandler;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		// Activies extending SearchBarActivity must run this before super.onCreate()
		setContentView(R.layout.screen_resultlist);
		super.onCreate(savedInstanceState);
		// The rows' avatars are posted to this activity by their ImageLoaders.
		WowApp.setActivity(this);
		softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));
		
		// The intent must carry "index" and "topBarTitle".
		Bundle extras = getIntent().getExtras(); 
		index = extras.getString("index");
		String topBarTitle = extras.getString("topBarTitle");
    	topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);

		result = WowApp.getSource(index).getResult();
		resultMapList = result.getResultList();
		
		
		
		
    	// Needs result and resultMapList set first.
    	initSubStatusLabel();
		
		

		rows = new ArrayList<InternalSearchRowInflater>();
		

		
		
    	listLayout = (LinearLayout) findViewById(R.id.itemListLayout);
    	listLayout.setVisibility(View.VISIBLE);
	    

		// rows holds the inflaters in the same order as listLayout's children, which expand relies
		// on.
		for (ResultMap r : resultMapList) {
			InternalSearchRowInflater inflater = new InternalSearchRowInflater(context, r);
			rows.add(inflater);
			listLayout.addView(inflater.inflate());
        }	    
	}
	
    /**
     * Shows row expanded and every other row short. Rows are matched by identity, so an unknown
     * row leaves all rows short. The row just before the expanded one has already been made short
     * in the previous pass. It is then switched to showShortNoSeparator, so the order of these
     * calls matters.
     */
    public void expand(iItemRowInflater row) {
		InternalSearchRowInflater previousRow = null;
		for (InternalSearchRowInflater r : rows) {
			if (r == row) {
				r.showExpanded();
				if (previousRow != null) {
					// Handle the previous row differently
					previousRow.showShortNoSeparator();
				}
			} else {
				r.showShort();
			}
			previousRow = r;
		}

	}
	
	
	private void initSubStatusLabel() {
		TextView subStatusLabel = (TextView) findViewById(R.id.subStatusbar);
		
		long noOfResults = result.getNumberOfResults();
		// The total is cast to int only to pick the plural form.
		String txtResults = context.getResources().getQuantityString(R.plurals.txtResults, (int) noOfResults);
		String txtOn = getResources().getString(R.string.txtOn);
		String txtOf = getResources().getString(R.string.txtOf);
		
		
		int displayedResults = resultMapList.size();
		
		
		subStatusLabel.setText(""+displayedResults+" "+txtOf+" "+DecimalFormatter.format(noOfResults)+" "+txtResults+" "+txtOn+" "+WowApp.getSource(index).getName());
	}
    
}
