/*
 * Full-screen image browser over one search source's results, paged with a SlowGallery. onCreate
 * reads the "index" and "position" extras and builds the gallery and bars, then a
 * BackgroundLoaderRunnable thread starts three ImageLoaderWorker threads on a shared queue and
 * builds one ImageContainer and one overlay per result. Once they are built, the UI thread swaps
 * the loading layout for the gallery. Selecting an item queues its container when not loaded;
 * workers fetch the full image, fall back to the thumbnail and then the bundled icon, and store
 * the bitmap in imageCache by position, which cleanCache trims around the selection. Tapping
 * toggles an info overlay with source and forward buttons; orientation changes rebuild the
 * overlays, and onDestroy interrupts the workers and recycles the bitmaps.
 */
package com.dalnelin.peoplesearch.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.dalnelin.peoplesearch.ImageLoader;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftNavButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.customviews.SlowGallery;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultItemType;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.datastructures.ResultMapStringItem;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageViewerActivity extends LocaleAwareActivity {


	/**
	 * Layout sizes are converted from dip to pixels once, when the class is first loaded.
	 */
	private static final int OVERLAYSIDEPADDING 	= WowApp.getPixelsFromDip(6);
	private static final int OVERLAYTOPPADDING 		= WowApp.getPixelsFromDip(6);
	private static final int BUTTONRIGHTMARGIN 		= WowApp.getPixelsFromDip(10);
	private static final int BUTTONTOPMARGIN 		= WowApp.getPixelsFromDip(10);

	/**
	 * cleanCache keeps at most this many bitmaps in imageCache; MAXTHREADS is the number of loader
	 * workers started.
	 */
	private static final int MAXCACHESIZE 			= 5;
	private static final int MAXTHREADS 			= 3;
	private static final int OVERLAYALPHA 			= 100;
	/**
	 * Integer.toHexString(100) is "64", giving "#64000000": black at alpha 100 of 255.
	 * OVERLAYALPHA must stay between 16 and 255 so it yields exactly two hex digits.
	 */
	private static final String OVERLAYBG 			= "#" + Integer.toHexString(OVERLAYALPHA) + "000000";
	private static final int BARALPHA 				= 180;
	/**
	 * Result items whose level is above this are left out of the overlays.
	 */
	private static final int LEVEL					= 99;
	private static final String TAG 				= "ImageViewerActivity";
	/**
	 * Set by toggleOverlay and cleared by hideOverlay; it tracks whether the bars and overlay are
	 * showing.
	 */
	private boolean overlayVisible 					= false;


	private Context appContext;
	private RelativeLayout rootView;
	private SlowGallery gallery;
	private ImageAdapter imageAdapter;

	/**
	 * Gallery position to select once the gallery is attached.
	 */
	private int currentPosition;

	/**
	 * One overlay per result, in the same order as resultMapList, so a gallery position indexes it
	 * directly.
	 */
	private ArrayList<View> overlayList;
	/**
	 * Filled by the background thread in result order, so the index of a container equals its
	 * gallery position; workers rely on this for the cache key.
	 */
	private ArrayList<ImageContainer> imageContainerList 						= new ArrayList<ImageContainer>();
	private ArrayList<ResultMap> resultMapList;
	// the workers add to the list and the cache at the same time, so both are synchronized
	private List<Bitmap> bitmapRefList 										= Collections.synchronizedList(new ArrayList<Bitmap>());
	private ArrayList<ImageLoaderWorker> threadList 							= new ArrayList<ImageLoaderWorker>();
	/**
	 * Keyed by gallery position. cleanCache evicts by distance from the selection; insertion order
	 * only decides ties.
	 */
	private Map<Integer, Bitmap> imageCache 									= Collections.synchronizedMap(new LinkedHashMap<Integer, Bitmap>()); 
	/**
	 * Created in BackgroundLoaderRunnable.run before the workers start; onItemSelectedListener
	 * feeds it and workers block on it.
	 */
	private LinkedBlockingQueue<ImageContainer> imageLoaderQueue;

	private LinearLayout topBar;
	private LinearLayout softNavButtonBar;
	private LinearLayout imageLoadingLayout;
	private SoftNavButtonHandler softNavButtonHandler;
	private TopBarHandler topBarHandler;
	private String index;
	/**
	 * Set from resources on each onCreate and used as defaults when the forward-email preferences
	 * are unset.
	 */
	private static String DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT;
	private static String DEFAULT_PREF_CUSTOM_EMAIL_BODY;

	/**
	 * Total shown in the top bar title.
	 */
	int noOfResults;


	@Override
    public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		this.getApplicationContext().setTheme(R.style.Theme_NoBackground_Dark);
		setContentView(R.layout.screen_imageviewer);
		super.onCreate(savedInstanceState);
		
		appContext = this.getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		// The "index" extra selects the source through WowApp.getSource, so the extras bundle must
		// be present.
		index = extras.getString("index");
		DEFAULT_PREF_CUSTOM_EMAIL_BODY = getResources().getString(R.string.txtDefaultSettingEmailBody);
		DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT = getResources().getString(R.string.txtDefaultSettingEmailSubject);
		
		// A saved position wins over the intent's; -1 marks "none saved". With a saved 4 the
		// viewer reopens on item 4, otherwise it uses the "position" extra.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("position", -1);
		} else {
			currentPosition = -1;
		}
		
		if (currentPosition == -1) {
			currentPosition = extras.getInt("position");
		}
		
		Result result = WowApp.getSource(index).getResult();
		overlayList = new ArrayList<View>();
		
		// The bars are built here, before the background thread runs, because getOverlayView
		// anchors each overlay above softNavButtonBar by its id.
		initSoftNavButtonBar();
		initTopBar();

		resultMapList = result.getResultList();

		noOfResults = resultMapList.size();

		gallery = new SlowGallery(new WeakReference<ImageViewerActivity>(this));

		imageAdapter = new ImageAdapter(new WeakReference<Context>(appContext));

		gallery.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gallery.setGravity(Gravity.CENTER);
		gallery.setAdapter(imageAdapter);

		gallery.setOnItemSelectedListener(onItemSelectedListener);
		
		rootView = (RelativeLayout)findViewById(R.id.imageViewerRoot);

		imageLoadingLayout = (LinearLayout)findViewById(R.id.imageLoading);

		// Containers and overlays are built off the UI thread; the imageLoading layout stays on
		// screen until that thread swaps in the gallery.
		BackgroundLoaderRunnable imageLoadThread = new BackgroundLoaderRunnable();
		new Thread(imageLoadThread).start();
	}

	private void initSoftNavButtonBar() {
		softNavButtonBar = (LinearLayout)this.getLayoutInflater().inflate(R.layout.softnavbuttonbar,null);
		LayoutParams navBarLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		navBarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		softNavButtonBar.setLayoutParams(navBarLP);
		// Overlays use this id for their ABOVE rule.
		softNavButtonBar.setId(1);
		softNavButtonBar.getBackground().setAlpha(BARALPHA);
		softNavButtonBar.setVisibility(LinearLayout.GONE);
		softNavButtonHandler = new SoftNavButtonHandler(new WeakReference<ImageViewerActivity>(this),new WeakReference<View>(softNavButtonBar));
	}

	private void initTopBar() {
		topBar = (LinearLayout)this.getLayoutInflater().inflate(R.layout.topbar,null);
		topBarHandler = new TopBarHandler(topBar);
		LayoutParams topBarLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topBar.setLayoutParams(topBarLP);
		topBar.getBackground().setAlpha(BARALPHA);
		topBar.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Sets the prev and next buttons for the tapped position, then toggles its overlay. With 5
	 * items, tapping 0 disables prev and tapping 4 disables next; with a single item both are
	 * disabled.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position, long id) {
	    	final int clickedPosition = position;
	    	final int itemCount = parent.getCount();
	    	runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {	
           			softNavButtonHandler.enableBoth();
           			
           			if (clickedPosition == 0) {
           				softNavButtonHandler.disablePrev();
           			}
           			
           			if (clickedPosition == itemCount - 1) {
           				softNavButtonHandler.disableNext();
           			}
           			toggleOverlay(clickedPosition);
	            }
	        });
        }           
    };

    /**
     * overlayVisible belongs to this instance: a viewer opened again starts with its overlay
     * hidden, as its views are.
     */
    private synchronized void toggleOverlay(int position) {
       	// Only the tapped position's overlay changes here, while hideOverlay hides all of them.
       	View overlayView = overlayList.get(position);
       	
       	int visibility;
       	if (overlayVisible) {
       		overlayVisible = false;
       		visibility = LinearLayout.GONE;
       	} else {
       		overlayVisible = true;
       		visibility = LinearLayout.VISIBLE;
       	}
       	overlayView.setVisibility(visibility);
       	softNavButtonBar.setVisibility(visibility);
       	topBar.setVisibility(visibility);
       	
       	// The title is refreshed whether the overlay was shown or hidden.
       	updateTopBarTitle(position);
    }
    
    
    public void hideOverlay() {
		overlayVisible = false;
		softNavButtonBar.setVisibility(LinearLayout.GONE);
		topBar.setVisibility(LinearLayout.GONE);

		for (View v : overlayList) {
			v.setVisibility(LinearLayout.GONE);
		}
    }
    
    public void updateTopBarTitle(int position) {
    	// For position 2 of 7 results this gives "3", the txtOf string, then "7".
    	String topBarTitle = Integer.toString(position + 1) + " " + getResources().getString(R.string.txtOf) + " " + noOfResults;
		topBarHandler.setText(topBarTitle);
    }
    
    /**
     * Shows only the overlay at position and leaves overlayVisible and the bars unchanged, so the
     * visible overlay follows the selection in goNext and goPrev.
     */
    public void enableInfoOverlay(int position) {
       	for (View view : overlayList) {
       		view.setVisibility(LinearLayout.GONE);
       	}
		overlayList.get(position).setVisibility(LinearLayout.VISIBLE);
    }
    
    private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        	
        	// isLoaded is set only when a worker finishes, so an item selected again while still
        	// queued is added once more.
        	ImageContainer imageContainer = imageContainerList.get(position);
        	if (!imageContainer.isLoaded) {
        		imageLoaderQueue.add(imageContainerList.get(position));
        	}
        }

        public void onNothingSelected(AdapterView<?> adapterView) { /* do nothing */ }
    };        
    
    
	/**
	 * Runs on a worker thread. GC is requested before each download, and the result, null
	 * included, is kept in bitmapRefList so onDestroy can recycle it; null entries are skipped
	 * there.
	 */
	private Bitmap getBitmap(String url) {
		System.gc();
		ImageLoader imageLoader = new ImageLoader();
		Bitmap bitmap = imageLoader.getImage(url);
		bitmapRefList.add(bitmap);
		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to restore the selection.
		outState.putInt("position", gallery.getSelectedItemPosition());
	}

	/**
	 * Relies on the next button being disabled at the last item. With 5 items and item 3 selected
	 * (5 - 2), the move lands on item 4, the last, so next is disabled.
	 */
	public void goNext() {
		int selectedPosition = gallery.getSelectedItemPosition();
		int noOfItems = imageAdapter.getCount();
		softNavButtonHandler.enableBoth();

		if (selectedPosition == noOfItems - 2) {
			softNavButtonHandler.disableNext();
		}

		gallery.setSelection(selectedPosition + 1, true);
		enableInfoOverlay(selectedPosition + 1);
		updateTopBarTitle(selectedPosition + 1);
	}

	/**
	 * Mirror of goNext: moving from item 1 to item 0 disables prev.
	 */
	public void goPrev() {
		int selectedPosition = gallery.getSelectedItemPosition();
		softNavButtonHandler.enableBoth();

		if (selectedPosition == 1) {
			softNavButtonHandler.disablePrev();
		}

		gallery.setSelection(selectedPosition - 1, true);
		enableInfoOverlay(selectedPosition - 1);
		updateTopBarTitle(selectedPosition - 1);
	}

	 /**
	  * Builds the overlay for one result. Orientation comes from the screen size at call time:
	  * landscape puts details and buttons side by side, portrait stacks them, so
	  * onConfigurationChanged must rebuild every overlay.
	  */
	 private View getOverlayView(ResultMap resultMap) 
	 {
		LinearLayout overlayView = new LinearLayout(appContext);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		if (screenWidth > screenHeight) {
			overlayView.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			overlayView.setOrientation(LinearLayout.VERTICAL);
		}

		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LP.addRule(RelativeLayout.ABOVE, softNavButtonBar.getId());
		overlayView.setLayoutParams(LP);
		overlayView.setPadding(OVERLAYSIDEPADDING, OVERLAYTOPPADDING, OVERLAYSIDEPADDING, OVERLAYTOPPADDING);
		overlayView.setBackgroundColor(Color.parseColor(OVERLAYBG));
		
		LinearLayout contentView = new LinearLayout(appContext);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams contentViewLP;
		if (screenWidth > screenHeight) {
			// Width 0 with weight 1 lets the details take all width the buttons leave in
			// landscape.
			contentViewLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			contentViewLP.weight = 1;
		} else {
			contentViewLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		contentViewLP.gravity = Gravity.BOTTOM;
		contentView.setLayoutParams(contentViewLP);

		LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		iResultMapItem resultMapItem;
		// Each key is a result item, and its type and level decide whether and how it appears.
		Iterator<iResultMapItem> itr = resultMap.getMap().keySet().iterator();
		while (itr.hasNext()) {
			resultMapItem = itr.next();
			int type = resultMapItem.getType().getType();
			int level = resultMapItem.getType().getLevel();
			View viewAsTitle;
			
			// skip hidden items, items above the shown level and images
			if (level == -1
					|| level > LEVEL
					|| type == ResultItemType.IMAGE) {
				continue;
			}
			// level 3 strings are shown as a title
			if (level == 3 && type == ResultItemType.STRING) {
				// The cast requires every level 3 string item to be a ResultMapStringItem.
				viewAsTitle = ((ResultMapStringItem)resultMapItem).getViewAsTitle(appContext);
			} else {
				// Other shown items use their light view, and a null view is skipped below.
				viewAsTitle = resultMapItem.getLightView(this);
			}
			if (viewAsTitle != null) {
				viewAsTitle.setLayoutParams(itemLP);
				contentView.addView(viewAsTitle);
			}
		}
		overlayView.addView(contentView);

		LinearLayout btnLayout = new LinearLayout(appContext);

		LinearLayout.LayoutParams btnLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 0 keeps the buttons at their own width, next to the weighted details.
		btnLayoutLP.weight = 0;
		btnLayoutLP.setMargins(0, BUTTONTOPMARGIN, 0, 0);

		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.BOTTOM);
		btnLayout.setPadding(0, 0, 0, 0);
		btnLayout.setLayoutParams(btnLayoutLP);
		
		Button btnSrc = generateButton(getResources().getString(R.string.btnTxtSource),onButtonSourceClickListener);
		btnLayout.addView(btnSrc);
		
		Button btnForward = generateButton(getResources().getString(R.string.btnTxtForward),onButtonForwardClickListener);
		btnLayout.addView(btnForward);
		
		overlayView.addView(btnLayout);

		return overlayView;
	}
	 
	 /**
	  * Creates a styled button with a right margin that spaces it from the next one.
	  */
	 private Button generateButton(String text, View.OnClickListener onClickListener) {
		
		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLP.setMargins(0, 0, BUTTONRIGHTMARGIN, 0);
		
		Button button = new Button(appContext);
		button.setText(text);
		button.setBackgroundResource(R.drawable.button);
		button.setTextColor(appContext.getResources().getColor(R.color.btnTxtColor));
		button.setLayoutParams(buttonLP);
		button.setOnClickListener(onClickListener);
		
		return button;
	 }
	 
	 /**
	  * Sends the current result's "url" by email intent. Subject and body come from the default
	  * shared preferences, with the resource strings as defaults, and the url follows a blank
	  * line: body "See this" and url u become "See this\n\nu". A toast is shown when no app takes
	  * message/rfc822.
	  */
	 private View.OnClickListener onButtonForwardClickListener = new View.OnClickListener() {
		 public void onClick(View v) {
	    	  
	    	  final int position = gallery.getSelectedItemPosition();
	    	  // resultMapList shares indexes with the gallery, and each result must have a "url"
	    	  // item.
	    	  final iResultMapItem resultMapItem = resultMapList.get(position).getItem("url");
	    	  final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
	    	  
	    	  final String url = resultMapItem.getContent();	    	  
	    	  final String subject = preferences.getString("forward_email_subject", DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT);
	    	  String body = preferences.getString("forward_email_body", DEFAULT_PREF_CUSTOM_EMAIL_BODY);
	    	  
	    	  body = body + "\n\n" + url;
	    	  
	    	  final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	  emailIntent.setType("message/rfc822");
	    	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    	  emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	    	  
	    	  try {
	    	      startActivity(emailIntent);
	    	  } catch (ActivityNotFoundException e) {
	    		  runOnUiThread(new Runnable()
	    	        {
	    	            @Override
	    	            public void run()
	    	            {	    	            	
	    	    	    	final String msg = appContext.getResources().getString(R.string.msgNoEmailApp);
	    	    	    	final int duration = Toast.LENGTH_SHORT;
	    	    	    	final Toast toast = Toast.makeText(appContext, msg, duration);
	    	    	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	    	    	toast.show(); 
	    	            }
	    	        });
	    	  }
	      }  
	 };
	 
	 /**
	  * Opens the current result's "url" with ACTION_VIEW; a null or empty url shows a toast
	  * instead.
	  */
	 private View.OnClickListener onButtonSourceClickListener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  
	    	  final int position = gallery.getSelectedItemPosition();
	    	  final iResultMapItem resultMapItem = resultMapList.get(position).getItem("url");
	    	  
	    	  final String url = resultMapItem.getContent();
	    	  
	    	  if (url != null && !url.equals("")) {
		    	  final Uri uri = Uri.parse(url);
		    	  final Intent intent = new Intent(Intent.ACTION_VIEW);
		    	  intent.setData(uri);
		    	  startActivity(intent);
	    	  } else {
	    		  runOnUiThread(new Runnable()
	    	        {
	    	            @Override
	    	            public void run()
	    	            {
	    	    	    	final String msg = appContext.getResources().getString(R.string.msgNoSourceImage);
	    	    	    	final int duration = Toast.LENGTH_SHORT;
	    	    	    	final Toast toast = Toast.makeText(appContext, msg, duration);
	    	    	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	    	    	toast.show();    	
	    	            }
	    	        });
	    	  }
	      }  
	 };
	

	/**
	 * Its items list only supplies the count, while getView reads imageContainerList, which has
	 * the same order. The count grows on the background thread, and notifyDataSetChanged runs once
	 * on the UI thread after every container is added.
	 */
	private class ImageAdapter extends BaseAdapter {

		private ArrayList<ImageContainer> items = new ArrayList<ImageContainer>();
		
		public ImageAdapter(WeakReference<Context> _context) {

		}
		
		@Override
		public int getCount() {
	        return items.size();
		}

		@Override
	    public Object getItem(int position) {
	        // Returns the position itself, boxed.
	        return position;
	    }

		@Override
	    public long getItemId(int position) {
	        return position;
	    }
		
		public void add(ImageContainer imageContainer) {
			items.add(imageContainer);
		}
		
		
		/**
		 * convertView is ignored: each position returns its container's own layout, showing the
		 * cached bitmap on a hit and the spinner on a miss.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageContainer imageContainer = imageContainerList.get(position);
			Bitmap bitmap = imageCache.get(position);
			
			if (bitmap == null) {
				imageContainer.showLoader();
			} else {
				ImageView imageView = imageContainer.getImageView(); 
				imageView.setImageBitmap(bitmap);
				imageContainer.showImage();
			}
			
			ViewGroup targetLayout = imageContainer.getTargetLayout();
			setItemLayout((RelativeLayout)targetLayout);
			
			return targetLayout;
	    }		
	}
	
	/**
	 * Makes a gallery cell fill the gallery with its content centred on opaque black.
	 */
	private void setItemLayout(RelativeLayout layout) {
		layout.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setVerticalGravity(Gravity.CENTER);
		layout.setHorizontalGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.parseColor("#FF000000"));
	}
    
    @Override
    public boolean onSearchRequested() {
    	// Returning false keeps the search UI from opening.
    	return false;
    }
  
	/**
	 * Each result must have "image" and "thumb" items. This runs on the background thread, where
	 * the views are created.
	 */
	private ImageContainer getImageContainer(ResultMap resultMap) {		
		iResultMapItem urlItem = resultMap.getItem("image");
		String url = urlItem.getContent();
		
		iResultMapItem thumbItem = resultMap.getItem("thumb");
		String thumbUrl = thumbItem.getContent();
		
		RelativeLayout layout = new RelativeLayout(appContext);
		ProgressBar progressBar = new ProgressBar(this);
		
		ImageContainer imageContainer = new ImageContainer(new WeakReference<ViewGroup>(layout),url,thumbUrl,new WeakReference<ProgressBar>(progressBar));
		return imageContainer;
	}

	/**
	 * One per result: a layout holding a spinner and an image view. Its methods post view changes
	 * through runOnUiThread because workers and the background thread call them. Workers set
	 * isLoaded and cleanCache clears it.
	 */
	private class ImageContainer {
		
		private String url,thumbUrl;
		private WeakReference<Context> context;
		private ViewGroup targetLayout;
		private ImageView imageView;
		private ProgressBar progressBar;
		public boolean isLoaded;
		
		private ImageContainer(WeakReference<ViewGroup> _targetLayout, String _url, String _thumbUrl, WeakReference<ProgressBar>_progressBar) {
			// The weak references are unwrapped at once, so the container holds the layout and
			// progress bar strongly.
			targetLayout = _targetLayout.get();
			url = _url;
			thumbUrl = _thumbUrl;
			progressBar = _progressBar.get();
			context = new WeakReference<Context>(ImageViewerActivity.this);
			imageView = new ImageView(context.get());
			
			// The spinner is added before the image view, and showLoader and showImage switch
			// which one is visible.
			runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	progressBar.setIndeterminate(true);
       		 		targetLayout.addView(progressBar);
       		 		targetLayout.addView(imageView);
	            }
	        });
		}
		
		public ViewGroup getTargetLayout() {
			return targetLayout;
		}
		
		public void showLoader() {			
       		 runOnUiThread(new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	progressBar.setVisibility(ProgressBar.VISIBLE);		        		
		          		imageView.setVisibility(ImageView.GONE);
		            }
		        });
		}
		
		public void showImage() {
     		runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	progressBar.setVisibility(ProgressBar.GONE);
	       			imageView.setVisibility(ImageView.VISIBLE);
	            }
	        });
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getThumbUrl() {
			return thumbUrl;
		}
		
		public ImageView getImageView() {
			return this.imageView;
		}
		
		/**
		 * Replaces the image view with a new one showing the default icon, so no view still shows
		 * the evicted bitmap. cleanCache posts its recycle after this from the same thread, so the
		 * UI thread runs this first; getImageView returns the new view afterwards.
		 */
		public void resetImageView() {
	      	runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	targetLayout.removeView(imageView);
					imageView = new ImageView(context.get());
		        	imageView.setImageResource(R.drawable.default_search_result_icon);
		        	targetLayout.addView(imageView);
		        	showLoader();
	            }
	        });            
		}
	}

	// drops the cached bitmaps farthest from the selected position until the cache fits
	private void cleanCache() {
		try {
			// Iterating a synchronized map's key set needs this lock, and several workers call
			// cleanCache at once.
			synchronized (imageCache) {
				while(imageCache.size() > MAXCACHESIZE) {
					int position = gallery.getSelectedItemPosition();
					int maxDistance = 0;
					int farthest = 0;
					// With keys 0 to 5 and item 2 selected, the distances are 2,1,0,1,2,3, so key
					// 5 goes. Because the comparison is strict, of equally far keys the first in
					// insertion order is evicted.
					for (int key : imageCache.keySet()) {
						if (key < position) {
							if (position - key > maxDistance) {
								maxDistance = position - key;
								farthest = key;
							}
						} else {
							if (key - position > maxDistance) {
								maxDistance = key - position;
								farthest = key;
							}
						}
					}
				
					ImageContainer imageContainer = imageContainerList.get(farthest);
					imageContainer.resetImageView();
					imageContainer.isLoaded = false;
					final Bitmap bitmap = imageCache.get(farthest);
					// recycled on the UI thread after resetImageView has taken it off the screen
					runOnUiThread(new Runnable() {
						public void run() {
							bitmap.recycle();
						}
					});
					imageCache.remove(farthest);
					System.gc();
				}
			}
		} catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The bars become opaque while the activity is paused.
		softNavButtonBar.getBackground().setAlpha(0xFF);
		topBar.getBackground().setAlpha(0xFF);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the bars are translucent again while the viewer shows
		softNavButtonBar.getBackground().setAlpha(BARALPHA);
		topBar.getBackground().setAlpha(BARALPHA);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets overlayVisible and hides the bars before the old overlays are dropped.
		hideOverlay();
		
		for (View v : overlayList) {
			rootView.removeView(v);
		}
		
		overlayList.clear();
		
		// New overlays pick their orientation from the new screen size.
		for (int i=0;i<resultMapList.size();i++) {
			ResultMap resultMap = resultMapList.get(i);
			overlayList.add(getOverlayView(resultMap));
		}
		
		// Already on the UI thread here, so runOnUiThread runs this at once; the new overlays are
		// added hidden.
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {	
            	for (View v : overlayList) {
            		v.setVisibility(LinearLayout.GONE);
            		rootView.addView(v);
            	}
            }
        });

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		gallery.cleanUp();
		gallery = null;
		imageAdapter = null;
		imageContainerList.clear();
		// The workers end: one waiting for work stops at once, one loading stops after that load.
		for (ImageLoaderWorker worker : threadList) {
			worker.interrupt();
		}
		// The list is locked while iterating because workers may still add to it.
		synchronized (bitmapRefList) {
			for (Bitmap b : bitmapRefList) {
				if (b != null) {
					b.recycle();
				}
			}
			bitmapRefList.clear();
		}
		System.gc();
	}

	/**
	 * Order matters: the queue exists before the workers take from it, and the containers exist
	 * before the gallery is attached. Overlays are added in a later post so they sit above the
	 * gallery and bars in the RelativeLayout.
	 */
	private class BackgroundLoaderRunnable implements Runnable {
		public void run() {
			imageLoaderQueue = new LinkedBlockingQueue<ImageContainer>();
			
			// Each worker blocks on take() and loops until onDestroy interrupts it.
			for (int i=0; i<MAXTHREADS; i++) {
				ImageLoaderWorker ilw = new ImageLoaderWorker();
				threadList.add(ilw);
				ilw.start();
			}
			
			for (int i=0;i<resultMapList.size();i++) {
				final ResultMap resultMap = resultMapList.get(i);
				
				final ImageContainer imageContainer = getImageContainer(resultMap);

				imageContainerList.add(imageContainer);
				
				runOnUiThread(new Runnable()
		        {
		            @Override
		            public void run()
		            {	
		        		imageContainer.showLoader();
		            }
		        });

				imageAdapter.add(imageContainer);
			
				// Overlay views are built here, off the UI thread, and attached only in the post
				// below.
				overlayList.add(getOverlayView(resultMap));
			}
			
			runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	rootView.removeView(imageLoadingLayout);			
					rootView.addView(gallery);
					
					rootView.addView(topBar);
					rootView.addView(softNavButtonBar);

					gallery.setOnItemClickListener(onItemClickListener);
                	imageAdapter.notifyDataSetChanged();
									
					// Selecting the start position is what queues its image through
					// onItemSelectedListener.
					gallery.setSelection(currentPosition, true);
					
	            }
	        });
			
			runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {	
	            	for (View v : overlayList) {
	            		v.setVisibility(LinearLayout.GONE);
	            		rootView.addView(v);
	            	}
	            }
	        });
		}
	}
	
	/**
	 * Loops on the shared queue: loads the full image, or falls back to the thumbnail and then the
	 * bundled icon, caches the result by position, trims the cache and posts the display.
	 */
	private class ImageLoaderWorker extends Thread {
		private Bitmap bitmap;

		public void run() {
			while (true) {
				try {
					
					final ImageContainer imageContainer = imageLoaderQueue.take();
										
					bitmap = getBitmap(imageContainer.getUrl());

					// Containers are distinct objects in result order, so this gives the gallery
					// position used as the cache key.
					int position = imageContainerList.indexOf(imageContainer);

					if (bitmap != null) {
						imageContainer.isLoaded = true;
						
						// The new bitmap is put before trimming, so it counts toward the limit and
						// is itself evicted if it is the farthest.
						imageCache.put(position, bitmap);
						
						cleanCache();

						final Bitmap loadedBitmap = bitmap;
						
						runOnUiThread(new Runnable()
				        {
				            @Override
				            public void run()
				            {
					        	ImageView imageView = imageContainer.getImageView();
					        	
					        	RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					        	imageView.setLayoutParams(LP);
					        	// CENTER_INSIDE keeps the aspect ratio and scales only down to fit
					        	// the screen.
					        	imageView.setScaleType(ScaleType.CENTER_INSIDE);
					          	imageView.setBackgroundColor(Color.parseColor("#000000"));
					        	
					        	imageView.setImageBitmap(loadedBitmap);
					        	imageContainer.showImage();
					        	
				            }
				        });
					} else {
						
						// A missing full image falls back to the thumbnail, then to the bundled
						// default icon.
						Bitmap loadedThumbBitmap = getBitmap(imageContainer.getThumbUrl());
						
						Bitmap thumbBitmap;
						if (loadedThumbBitmap != null) {
							thumbBitmap = loadedThumbBitmap;
						} else {
							thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_search_result_icon);
						}
						
						final Bitmap bitmap = thumbBitmap;
						
						runOnUiThread(new Runnable()
				        {
				            @Override
				            public void run()
				            {
					        	ImageView imageView = imageContainer.getImageView();
					        	imageView.setImageBitmap(bitmap);
					        	imageContainer.showImage();
				            }
				        });
						
						
						imageCache.put(position, thumbBitmap);
						
						
						cleanCache();

						// Marking the container loaded keeps selection from queueing the fallback
						// again.
						imageContainer.isLoaded = true;
					}
					
					// Here bitmap is the field set from the full image; after the fallback path it
					// is still null.
					if (bitmap != null) {
						bitmapRefList.add(bitmap);
					}
				
				} catch (InterruptedException e) {
					// The interrupt from onDestroy ends the loop while it waits in take().
					return;
				}
			}
		}
	}
}
