/*
 * Shows a ranked list of people who are popular now. onCreate resets NowPopularItem's rank, sets
 * up the list view, top bar and loading text, picks up any list retained from before a
 * configuration change and starts a loader thread. run fetches the list only when none was
 * retained, then posts NPLISTLOADED. The handler hides the progress bar and binds the list through
 * NowPopularAdapter, which shows each name with a rank taken from its position. Tapping a row
 * opens NowPopHeadlinesActivity with that person's name and rank.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.GSONAdapter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.NowPopularItem;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NowPopularActivity extends SearchBarActivity implements Runnable
{
	private static final String TAG = "NowPopularActivity";
	
	private static final int NPLISTLOADED = 0;
	
	private LinearLayout npListLayout;
	private View progressBar;
	private Activity context;
	
	/**
	 * This is set either from the retained instance in onCreate or by the loader thread. The click
	 * listener and the adapter both index into it by list position.
	 */
	private ArrayList<NowPopularItem> npItemList;
	
	private ListView nowPopularListView;
	
	private TopBarHandler topBarHandler;
	
	private AdapterView.OnItemClickListener onItemClickListener =
		new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick (AdapterView<?> parent, View v, int position, long id)
		{
			NowPopularItem npItem = npItemList.get(position);
			String fullName = npItem.getFullName();
			Intent intent = new Intent(NowPopularActivity.this, NowPopHeadlinesActivity.class);
			intent.putExtra("fullname", fullName);
			// Position 0 is passed as rank 1, which matches the number the adapter draws on that
			// row.
			intent.putExtra("rank", position + 1);
			startActivity(intent);
		}
	};
	
	
	/**
	 * The adapter and click listener are attached only here, after loading, so the list view is
	 * never bound before npItemList has been filled.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case NPLISTLOADED:
				{
					progressBar.setVisibility(View.GONE);
					
					NowPopularAdapter npAdapter =
						new NowPopularAdapter(new WeakReference<Context>(NowPopularActivity.this), npItemList);
					nowPopularListView.setOnItemClickListener(onItemClickListener);
					nowPopularListView.setAdapter(npAdapter);
					break;
				}
			}
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		setContentView(R.layout.screen_nowpopular);
        super.onCreate(savedInstanceState);
        
        context = this;
        
        softButtonHandler = new SoftButtonHandler(new WeakReference<>(this));
        
        // Reset rank
        NowPopularItem.resetRank();
        
        nowPopularListView = (ListView) findViewById(R.id.nowPopularList);
        nowPopularListView.setOnTouchListener(onTouchListener);
        
        String topBarTitle = this.getResources().getString(R.string.titleNowPopular);
        topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);
        
        progressBar = findViewById(R.id.progressBar);
        TextView txtLoading = (TextView) progressBar.findViewById(R.id.pbText);
		txtLoading.setText(getResources().getString(R.string.txtLoadingData));
        
        // An unchecked cast of whatever onRetainNonConfigurationInstance returned. It is null on a
        // fresh start, which makes run do the fetch.
        npItemList = (ArrayList<NowPopularItem>) getLastNonConfigurationInstance();
        
        // The thread starts even when a list was retained, so a restored list still reaches the
        // screen through the same handler path.
        Thread bgLoader = new Thread(this);
		bgLoader.start();
    }


	@Override
	public void run()
	{
		GSONAdapter gsonAdapter = new GSONAdapter();
		try
		{
			if(npItemList == null)
			{
				npItemList = gsonAdapter.getNowPopularItems();
			}
		}
		catch (Exception e)
		{
			WowApp.getInstance().handleException(e);
			// Returns without posting, so the progress bar stays visible and no adapter is set.
			return;
		}
		// Finished loading data
		handler.sendEmptyMessage(NPLISTLOADED);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// This may be null if the fetch has not finished, and then the next instance loads again.
		return npItemList;
	}
	
	
	
	/**
	 * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout and
	 * never uses a default one.
	 */
	private class NowPopularAdapter extends ArrayAdapter<NowPopularItem>
	{
		private Context context;
		
        public NowPopularAdapter(WeakReference<Context> _context, List<NowPopularItem> list)
        {
            super(_context.get(), 0, list);
            context = _context.get();
        }
        
        private class ViewHolder
        {
            public TextView txtName;
            public TextView txtRank;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Get the data item for this position
        	NowPopularItem npItem = getItem(position);
            
            // A recycled view is reused only if it carries a ViewHolder tag. Otherwise a new row
            // is inflated and its two text views are looked up once and cached in the tag.
            if (convertView == null || convertView.getTag() == null)
            {
                LayoutInflater inflater = (LayoutInflater) NowPopularActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.nowpopularlistrow, null);
                ViewHolder holder = new ViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtRank = (TextView) convertView.findViewById(R.id.txtRank);
                convertView.setTag(holder);
            }
            
            ViewHolder holder = (ViewHolder) convertView.getTag();
            
            // The rank comes from the position, not from the item. position + 1 is added as an int
            // before "." is appended, so position 0 shows "1." rather than "01.".
            holder.txtRank.setText(position + 1 + ".");
            holder.txtName.setText(npItem.getFullName());
            
            return convertView;
        }
        
        private class OnSourceClickListener implements View.OnClickListener {
		    private Source source;

		    public OnSourceClickListener(Source _source)
		    {
		    	this.source = _source;
		    }
		    
			@Override
			public void onClick(View v)
			{
			}
		}
	}
}
