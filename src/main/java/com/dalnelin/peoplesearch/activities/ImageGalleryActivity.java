/*
 * Shows one source's results as a grid of thumbnail cells, each cell opening ImageViewerActivity
 * at that result's position. onCreate builds an ImageContainer per result, with a RelativeLayout
 * holding a spinner and an empty ImageView. It puts each container on imageLoaderQueue and maps
 * its layout to its ResultMap in resultViewMap. initGrid arranges those layouts into TableRows
 * sized to the screen width, and rebuilds them on configuration change. A loader thread then
 * starts MAXTHREADS workers that drain the shared queue. Each worker fetches a bitmap from the
 * cache or the network and posts the image, or a default icon, to the UI thread.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnelin.peoplesearch.DecimalFormatter;
import com.dalnelin.peoplesearch.ImageLoader;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.datastructures.Result;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The ImageGalleryActivity displays a gallery of thumbnail images
 * 
 */	
public class ImageGalleryActivity		extends SearchBarActivity {
	private static final String TAG = "ImageGalleryActivity";
	/**
	 * Number of ImageLoaderWorker threads that drain imageLoaderQueue together.
	 */
	private static final int MAXTHREADS = 3;
	
	/**
	 * Key passed to WowApp.getSource and handed on to ImageViewerActivity.
	 */
	private String index;
	private Result result;
	private ArrayList<ResultMap> resultMapList;

	
	private TableLayout imageGrid;

	private LinearLayout galleryLayout;
	private String moreResultsUrl;

	
	// Threading
	private LinkedBlockingQueue<ImageContainer> imageLoaderQueue = new LinkedBlockingQueue<ImageContainer>();

	// Pointers from Views to ResultMaps
	private LinkedHashMap<View, ResultMap> resultViewMap;
	
	private TopBarHandler topBarHandler;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		// Activies extending SearchBarActivity must run this before super.onCreate()
		setContentView(R.layout.screen_imagegallery);
		super.onCreate(savedInstanceState);
		
    	softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));
		
		
		// The launching intent must carry an index extra naming the source whose result is shown.
		Bundle extras = getIntent().getExtras(); 
		index = extras.getString("index");
		result = WowApp.getSource(index).getResult();
		resultMapList = result.getResultList();
		
		String topBarTitle = result.getFullName();
    	// Needs result and resultMapList, so it runs after they are set.
    	initSubStatusLabel();
    	topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), topBarTitle);
		

		// LinkedHashMap keeps insertion order, so initGrid lays out the cells in result-list
		// order.
		resultViewMap = new LinkedHashMap<View, ResultMap>();
		for (final ResultMap resultMap : resultMapList) {
        	ImageContainer imageContainer = getImageContainer(resultMap);

        	// Every item is queued before the loader thread starts, so a worker that finds the
        	// queue empty can stop.
        	imageLoaderQueue.add(imageContainer);
        	resultViewMap.put(imageContainer.getTargetLayout(), resultMap);
		}
        
    	// Runs after resultViewMap is filled, because the grid is built from its keys.
    	initGrid();
    	
    	galleryLayout = (LinearLayout) findViewById(R.id.galleryLayout);

    	
    	
    	// Now for the footer
    	moreResultsUrl = result.getMoreResultsUrl();
    	// A null or empty URL means no footer row is added.
    	if (moreResultsUrl == null || moreResultsUrl.equals("")) {
    		// Skipp getting footer layout
    	} else {
    		View moreResultsLayout = getLayoutInflater().inflate(R.layout.more_results_gallery, null);  
    		TextView txtMoreResults = (TextView) moreResultsLayout.findViewById(R.id.txtMoreResults);
    		txtMoreResults.setText(getResources().getString(R.string.txtMoreResults)+" "+WowApp.getSource(index).getName());
    		
    		galleryLayout.addView(moreResultsLayout);
    		moreResultsLayout.setOnClickListener(onMoreResultsClickListener);
    	}
    	
    	// The loader thread only starts the workers and then ends.
    	BackgroundLoaderRunnable bgLoader = new BackgroundLoaderRunnable();
    	new Thread(bgLoader).start();


	}
	
    
    private void initGrid() {
    	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int availableWidth = screenWidth;
    	// Wider than tall (landscape) loses 65 dip to side margins, while portrait uses the full
    	// width.
    	if (screenWidth > screenHeight) {
    		// Substract left and right margins
    		availableWidth = screenWidth - WowApp.getPixelsFromDip(65);
    	}
    	
    	
    	
    	int galleryImageSize = WowApp.getPixelsFromDip(WowApp.GALLERYIMAGESIZE);
    	int galleryPadding = WowApp.getPixelsFromDip(WowApp.GALLERYPADDING);
    	
		int columnWidth = galleryImageSize + galleryPadding;
		
		// Integer division drops the remainder: availableWidth 480 px and columnWidth 100 px give
		// 4 columns, with 80 px unused.
		int noOfColumns = availableWidth / columnWidth;

		TableRow.LayoutParams LP = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		LP.column = 1;

		
		imageGrid = (TableLayout) findViewById(R.id.imageGrid);
		
		// Each cell is detached from its old row first, because a view that still has a parent
		// cannot be added to a new row. This matters when the grid is rebuilt after a
		// configuration change.
		for (int i=0; i<imageGrid.getChildCount(); i++) {
			View row = imageGrid.getChildAt(i);
			if (row instanceof TableRow) {
				TableRow gridRow = (TableRow) row;
				gridRow.removeAllViews();
			}
		}
		imageGrid.removeAllViews();
		
		
		
		// Half padding on the grid edges plus half padding on each cell side gives a full padding
		// between neighbours and at the edges.
		imageGrid.setPadding(galleryPadding/2, galleryPadding/2, galleryPadding/2, 0);
		
		int columnCounter = 0;
		TableRow row = null;
		
		for (View v : resultViewMap.keySet()) {
			// columnCounter cycles from 1 to noOfColumns. With 3 columns and 7 images it goes
			// 1,2,3,1,2,3,1, giving three rows. With 0 columns every image starts its own row.
			if (columnCounter < noOfColumns) {
				columnCounter++;
			} else {
				columnCounter = 1;
			}
			
			// Start a new row at the first column
			if (columnCounter == 1) {
				row = new TableRow(this);
				TableRow.LayoutParams rLP = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(rLP);
				row.setPadding(0, 0, 0, 0);
				imageGrid.addView(row);
			}
			// One LayoutParams object is shared by every cell and filler, and the same values are
			// set on each pass.
			LP.height = columnWidth;
			LP.width = columnWidth;
			LP.leftMargin = 0;
			LP.rightMargin = 0;
			
			v.setLayoutParams(LP);
			v.setPadding(galleryPadding/2, galleryPadding, galleryPadding/2, galleryPadding);

			((RelativeLayout) v).setHorizontalGravity(Gravity.CENTER);
			((RelativeLayout) v).setVerticalGravity(Gravity.CENTER);

			
			// Only image cells get this listener, so every click maps to a key of resultViewMap.
			v.setOnClickListener(onClickListener);
			
			
			v.setFocusable(true);
			
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_background_switch));
			
			row.addView(v);
		}
		
		// if last row is still missing items, fill with empty views (with no items there is no row)
		for (int i=columnCounter; row != null && i<noOfColumns; i++) {
			View fillerView = new View(this);
			fillerView.setLayoutParams(LP);
			row.addView(fillerView);
			
		}		

		
	}
	
	
	
	
	private void initSubStatusLabel() {
		TextView subStatusLabel = (TextView) findViewById(R.id.subStatusbar);
		
		long noOfResults = result.getNumberOfResults();
		// The total is cast to int only to choose the plural form of the results word.
		String txtResults = getResources().getQuantityString(R.plurals.txtResults, (int) noOfResults);
		String txtOn = getResources().getString(R.string.txtOn);
		String txtOf = getResources().getString(R.string.txtOf);
		
		
		// The shown count is the number of loaded result maps, which can be smaller than the
		// reported total.
		int displayedResults = resultMapList.size();
		
		
		// Reads as: shown count, the of word, the formatted total, the results word, the on word,
		// then the source name.
		subStatusLabel.setText(""+displayedResults+" "+txtOf+" "+DecimalFormatter.format(noOfResults)+" "+txtResults+" "+txtOn+" "+WowApp.getSource(index).getName());
	}
    
    

    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Rebuilds the cells for the new width and orientation. The super call reapplies the
	    // chosen locale.
	    initGrid();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// No soft button is selected on this screen
		WowApp.setSelectedBtnId(-1);
		softButtonHandler.updateButtons();
	}
    
    
    private class BackgroundLoaderRunnable implements Runnable {
		public void run() {
        	// Start ImageLoaderWorkers
        	for (int i=0; i<MAXTHREADS;i++) {
        		ImageLoaderWorker ilw = new ImageLoaderWorker();
        		ilw.start();
        	}
		}
	}
    
    

    
    // Pointers to the imageView it should be displayed in
 	private ImageContainer getImageContainer(ResultMap r) {
 		// The thumb item's content is the image URL. A null URL later leads to the default icon.
 		iResultMapItem urlItem = r.getItem("thumb");
 		String url = urlItem.getContent();
 		
 		RelativeLayout layout = new RelativeLayout(getApplicationContext());
 		
 		ProgressBar progressBar = new ProgressBar(this);
 		
 		ImageContainer imageContainer = new ImageContainer(new WeakReference<ViewGroup>(layout), url, new WeakReference<ProgressBar>(progressBar));
 		return imageContainer;
 	}
 
    
    private class ImageContainer {
    	private ViewGroup targetLayout;
    	private ImageView imageView;
    	private ProgressBar progressBar;
    	private String url;
    	// We need a context to initiate the ImageView
    	private WeakReference<Context> context;
    	
    	/**
    	 * Runs from onCreate on the UI thread, so the runOnUiThread block runs at once. The cell
    	 * therefore holds its spinner and image view before initGrid places it.
    	 */
    	private ImageContainer(WeakReference<ViewGroup> _targetLayout, String _url, WeakReference<ProgressBar> _progressBar) {
    		targetLayout = _targetLayout.get();
    		url = _url;
    		progressBar = _progressBar.get();
    		
    		context = new WeakReference<Context>(ImageGalleryActivity.this);
    		
    		imageView = new ImageView(context.get());
    		
    		// Update UI
            runOnUiThread(new Runnable() {
                public void run() {
                	progressBar.setIndeterminate(true);
                	targetLayout.addView(progressBar);
            		targetLayout.addView(imageView);
            		
                }
            });
    		
    	}
    	
    	public ViewGroup getTargetLayout() {
    		return targetLayout;
    	}
    	
    	/**
    	 * Hides the spinner and shows the image view. Both calls are posted to the UI thread, so
    	 * they run after any picture update posted earlier.
    	 */
    	public void showImage() {
    		// Update UI
            runOnUiThread(new Runnable() {
                public void run() {
                	progressBar.setVisibility(View.GONE);
                	imageView.setVisibility(View.VISIBLE);
                }
            });
    	}
    	
    	public String getUrl() {
    		return url;
    	}
    	
    	public ImageView getImageView() {
    		return imageView;
    	}
    
    	
    }
    
    
    private class ImageLoaderWorker extends Thread {
    	public void run() {
    		boolean hasItems = true;
    		while (hasItems) {
    			// Pop the first item from the queue
    			final ImageContainer imageContainer = imageLoaderQueue.poll();
    			if (imageContainer == null) {
    				// Nothing left to do
    				hasItems = false;
    			} else {
    				try {
    					String url = imageContainer.getUrl();
    					Bitmap bitmap;
    					if (url != null) {
    						// A cache hit skips the network fetch; a miss creates a new
    						// ImageLoader for this one URL.
    						Bitmap cachedBitmap = WowApp.getInstance().getFromCache(url);
    						// Check cache
    						if (cachedBitmap == null) {
    							// If not cached, fetch the image
        						ImageLoader imageLoader = new ImageLoader();
        						bitmap = imageLoader.getImage(url);
    						} else {
    							// Use the cached Bitmap
    							bitmap = cachedBitmap;
    						}
    					} else{
    						bitmap = null;
    					}

    					if (bitmap != null) {
    						// We could load the image from web or from cache
    						WowApp.getInstance().addToCache(url, bitmap);

    						// A final copy is needed because the anonymous Runnable can capture
    						// only final locals, and bitmap is assigned in several branches.
    						final Bitmap bitmapForUi = bitmap;
	
    		        		// Update UI
    		                runOnUiThread(new Runnable() {
    		                	
    		                    public void run() {
    		                		// FILL_PARENT lets the image take the whole cell, and
    		                		// CENTER_INSIDE scales it down without cropping.
    		                		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    		                		ImageView imageView = imageContainer.getImageView();
    		                		imageView.setLayoutParams(LP);
    		                		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		                		
    		                		// Do the final UI-Update
    		                        imageContainer.getImageView().setImageBitmap(bitmapForUi);
    		                        imageContainer.showImage();
    		                    }
    		                });
    		        		
    		        		
    					} else {
    						// imageLoader returned null, show default icon
    		        		
    		                showDefaultIcon(imageContainer);
    					}

    				} catch (Exception e) {
    					// A failure on one image is logged and its cell shows the default icon; the
    					// worker goes on to the next item.
    					e.printStackTrace();
    					// Catches failures from the cache, the loader or the URL, so one bad image
    					// never stops the worker.
    					showDefaultIcon(imageContainer);
    				}
    			}

    		}
    	}
    	
    }
    
    // Views are only touched on the UI thread, so the workers post this
    private void showDefaultIcon(final ImageContainer imageContainer) {
        runOnUiThread(new Runnable() {
            public void run() {
                imageContainer.getImageView().setImageResource(R.drawable.default_search_result_icon);
            }
        });
        // Posted after the icon runnable, so on the UI thread the icon is set before the view is
        // shown.
        imageContainer.showImage();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The clicked view is the cell layout, which is the key put in the map in onCreate.
            ResultMap resultMap = resultViewMap.get(v);
            
	        Intent intent = new Intent(ImageGalleryActivity.this, ImageViewerActivity.class);
	        intent.putExtra("index", index);
	        // position indexes the source's result list, which ImageViewerActivity reads together
	        // with the same index.
	        intent.putExtra("position", resultMapList.indexOf(resultMap));
	        
	        startActivity(intent);
	        
        }
    };
    
    private View.OnClickListener onMoreResultsClickListener = new View.OnClickListener() {
    	public void onClick (View v) {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	// Remove formatting; the field keeps the URL as given, so a second tap opens the same address
        	Uri url = Uri.parse(Html.fromHtml(moreResultsUrl).toString());
    		intent.setData(url);
    		startActivity(intent);
		}
	};
	
}
