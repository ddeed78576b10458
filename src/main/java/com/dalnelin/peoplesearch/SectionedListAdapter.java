/*
 * Flattens several per-category adapters into one ListView sequence in which every section is a
 * header row followed by that section's rows. Sections live in an insertion-ordered map, and
 * addSection fills three parallel structures at the same time: the header titles, one placeholder
 * per section in the empty adapter, and an id lookup. getItem, getItemViewType and getView all
 * walk the sections in order, subtracting each section's size from the position until it falls
 * inside one. As an Observer, it flips a header's visibility when a watcher reports a category
 * hidden or shown, and getView then draws a blank view in that header's place.
 */
package com.dalnelin.peoplesearch;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelin.peoplesearch.datastructures.Category;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/*
 * This class serves as an adapter to ListViews.
 * The ListView using this adapter will show several sections, separated by a header-row.
 * The adapters added to this class should normally limit themself to only display their rows and not show any header.
 */
public class SectionedListAdapter extends BaseAdapter implements Observer {

    private static final String TAG = "SectionedListAdapter";
    /**
     * Reserved view type for header rows; section rows are numbered from 1 upward so they never
     * collide with it.
     */
    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * Insertion order sets the on-screen order of sections, and getView relies on it matching the
     * order of entries in headers.
     */
    public final Map<Category,Adapter> sections = new LinkedHashMap<Category,Adapter>();
    /**
     * Maps a category id to its Category so getAdapter can find the section.
     */
    public final HashMap<String,Category> categoryMap = new HashMap<String,Category>();
    /**
     * One title per section, at the same index as the section's position in sections; each title
     * also carries its header's visibility flag.
     */
    public final ArrayAdapter<CategoryTitle> headers;
    /**
     * Holds one placeholder per section so that its getView has a slot for every header index that
     * may be hidden.
     */
    public final EmptyAdapter emptyAdapter;

    public SectionedListAdapter(Context context) {
        headers = new CategoryAdapter<CategoryTitle>(context,R.layout.categorytitle, R.id.list_header_title);
        emptyAdapter = new EmptyAdapter(context,0);
    }

    /**
     * Each category must be added once: sections keeps one entry per key, while headers and
     * emptyAdapter grow on every call, and getView pairs them by index. New headers start visible.
     */
    public void addSection(Category category, Adapter adapter) {
        headers.add(new CategoryTitle(category,true));
        sections.put(category, adapter);
        emptyAdapter.add(new Object());
        categoryMap.put(category.getId(),category);
    }

    /**
     * Each section takes its row count plus one header slot. Example with sections A (2 rows) and
     * B (3 rows): position 4 skips A's 3 slots, becomes 1 in B, and returns B's item 0; position 3
     * returns B's Category itself. Positions past the end give null.
     */
    public Object getItem(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * Gets the adapter for the category
     * @param categoryID
     */
    public Adapter getAdapter(String categoryID) {
        // An unknown id yields a null category, and the lookup in sections then returns null.
        Category category = categoryMap.get(categoryID);
        return sections.get(category);
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    /**
     * Headers share one type, and each section adds however many types its own adapter declares,
     * so sections with 1 and 2 types give 4 in total.
     */
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    public int getItemViewType(int position) {
        // type is the first view type of the current section: 1 for the first section, then
        // advanced by each earlier section's type count, so sections with 1 and 2 types map to
        // type 1 and types 2 to 3.
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return TYPE_SECTION_HEADER;
            if(position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Reached only when the position lies beyond the last row.
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Header rows are never enabled; position 0 is answered directly because it is always the
     * first section's header.
     */
    public boolean isEnabled(int position) {
        if(position == 0) return false;
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sectionnum indexes headers and emptyAdapter, which were filled in the same order as
        // sections.
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) {

                // if this category is supposed to be hidden, return empty view
                if (headers.getItem(sectionnum).isVisible() ==  false) {
                    // Header views come from caches keyed by section index, so convertView is not
                    // reused for them; a hidden header gets a blank placeholder instead of its
                    // title.
                    return emptyAdapter.getView(sectionnum,convertView,null);
                }
                else {
                    return headers.getView(sectionnum, convertView, null);
                }
            }
            // Rows go to the section's own adapter with the header slot subtracted from the
            // position.
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * The flat position doubles as the id, so an id changes whenever an earlier section changes
     * size.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the visibility of the categories based on the
     * state reported by the CategoryWatcher (STATE_HIDDEN hides, STATE_VISIBLE shows)
     */
    @Override
    public void update(Observable observable, Object data) {

        // data must be an Integer state and observable a CategoryWatcher; states other than hidden
        // and visible are ignored.
        int flag = (Integer)data;
        if (flag == CategoryWatcher.STATE_HIDDEN || flag == CategoryWatcher.STATE_VISIBLE) {
            CategoryWatcher categoryWatcher = (CategoryWatcher)observable;
            Category category = categoryWatcher.getCategory();
            for(int x = 0; x < headers.getCount(); x++) {
                // Categories are matched by reference, not by id. The new flag is only read when
                // getView next draws that header, because nothing here notifies the list.
                if (category == headers.getItem(x).getCategory()) {
                    headers.getItem(x).setVisible(flag != CategoryWatcher.STATE_HIDDEN);
                }
            }
        }
    }


    /**
     * Pairs a section's category with whether its header should be drawn; toString supplies the
     * category name as the header text.
     */
    private class CategoryTitle {
        private Category category;
        private boolean isVisible;

        public CategoryTitle(Category category, boolean isVisible) {
            this.category = category;
            this.isVisible = isVisible;
        }

        public boolean isVisible(){ return this.isVisible; }
        public void setVisible(boolean value) { this.isVisible = value; }
        public Category getCategory() { return this.category;}
        public String toString() { return this.category.getName(); }
    }

    /**
     * Builds header rows the way ArrayAdapter does, but keeps one inflated view per position
     * instead of recycling convertView, so each header index always returns the same View object.
     */
    private class CategoryAdapter<T> extends ArrayAdapter<T> {

        int mResource;
        int textViewResourceId;
        SparseArray<View> viewCache = new SparseArray<View>();
        LayoutInflater mInflater;

        public CategoryAdapter(Context context,final int resource, final int textViewResourceId) {
            super(context,resource,textViewResourceId);
            this.textViewResourceId = textViewResourceId;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, mResource);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                            int resource) {
            View view;
            TextView text;

            // The cache is keyed only by position, so a header's view is inflated once and reused
            // whatever parent is passed.
            view = viewCache.get(position);
            if (view == null) {
                view = mInflater.inflate(resource, parent, false);
                viewCache.append(position,view);
            }

            try {
                if (textViewResourceId == 0) {
                    //  If no custom field is assigned, assume the whole resource is a TextView
                    text = (TextView) view;
                } else {
                    //  Otherwise, find the TextView field within the layout
                    text = (TextView) view.findViewById(textViewResourceId);
                }
            } catch (ClassCastException e) {
                // A layout whose text target is not a TextView fails here with an
                // IllegalStateException.
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            T item = getItem(position);
            if (item instanceof CharSequence) {
                text.setText((CharSequence)item);
            } else {
                // For CategoryTitle items this is the category name.
                text.setText(item.toString());
            }

            // The header view itself is made non-focusable.
            view.setFocusable(false);
            return view;
        }
    }

    /**
     * Supplies blank, content-free views that stand in for hidden headers; its items are only
     * placeholders added by addSection.
     */
    private class EmptyAdapter extends  ArrayAdapter<Object> {
        SparseArray<View> viewCache = new SparseArray<View>();
        Context context;

        public EmptyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One plain View is created per section index and reused on later calls.
            View view = viewCache.get(position);

            if (view == null) {
                view = new View(this.context);
                viewCache.append(position,view);
            }

            return view;
        }
    }
}
