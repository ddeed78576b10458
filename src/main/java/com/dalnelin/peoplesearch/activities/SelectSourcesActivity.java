/*
 * Lets the user enable or disable search sources grouped by category, in a sectioned list whose
 * header holds Popular, All and None toggles. onCreate either hands off to
 * ReloadingSourcesActivity when WowApp.sourcesNeedUpdate is set, or starts a thread that runs run.
 * run waits for categories, fills one SourceListAdapter per category from WowApp's source list and
 * posts the view changes to the UI thread. Row taps flip one source, the toggles apply bulk
 * changes through checkPopular and checkAll, and updateToggles recomputes which toggle is checked.
 * Changes are saved through WowApp in onPause.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelin.peoplesearch.DataLoader;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SectionedListAdapter;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SelectSourcesActivity extends SearchBarActivity implements Runnable
{
    private TopBarHandler topBarHandler;
    private SectionedListAdapter mainAdapter;
    public static LinkedList<Source> queue = new LinkedList<Source>();
    private TextView topBarTitle;
    private static final String TAG = "SelectSourcesActivity";
    private ToggleButton togglePopular, toggleAll, toggleNone;
    private ArrayList<Source> sourceList;
    private LinearLayout categoriesLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        updateLocale();

        setContentView(R.layout.screen_selectsources);

        // super.onCreate must follow setContentView because SearchBarActivity.onCreate looks up
        // the search field, bar and button in this layout; in the other order those lookups return
        // null.
        super.onCreate(savedInstanceState);

        softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));
        // The selected soft button id is set again in onResume because doSearch resets this shared
        // value to -1 before leaving.
        WowApp.setSelectedBtnId(SoftButtonHandler.BTNSOURCESID);
        softButtonHandler.updateButtons();
        topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), getResources().getString(R.string.titleSelectSources));

        categoriesLoadingView = (LinearLayout) findViewById(R.id.loadingSources);
        categoriesLoadingView.setVisibility(View.VISIBLE);

        // In this branch no loader thread is started, so this instance's list stays hidden behind
        // the loading view.
        if(WowApp.sourcesNeedUpdate)
        {
            Intent intent = new Intent();
            intent.putExtra("activity", "SelectSourcesActivity");
            intent.setClass(this, ReloadingSourcesActivity.class);
            startActivity(intent);
        }
        else
        {
            Thread bgDataLoader = new Thread(this);
            bgDataLoader.start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WowApp.setSelectedBtnId(SoftButtonHandler.BTNSOURCESID);
        softButtonHandler.updateButtons();
    }

    private AdapterView.OnItemClickListener onItemClickedListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // The item is looked up through getAdapter() rather than mainAdapter because the list
            // has a header view, and ListView then returns a wrapping adapter whose positions
            // include it; the header was added as not selectable.
            Source source = (Source) adapterView.getAdapter().getItem(position);
            source.setEnabled(!source.isEnabled());
            mainAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Holds the sources of one category in the order add is called; run fills each one before
     * mainAdapter is set on the list.
     */
    public class SourceListAdapter extends BaseAdapter
    {
        private ArrayList<Source> items = new ArrayList<Source>();

        public SourceListAdapter(Context context, Category _category)
        {
            // Parameters are not used

        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.selectsourcesrow, null);
                holder = new ViewHolder();
                holder.txtSelectSource = (TextView) convertView.findViewById(R.id.selectSource);
                holder.imgSelectSourceIcon = (ImageView) convertView.findViewById(R.id.selectSourceIcon);
                holder.cbSelectSource = (CheckBox) convertView.findViewById(R.id.cbSelectSource);
                holder.pbSelectSource = (ProgressBar) convertView.findViewById(R.id.selectSourcePB);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Source source = items.get(position);
            holder.txtSelectSource.setText(source.getName());
            holder.cbSelectSource.setChecked(source.isEnabled());
            Bitmap icon = source.getIcon();
            // While the icon is still null, the row shows the progress bar, as its layout does.
            if(source.getIcon() != null)
            {
                holder.imgSelectSourceIcon.setImageBitmap(icon);
                holder.imgSelectSourceIcon.setVisibility(View.VISIBLE);
                holder.pbSelectSource.setVisibility(View.GONE);
            }
            else
            {
                holder.imgSelectSourceIcon.setVisibility(View.GONE);
                holder.pbSelectSource.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public int getCount()
        {
            return items.size();
        }

        public Object getItem(int position)
        {
            return items.get(position);
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public void add(Source source)
        {
            items.add(source);
        }

        private class ViewHolder
        {
            public TextView txtSelectSource;
            public ImageView imgSelectSourceIcon;
            public CheckBox cbSelectSource;
            public ProgressBar pbSelectSource;
        }

    }

    /**
     * popularSelected stays true only if every source's enabled flag equals its popular flag, and
     * allSelected only if every source is enabled. Example: popular A enabled and non-popular B
     * disabled checks Popular; enabling B too checks All. When every source is popular and
     * enabled, both hold and Popular wins, and an empty list also checks Popular. None is never
     * checked here, so with every source disabled and at least one popular, all three end up
     * unchecked.
     */
    public void updateToggles()
    {
        mainAdapter.notifyDataSetChanged();
        boolean popularSelected = true;
        boolean allSelected = true;
        for(Source source : sourceList)
        {
            if((!source.isPopular() && source.isEnabled()) || (source.isPopular() && !source.isEnabled()))
                popularSelected = false;
            if(!source.isEnabled())
                allSelected = false;
        }
        togglePopular.setChecked(false);
        toggleAll.setChecked(false);
        toggleNone.setChecked(false);
        if(popularSelected)
        {
            togglePopular.setChecked(true);
        }
        else if(allSelected)
        {
            toggleAll.setChecked(true);
        }
    }

    /**
     * Called on the UI thread once run has looked up the toggles; until then the fields are null
     * and no listener is set.
     */
    public void enableToggles()
    {
        togglePopular.setClickable(true);
        toggleAll.setClickable(true);
        toggleNone.setClickable(true);
        togglePopular.setOnClickListener(toggleListener);
        toggleAll.setOnClickListener(toggleListener);
        toggleNone.setOnClickListener(toggleListener);
    }

    /**
     * Each branch applies a bulk change and then calls updateToggles, which clears all three
     * buttons and checks one from the sources' new flags, so that result replaces the setChecked
     * calls made in the branch.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == togglePopular.getId())
            {
                checkPopular();
                toggleAll.setChecked(false);
                toggleNone.setChecked(false);
            }
            else if(id == toggleAll.getId())
            {
                checkAll(true);
                togglePopular.setChecked(false);
                toggleNone.setChecked(false);
            }
            else if(id == toggleNone.getId())
            {
                checkAll(false);
                togglePopular.setChecked(false);
                toggleAll.setChecked(false);
                toggleNone.setChecked(false);
            }
            updateToggles();
        }
    };

    /**
     * Runs on the thread started in onCreate. It blocks until WowApp opens
     * categoriesLoadedCondition, builds the list and its adapters, and posts the view changes. It
     * then blocks again on iconsLoadedCondition and posts a redraw, after which the thread ends.
     */
    public void run()
    {
        DataLoader.getInstance().sourceLoaderCheck();
        WowApp.categoriesLoadedCondition.block();
        sourceList = WowApp.getSourceList();
        final ListView selectSourcesListView = (ListView) findViewById(R.id.sourceList);
        selectSourcesListView.setOnItemClickListener(onItemClickedListener);
        selectSourcesListView.setOnTouchListener(onTouchListener);
        View headerView;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.header_select_sources, null);
        selectSourcesListView.addHeaderView(headerView, null, false);
        HashMap<String, SourceListAdapter> adapterMap = new HashMap<String, SourceListAdapter>();
        ArrayList<Category> categories = WowApp.getCategories();
        mainAdapter = new SectionedListAdapter(this);
        for(Category category : categories)
        {
            SourceListAdapter slAdapter = new SourceListAdapter(this, category);
            adapterMap.put(category.getId(), slAdapter);
            mainAdapter.addSection(category, slAdapter);
        }

        for(Source source : sourceList)
        {
            // A source whose category id has no matching category gets null from the map, and add
            // then throws a NullPointerException.
            SourceListAdapter slAdapter = adapterMap.get(source.getCategory());
            slAdapter.add(source);
        }

        // Every adapter is filled before this post, so the list gets mainAdapter with all sources
        // already in place.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                categoriesLoadingView.setVisibility(View.GONE);
                selectSourcesListView.setVisibility(View.VISIBLE);
                selectSourcesListView.setHeaderDividersEnabled(false);
                selectSourcesListView.setAdapter(mainAdapter);
                mainAdapter.notifyDataSetChanged();
            }

        });


        // The toggles live in the header inflated above, not in the activity layout, so they are
        // found through headerView.
        togglePopular = (ToggleButton) headerView.findViewById(R.id.togglePopular);
        toggleAll = (ToggleButton) headerView.findViewById(R.id.toggleAll);
        toggleNone = (ToggleButton) headerView.findViewById(R.id.toggleNone);
        // Views are only touched on the UI thread, after the list has its adapter.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                enableToggles();
            }

        });

        WowApp.iconsLoadedCondition.block();

        // After reassociateIcons the rows are redrawn so getView can replace progress bars with
        // any icons that are now set.
        WowApp.getInstance().reassociateIcons();

        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                mainAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Sets each source enabled exactly when it is popular, so afterwards updateToggles checks
     * Popular.
     */
    public void checkPopular()
    {
        for(Source source : sourceList)
        {
            if(source.isPopular())
            {
                source.setEnabled(true);
            }
            else
            {
                source.setEnabled(false);
            }
            // Every bulk change resets each source's state to the initial one, as checkAll does.
            source.setState(Source.STATE_INITIAL);
        }
    }

    /**
     * Enables or disables every source at once; checkAll(false) is the None button's action.
     */
    public void checkAll(boolean value)
    {
        for(Source source : sourceList)
        {
            source.setEnabled(value);
            source.setState(Source.STATE_INITIAL);
        }
    }

    @Override
    protected void onPause()
    {
        // Saves sources to the database through WowApp on each pause, so row taps and bulk toggles
        // persist when the screen is left.
        WowApp.getInstance().saveSourcesToDb();
        super.onPause();
    }

}
