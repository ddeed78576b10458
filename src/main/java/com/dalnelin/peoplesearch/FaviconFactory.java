/*
 * Downloads one sprite image holding all source favicons and keeps it in app-private storage. It
 * then cuts an 18x18 bitmap per source from the sprite and assigns the bitmaps to the sources in
 * WowApp. setIconMap must be called before loadFaviconImage or buildIconBitmaps, since the map
 * gives each source's vertical offset into the sprite. The Last-Modified header, stored in shared
 * preferences, decides whether the sprite is downloaded again or the cached file is reused.
 */
package com.dalnelin.peoplesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.dalnelin.peoplesearch.datastructures.Source;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateUtils;

public class FaviconFactory {

	private String url = "http://api.service.example/favicons?lang=%s&country=%s&api_key=%s&api_sig=%s&signature=%s";
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WowApp.getInstance().getApplicationContext());
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private HashMap<String,Bitmap> iconBitmaps = new HashMap<String,Bitmap>();
	private Context context;
	private HashMap<String, Integer> iconMap;
	private Bitmap faviconImage;
	/**
	 * Returned by getFavicon for any id that has no cut icon.
	 */
	Bitmap defaultIcon;
	private static final int iconWidth = 18;
	private static final int iconHeight = 18;
	private static final String FAVICONPATH = "favicons.png";
	private static final String TAG = "FaviconFactory";
	private static final boolean DEBUG = false;

	public FaviconFactory()
	{
		context = WowApp.getInstance().getBaseContext();
	}

	public Bitmap getFavicon(String _sourceIndex)
	{
		Bitmap result = iconBitmaps.get(_sourceIndex);

		if (result != null)
		{
			return result;
		}
		else
		{
			return defaultIcon;
		}
	}

	public void loadFaviconImage()
	{
		InputStream inputStream = null;
		try
		{
			HttpClient httpClient = WowApp.getInstance().getHttpClient();
			HttpGet get = new HttpGet();
			get.setURI(new URI(URLBuilder.buildGetURL(url)));
			HttpResponse response = httpClient.execute(get);
			SharedPreferences.Editor prefEd = preferences.edit();

			String lastModifiedString = "";

			Header lastModifiedHeader = response.getFirstHeader("Last-Modified");

			Date lastModifiedDate = null;
			Date localLastModifiedDate = null;
			if (lastModifiedHeader != null)
			{
				lastModifiedString = lastModifiedHeader.getValue();
				lastModifiedDate = DateUtils.parseDate(lastModifiedString);
			}
			String localLastModifiedString = preferences.getString("iconlastmodified", "");
			if (!localLastModifiedString.equals(""))
			{
				localLastModifiedDate = DateUtils.parseDate(localLastModifiedString);
			}

			// Only download the sprite again when the server copy is newer than the stored one
			if (lastModifiedDate == null || localLastModifiedDate == null || localLastModifiedDate.before(lastModifiedDate))
			{
				inputStream = response.getEntity().getContent();
				// MODE_PRIVATE replaces any earlier favicons.png, so the cache always holds the
				// latest download.
				FileOutputStream outputStream = context.openFileOutput(FAVICONPATH, Context.MODE_PRIVATE);
				int read = 0;
				byte [] buffer = new byte[IO_BUFFER_SIZE];
				while ((read = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, read);
				}
				outputStream.close();
				faviconImage = getLocalIcon();
				// Without a Last-Modified header an empty string is stored, so the next run finds
				// no local date and downloads again.
				prefEd.putString("iconlastmodified", lastModifiedString);
				prefEd.commit();

			}
			else
			{
				faviconImage = getLocalIcon();
			}
			buildIconBitmaps();
			associateIcons();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null) try{ inputStream.close(); }catch(IOException exception){}
		}
	}

	public void buildIconBitmaps()
	{
		int index;
		Bitmap icon;
		for (String key : iconMap.keySet())
		{
			index = iconMap.get(key);
			try{
				// Icons are stacked vertically at x 0. For example, an index of 36 cuts rows 36 to
				// 53, the third icon. A null sprite or an offset past its bottom throws, and the
				// default drawable is used.
				icon = Bitmap.createBitmap(faviconImage, 0, index, iconWidth, iconHeight);
			}catch(Exception e)
			{
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
			}
			if(icon == null)
			{
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);	
			}
			iconBitmaps.put(key, icon);
		}
	}

	private Bitmap getLocalIcon()
	{
		Bitmap icon = null;
		try
		{
			// A missing file raises an IOException and yields null. buildIconBitmaps then gives
			// every source the default drawable.
			InputStream is = context.openFileInput(FAVICONPATH);
			icon = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return icon;
	}

	public void setIconMap(HashMap<String, Integer> _iconMap)
	{
		iconMap = _iconMap;
	}

	public void associateIcons()
	{
		ArrayList<Source> sourceList = WowApp.getSourceList();
		for (Source s : sourceList)
		{
			s.setIcon(getFavicon(s.getId()));
		}
	}

	/**
	 * Recuts and reassigns icons from the sprite already in memory, with no network request, for
	 * example after setIconMap or a new source list.
	 */
	public void reassociateIcons()
	{
		buildIconBitmaps();
		associateIcons();
	}
	
	private String buildURL(String _url)
	{
		KeyRing keyRing = new KeyRing();
		String api_key = keyRing.getApiKey();
		String signature = keyRing.getUniqueSig();
		String api_signature = keyRing.getApiSig();
		// Fills the five placeholders in order: language, country, API key, API signature, unique
		// signature.
		return String.format(_url, WowApp.getLanguage(), WowApp.getCountry(), api_key, api_signature, signature);
	}
}
