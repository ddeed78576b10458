/*
 * Puts an image into a RelativeLayout, either from a drawable resource right away or by
 * downloading a URL on a background thread while a spinner is shown. The download path in run
 * checks the WowApp bitmap cache first. On a miss it fetches bytes through the app's HttpClient
 * and decodes them, downsampling after memory errors, and caches small results. It falls back to a
 * default icon when nothing decodes, then swaps the spinner for an ImageView on the UI thread.
 * cancel closes the stream of a download in progress.
 */
package com.dalnelin.peoplesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader implements Runnable {
    private static final String TAG = "ImageLoader";
    private static final int MAXSAMPLESIZE = 8;
    private static int IO_BUFFER_SIZE = 256;
    /**
     * Read once when the class loads, so WowApp.getInstance() must already be available the first
     * time ImageLoader is used.
     */
    private static Context appContext = WowApp.getInstance().getBaseContext();
    
    private static int IMAGETOPPADDING = 5;
    private static int IMAGEBOTTOMPADDING = 5;

	
	private Bitmap bitmap = null;
	
	private View view;
	private String url;
	private ProgressBar pb;
	/**
	 * Only bitmaps narrower and shorter than 200 px go into the shared cache.
	 */
	private int MAXCACHEABLE = 200;
	/**
	 * Kept per loader, so after an out-of-memory retry the larger sample size stays in effect for
	 * later decodes by the same instance.
	 */
	private int sampleSize = 1;
	private HttpURLConnection connection;
	
	private Context context;
	
	InputStream in = null;
	
	public ImageLoader() {}
	
	/**
	 * Decodes the resource on the calling thread, but adds the ImageView on the UI thread through
	 * the current activity.
	 */
	public ImageLoader(RelativeLayout _view, int resId, int imageSize) {
		view = _view;
		context = view.getContext();
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		view.setPadding(0, IMAGETOPPADDING, 0, IMAGEBOTTOMPADDING);
        WowApp.getActivity().runOnUiThread(new Runnable() {			
		    @Override
		    public void run() {
		    	ImageView imageView = new ImageView(context);
		        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		        imageView.setImageBitmap(bitmap);
		        
		        ((RelativeLayout)view).addView(imageView);
		    }
        });
	}
	
	/**
	 * The spinner is added as soon as the loader is built. A blank or whitespace-only URL starts
	 * no thread, and the spinner is only hidden, not removed.
	 */
	public ImageLoader(RelativeLayout _view, String mUrl, int imageSize) {

		view = _view;
		url = mUrl;
		
		context = view.getContext();
		
		pb = new ProgressBar(context);
		pb.setIndeterminate(true);
		((RelativeLayout)view).addView(pb);
	
		
		if(!url.trim().equals("")) {				
			Thread mThread = new Thread(this);
			mThread.start();
		} else {
			pb.setVisibility(View.GONE);
		}
	}
		
	public ImageLoader(RelativeLayout _view, String mUrl) {
		this(_view, mUrl, WowApp.getPixelsFromDip(WowApp.DEFAULTIMAGESIZE));
	}
	
	public ImageLoader(RelativeLayout v, int resId) {
		this(v, resId, WowApp.getPixelsFromDip(WowApp.DEFAULTIMAGESIZE));
	}
		
	@Override
	public void run() {		
		Bitmap cachedBitmap = WowApp.getInstance().getFromCache(url);
		if(cachedBitmap != null) {
			bitmap = cachedBitmap;
		} else {
			bitmap = getImage(url);
			if(bitmap != null && bitmap.getWidth() < MAXCACHEABLE && bitmap.getHeight() < MAXCACHEABLE) {
				WowApp.getInstance().addToCache(url, bitmap);
			}

		}
		// getImage returns null on any exception and for the "null" URL, because getDefaultBitmap
		// yields null; either way the default_search_result_icon drawable is shown.
		if(bitmap == null) {
			bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_search_result_icon);
		}
				
		WowApp.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView imageView = new ImageView(context);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				((RelativeLayout)view).removeView(pb);
				view.setPadding(0, IMAGETOPPADDING, 0, IMAGEBOTTOMPADDING);
				((RelativeLayout)view).addView(imageView);
			}
		});

	}
	
	public Bitmap getImage(String url) {
		Bitmap bitmap;
		try {
			// The literal text "null", in any case, is taken to mean there is no image, and no
			// request is made.
			if(url.equalsIgnoreCase("null")) {
				bitmap = getDefaultBitmap();
			} else {
				byte[] data = getImageByteArray(url);
				bitmap = getBitmapFromByteArray(data);
				if(bitmap == null) {
					bitmap = getDefaultBitmap();
				}
			}
			return bitmap;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Decodes into the bitmap field. On OutOfMemoryError the sample size doubles and the decode
	 * repeats: 1, 2, 4, 8, and the next step, 16, exceeds MAXSAMPLESIZE and returns null. Null
	 * data makes data.length throw, which the generic catch absorbs, so the method returns the
	 * field's current value.
	 */
	private Bitmap getBitmapFromByteArray(byte[] data) {
		BitmapFactory.Options options 	= new BitmapFactory.Options(); 
		options.inSampleSize 			= sampleSize;
		// A 16 KiB scratch buffer for the decoder.
		byte[] byteArrayForBitmap 		= new byte[16 * 1024]; 
		options.inTempStorage 			= byteArrayForBitmap;
		
        try {
        	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if(bitmap == null) {
            	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_search_result_icon);
    		}
        } catch(OutOfMemoryError e) { 
            // retry with a coarser sample size
            sampleSize *= 2; 
            if(sampleSize <= MAXSAMPLESIZE) { 
            	bitmap = getBitmapFromByteArray(data);
            	return bitmap;
            } else {
            	return null;
            }

        } catch(Exception e) {

        }
        
		return bitmap; 
	}
	
	/**
	 * Copies the whole response entity into memory and returns the bytes, or null if anything
	 * throws. The streams are closed again in finally, so they are released even after an early
	 * failure.
	 */
	private byte[] getImageByteArray(String url) {
		// the field, so that cancel() can close the stream of a download in progress
		in = null; 
		OutputStream out = null;
		BufferedOutputStream bos = null;
		byte[] mImageData = null;

		try {
			long timeBeforeFetch	= Calendar.getInstance().getTimeInMillis();
			HttpClient httpClient 	= WowApp.getInstance().getHttpClient();
			HttpGet request 		= new HttpGet();
			request.setURI(new URI(url));
			
			HttpResponse response 	= httpClient.execute(request);
			long timeAfterFetch 	= Calendar.getInstance().getTimeInMillis();
			in 						= response.getEntity().getContent();
			out 					= new ByteArrayOutputStream();
			bos 					= new BufferedOutputStream(out, WowApp.IO_BUFFER_SIZE);
			copy(in, bos);
			bos.flush();
			mImageData 				= ((ByteArrayOutputStream)out).toByteArray();
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			mImageData = null;
		}finally { 
            try {
            	if(in != null) {
            		in.close();
            	}
            	if(out != null) {
					out.close();
            	}
            	
            } catch(IOException e) {
            	e.printStackTrace();
            } catch (Exception e) {            	
            	e.printStackTrace();
            } 
        }
		return mImageData;
	}
	
	/**
	 * Copies in IO_BUFFER_SIZE chunks (256 bytes) until read returns -1, writing only the bytes
	 * actually read.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
	    byte[] b = new byte[IO_BUFFER_SIZE];
	    int read;
	    while ((read = in.read(b)) != -1) {
	        out.write(b, 0, read);
	    }
	}
	
	/**
	 * Yields null, so getImage returns null for these cases and run then shows the
	 * default_search_result_icon drawable.
	 */
	private  Bitmap getDefaultBitmap() {
		return null;
	}
	
	/**
	 * Closes the response stream held in in, if a download has set one, and disconnects connection
	 * when it is set; an IOException from close is only printed.
	 */
	public void cancel() {
		if(in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(connection != null) {
			connection.disconnect();
		}
	}
}
