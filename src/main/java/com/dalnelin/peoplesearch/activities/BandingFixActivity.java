package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.dalnelin.peoplesearch.R;

/**
 * An BandingFixActivity extends {@link Activity} by using a 32-bit window format
 * to avoid colour banding.
 * 
 */	
public class BandingFixActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // 8 bits per channel means gradients do not band as they can in a 16-bit window.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.getApplicationContext().setTheme(R.style.Theme_NoBackground);
    }
}
