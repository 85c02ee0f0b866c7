/*
 * Frame animation that can be built from an animation-list resource, from a map of image resource
 * ids to frame durations, or from another AnimationDrawable, and that can fire a Runnable when it
 * reaches its last frame. run advances the frames, and here it also counts them in mCurFrameHack.
 * On the last frame it schedules the finish callback after that frame's duration and stops.
 * unscheduleSelf resets the count. Bitmaps decoded by the map constructor are kept in bitmapList
 * so destroy can recycle them.
 */
package com.tordator.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Display;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CustomAnimationDrawable extends AnimationDrawable{
	
    private int mCurFrameHack = -1; // first call to run() increments this to 0
    private Runnable mCallback = null;
    private ArrayList<Drawable> bitmapList = null;
    
    public CustomAnimationDrawable(Context ctx, int id) {
		super();  
		// A throwaway ImageView inflates the resource as its background, and its frames and
		// durations are then copied, so id must point to an animation-list drawable or the cast
		// fails.
		ImageView temp = new ImageView(ctx);
		temp.setBackgroundResource(id);
		AnimationDrawable ad = (AnimationDrawable)temp.getBackground();
		for (int i = 0; i < ad.getNumberOfFrames(); i++) {
			addFrame(ad.getFrame(i), ad.getDuration(i));
		}

	}
    
    public CustomAnimationDrawable(Context ctx, LinkedHashMap<Integer, Integer> bitmaps) {
    	super();
    	Resources res = ctx.getResources();
    	// ctx must be an Activity, since the screen size is read from its window manager.
    	Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
    	int width = display.getWidth();
    	int height = display.getHeight();
    	bitmapList = new ArrayList<Drawable>();
    	for (int bmp : bitmaps.keySet()) {
    		int imageId = bmp;
    		BitmapFactory.Options options = new BitmapFactory.Options();
    	    options.inJustDecodeBounds = true;
    	    BitmapFactory.decodeResource(res, imageId, options);
    	    // Picks the side whose size differs more from the screen's; e.g. a 2000x1000 image on
    	    // an 800x1200 screen differs by 1200 in height and 200 in width, so height decides.
    	    Boolean scaleByHeight = Math.abs(options.outHeight - height) >= Math.abs(options.outWidth - width);
        	// The sample size is the largest power of two not above the integer ratio of image to
        	// screen side: 2000/800 is 2, log2 is 1, giving 2, and a ratio of 3 also gives 2. When
        	// the image is smaller the ratio is 0 and the result is 0, which BitmapFactory treats
        	// as 1.
        	options.inSampleSize = (int)Math.pow(2.0, Math.floor((Math.log((scaleByHeight ? (options.outHeight/height) : (options.outWidth/width)))/Math.log(2.0))));
    	    options.inJustDecodeBounds = false;
    	    options.inTempStorage = new byte[16 * 1024];
    	    Bitmap scaledBitmap = BitmapFactory.decodeResource(res, imageId, options);
        	Drawable ad = new BitmapDrawable(scaledBitmap);
        	bitmapList.add(ad);    		
    	}
    	
    	int i = 0;
    	// Walks the keys again in the same insertion order, so index i lines up with the bitmap
    	// decoded for that key; the map value is the frame duration in milliseconds.
    	for (int bmp : bitmaps.keySet()) {
    		addFrame(bitmapList.get(i), bitmaps.get(bmp));
    		i++;
    	}
	}
    
    public CustomAnimationDrawable(AnimationDrawable animDrawable) {
        for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
        	addFrame(animDrawable.getFrame(i), animDrawable.getDuration(i));
        }
    }

    @Override
    public void run() {
        super.run(); // do normal behavior
        
        // Track the current frame ourselves so the end of the animation can be detected
        mCurFrameHack++;
        
        // On the last frame with a callback set, the callback is posted to run once that frame's
        // duration has passed, the animation stops and the count goes back to -1 for the next
        // start.
        if (mCurFrameHack == getNumberOfFrames() - 1 && mCallback != null) 
        {
	    	scheduleSelf(mCallback, SystemClock.uptimeMillis() + getDuration(mCurFrameHack)); // kick off a callback you would like to get fired when the animation completes
	    	stop(); // kill the animation. scheduleDrawable keeps the last frame.
	        mCurFrameHack = -1;
        }
    }
    
    @Override
    public void unscheduleSelf(Runnable what) {
        super.unscheduleSelf(what);
        // Resetting here lets a later start count from the first frame again.
        mCurFrameHack = -1;
    }

    public void setOnFinishCallback(Runnable callback) {
    	mCallback = callback;
    }
    
    public Runnable getOnFinishCallback() {
    	return mCallback;
    }
    
    /**
     * Only the bitmaps from the map constructor are recycled; frames from the other constructors
     * are left alone, and errors while recycling are ignored.
     */
    public void destroy() {
    	if (bitmapList != null) {
    		for (Drawable dr : bitmapList) {
    			try {
    				Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
    				if (!bitmap.isRecycled()) {
	    				bitmap.recycle();
    				}
    			} catch (Exception ex) {
    				
    			}
    		}
    	}
    }
    
    @Override
    public void stop() {
    	super.stop();
    }
}
