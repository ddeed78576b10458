/*
 * Turns one ResultMap into a list-row view with a compact form and an expanded form. At inflate,
 * ViewHolder splits the map's items into a short list and an expanded list by each item's type
 * level and picks out any avatar view. show then stacks the chosen list into the row, beside the
 * avatar when there is one. showShort, showShortNoSeparator and showExpanded each rebuild the same
 * listRowLayout in place, so they depend on inflate having run first. Subclasses supply
 * getButtonLayout and the tap handling, and every handler reads the activity through one weak
 * reference.
 */
package com.dalnelin.peoplesearch.inflaters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.activities.SearchBarActivity;
import com.dalnelin.peoplesearch.datastructures.ResultItemType;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.datastructures.ResultMapURLItem;
import com.dalnelin.peoplesearch.interfaces.iItemRowInflater;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

abstract class ItemRowInflater implements iItemRowInflater {
	private static final String TAG = "ItemRowInflater";
	/**
	 * Highest type level that appears in the short (collapsed) list.
	 */
	static final private int LEVEL = 2;
	/**
	 * Highest type level that appears in the expanded list; level -1 is excluded separately.
	 */
	static final private int LEVELEXP = 255;
	
	/**
	 * These are static, so each construction overwrites them with the current resource strings;
	 * the forward listener uses them as preference fallbacks.
	 */
	private static String DEFAULT_PREF_CUSTOM_EMAIL_BODY;
	private static String DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT;

	/**
	 * Dip values are converted to pixels once, when the class loads.
	 */
	private static int IMAGESIZE = WowApp.getPixelsFromDip(WowApp.DEFAULTIMAGESIZE);
	private static int PADDINGLEFT = WowApp.getPixelsFromDip(10);
	private static int PADDINGRIGHT = WowApp.getPixelsFromDip(10);
	private static int PADDINGTOP = WowApp.getPixelsFromDip(7);
	private static int PADDINGBOTTOM = WowApp.getPixelsFromDip(10);
	private static int IMAGEMARGIN = WowApp.getPixelsFromDip(7);
	protected static int BUTTONTOPMARGIN = WowApp.getPixelsFromDip(10);
	protected static final int BUTTONRIGHTMARGIN = WowApp.getPixelsFromDip(10);
	private static int IMAGETOPPADDING = WowApp.getPixelsFromDip(5);
	private static int IMAGEBOTTOMPADDING = WowApp.getPixelsFromDip(5);
	
	private View view;
	private View separator;
	private LinearLayout listRowLayout;
	private LinearLayout itemContainerLayout;
	private LinearLayout rowContentsLayout;
	private LinearLayout avatarContainerLayout;
	protected LinearLayout btnLayout;
	private LayoutInflater inflater;
	private ViewHolder holder;
	protected Context appContext;
	/**
	 * Held weakly so the row does not keep the activity alive; each handler calls get() when it
	 * runs.
	 */
	protected WeakReference<Activity> contextRef;
	/**
	 * Lets anonymous listeners in subclasses hand this inflater to the activity.
	 */
	protected ItemRowInflater ref = this;
	protected ResultMap resultMap;
	protected View.OnClickListener onButtonOpenClickListener; 
	protected View.OnClickListener onButtonForwardClickListener; 
    public View avatarView = null;

	public ItemRowInflater(Activity _context, ResultMap _resultMap) {
		// The activity passed in must be non-null, since get() is dereferenced right away.
		contextRef = new WeakReference<Activity>(_context);	
		appContext = contextRef.get().getApplicationContext();
		resultMap = _resultMap;
	
		inflater = contextRef.get().getLayoutInflater();
		
		DEFAULT_PREF_CUSTOM_EMAIL_BODY = appContext.getResources().getString(R.string.txtDefaultSettingEmailBody);
		DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT = appContext.getResources().getString(R.string.txtDefaultSettingEmailSubject);
		// Opens the map's "url" item in whatever app handles a VIEW intent for that URI.
		onButtonOpenClickListener = 
		new View.OnClickListener() {
			public void onClick(View v) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
				iResultMapItem resultMapItem = resultMap.getItem("url");
				Uri url = Uri.parse(resultMapItem.getContent());
				intent.setData(url);
				contextRef.get().startActivity(intent);
			}
		};
		
		
		// Forwards the "url" item by mail. Subject and body come from user preferences, with the
		// resource defaults as fallback, and the URL goes after a blank line: body "B" with url
		// "U" becomes "B\n\nU".
		onButtonForwardClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				iResultMapItem resultMapItem = resultMap.getItem("url");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
				
				String url = resultMapItem.getContent();
				
				String subject = preferences.getString("forward_email_subject", DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT);
				String body = preferences.getString("forward_email_body", DEFAULT_PREF_CUSTOM_EMAIL_BODY);
				
				body = body+"\n\n"+url;
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				
				contextRef.get().startActivity(intent);
			
			}
		};
	
	}
	
	
	/**
	 * Each call inflates a new row and separator and rebuilds the holder, so views from an earlier
	 * call are no longer used by this inflater.
	 */
	public View inflate() {
		view = inflater.inflate(R.layout.resultlistrow, null);

		separator = inflater.inflate(R.layout.listseparator_results, null);

		// The holder must be built before initAvatar, because building it is what sets avatarView
		// from an avatar item.
		holder = new ViewHolder(view, resultMap);

		// listRowLayout is the container that every show variant clears and refills.
		listRowLayout = (LinearLayout) view.findViewById(R.id.sResultListLayout);
		
		// Must run after the holder is built and before showShort, because show adds
		// avatarContainerLayout whenever avatarView is set.
		initAvatar();
		
		view.setOnTouchListener(onTouchListener);
		showShort();
		return view; 
	}


	/**
	 * Any touch on the row hides the host's search bar, so the host must be a SearchBarActivity.
	 * Returning false leaves the event unconsumed, so the row's click listener still receives it.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {		
		public boolean onTouch(View v, MotionEvent event) {
			SearchBarActivity searchBarActivity = (SearchBarActivity) contextRef.get();
			
			searchBarActivity.hideSearchBar();
			return false;
		}
	};
	
	
	/**
	 * Expanded form: every item up to LEVELEXP, with the subclass's button layout appended as the
	 * last child, on the highlight background.
	 */
	public void showExpanded() {
		ArrayList<View> listItems = holder.getExpandedListItems();
		listRowLayout.removeAllViews();
		listItems.add(getButtonLayout());
		show(listItems);		
		listRowLayout.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.highlight_result));
		listRowLayout.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Compact form: the items up to LEVEL, followed by the inflated separator at the bottom.
	 */
	public void showShort() {
		ArrayList<View>listItems = holder.getListItems();
		show(listItems);
		
		LinearLayout.LayoutParams rowContentsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the contents take the row's spare height, while the separator's weight 0
		// keeps it at its own size.
		rowContentsLP.weight = 1;
		rowContentsLayout.setLayoutParams(rowContentsLP);
		listRowLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		listRowLayout.setPadding(0, 0, 0, 0);	

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 0;
		
		separator.setPadding(0, 0, 0, 0);
		separator.setLayoutParams(lp);
		
		listRowLayout.addView(separator);
	    
	}
	
	
	/**
	 * Same as showShort, but it ends with an empty zero-height view instead of the separator and
	 * makes listRowLayout fill its parent.
	 */
	public void showShortNoSeparator() {
		ArrayList<View> listItems = holder.getListItems();
		show(listItems);
		
		LinearLayout.LayoutParams rowContentsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowContentsLP.weight = 1;
		rowContentsLayout.setLayoutParams(rowContentsLP);
		
		LinearLayout.LayoutParams listRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
		listRowLP.weight = 1;
		
		listRowLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		listRowLayout.setPadding(0, 0, 0, 0);
		listRowLayout.setLayoutParams(listRowLP);
		
		View invisibleSeparator;
		invisibleSeparator = new View(appContext);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 0;
		
		invisibleSeparator.setPadding(0, 0, 0, 0);
		invisibleSeparator.setLayoutParams(lp);
		listRowLayout.addView(invisibleSeparator);
	    
	}
	
	
	/**
	 * Wraps avatarView in a fixed square box whose right padding equals the extra IMAGEMARGIN, so
	 * the image keeps its IMAGESIZE. For example, with IMAGESIZE 60 px and IMAGEMARGIN 7 px the
	 * box is 67 px square, with 7 px padded on the right.
	 */
	public void initAvatar() {
		if (avatarView != null) {
			avatarContainerLayout = new LinearLayout(appContext);
			LinearLayout.LayoutParams avatarContainerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			avatarContainerLP.width = IMAGESIZE+IMAGEMARGIN;
			avatarContainerLP.height = IMAGESIZE+IMAGEMARGIN;
			avatarContainerLayout.setPadding(0, 0, IMAGEMARGIN, 0);
			avatarContainerLayout.setLayoutParams(avatarContainerLP);
			avatarContainerLayout.addView(avatarView);
		}
	
	}
	
	/**
	 * Empties the previous containers first, because a View that still has a parent cannot be
	 * added to another one, and the same item views are reused between the short and expanded
	 * lists.
	 */
	public void show(ArrayList<View> listItems) {
		LinearLayout rootLayout = listRowLayout;	
		rootLayout.removeAllViews();
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		 
		if(rowContentsLayout != null) {
			rowContentsLayout.removeAllViews();
		}
		
		if(itemContainerLayout != null) {
			itemContainerLayout.removeAllViews();
		}
		
		itemContainerLayout = new LinearLayout(appContext);
		itemContainerLayout.setOrientation(LinearLayout.VERTICAL);
		
		// With an avatar, the contents become a horizontal pair of avatar box then items. Without
		// one, rowContentsLayout and itemContainerLayout are the same object.
		if (avatarView != null) {
			rowContentsLayout = new LinearLayout(appContext);
			rowContentsLayout.setOrientation(LinearLayout.HORIZONTAL);
			

			rowContentsLayout.addView(avatarContainerLayout);
		
			rowContentsLayout.addView(itemContainerLayout);
		} else {
			rowContentsLayout = itemContainerLayout;
		}
		
		
		// One LayoutParams instance with weight 1 is shared by every item view.
		LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLP.weight = 1;
		
		itemContainerLayout.removeAllViews();
		for (View v : listItems) {
			v.setLayoutParams(itemLP);
			itemContainerLayout.addView(v);
		}
			
		
		// The padding goes on whichever layout ended up as the contents, so it is the same with or
		// without an avatar.
		rowContentsLayout.setPadding(PADDINGLEFT, PADDINGTOP, PADDINGRIGHT, PADDINGBOTTOM);
		
		LinearLayout.LayoutParams listRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(listRowLP);

		rootLayout.addView(rowContentsLayout);
		
	}

	/**
	 * Shared factory for subclass buttons: it applies the app's button background and text color
	 * and wires in the given listener.
	 */
	protected Button getButton(String text, View.OnClickListener onClickListener) {
		Button button = new Button(appContext);
		button.setText(text);
		button.setBackgroundResource(R.drawable.button);
		button.setTextColor(appContext.getResources().getColor(R.color.btnTxtColor));
		button.setOnClickListener(onClickListener);
		return button;
	}
	
	
	/**
	 * Built once per inflate. It walks the TreeMap's keys in its sort order, and both lists keep
	 * that order.
	 */
	private class ViewHolder {
	    private ArrayList<View> listItems = new ArrayList<View>();
	    private ArrayList<View> expandedListItems = new ArrayList<View>();

	    ViewHolder(View base, ResultMap resultMap) {
	    	TreeMap<iResultMapItem, String> resultMapItems = resultMap.getMap();
	    	
	    	Iterator<iResultMapItem> itr = resultMapItems.keySet().iterator();
	    	while(itr.hasNext()) {
	    		iResultMapItem resultMapItem = itr.next();
	    		int level = resultMapItem.getType().getLevel();
	    		int type = resultMapItem.getType().getType();
	    		String content = resultMapItem.getContent().trim();
	    		// Items with level -1 or a level above LEVELEXP get no view at all.
	    		if ( (level != -1) && level <= LEVELEXP) {
	    			View view = resultMapItem.getView(contextRef.get());
	    			if (view != null) {
	    				// The avatar is taken before the content check, so it is kept even if its
	    				// content is empty or "null", and with several avatar items the last one
	    				// wins. Other items whose trimmed content is empty or "null" in any case
	    				// are dropped.
	    				if (type == ResultItemType.AVATAR) {
	    					avatarView = view;
	    				} else if (content.equalsIgnoreCase("null") || content.equalsIgnoreCase("")) {
	    					//Ignore it
	    				} else { 
		    				if(type == ResultItemType.IMAGE) {
		    					view.setPadding(0, IMAGETOPPADDING, 0, IMAGEBOTTOMPADDING);
		    				}
		    				
		    				// The short list shows URLs as non-clickable; the expanded list keeps the clickable view
		    				View listView = view;
		    				if (type == ResultItemType.URL) {
		    					// URL items must be ResultMapURLItem instances, or this cast
		    					// fails.
		    					listView = ((ResultMapURLItem)resultMapItem).getNonClickableView(appContext);
		    				}
		    				
		    				// Example: an item of level 2 goes into both lists, while one of level
		    				// 3 goes only into the expanded list.
		    				if (level <= LEVEL) {
		    					listItems.add(listView);
		    				}
		    				// For non-URL items, the same View instance sits in both lists.
		    				expandedListItems.add(view);
	    				}
	    			}
	    		}
	    	}
	    }
	    
	    public ArrayList<View> getListItems() {
	    	return listItems;
	    }

	    public ArrayList<View> getExpandedListItems() {
	    	return expandedListItems;
	    }
	}

}
