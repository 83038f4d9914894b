package com.example.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads typefaces from app assets by path and keeps them in a static Hashtable, so repeat calls
 * reuse the stored instance. A failed load returns null and caches nothing, so a later call tries
 * again.
 */
public class FontCache {
	
	private static Hashtable<String,Typeface> fontCache = new Hashtable<String,Typeface>();
	
	private static final String TF_NAME_FZ  = "fonts/FZLTHK.ttf";
	
	public static Typeface get(String name,Context context) {
		
		Typeface tf = fontCache.get(name);
        if(tf == null) 
        {
            try {
            	tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        
        return tf;
    }
	
	public static Typeface getFZ(Context context) {
		
		Typeface tf = fontCache.get(TF_NAME_FZ);
        if(tf == null) 
        {
            try {
            	tf = Typeface.createFromAsset(context.getAssets(), TF_NAME_FZ);
            }
            catch (Exception | OutOfMemoryError e) {
                return null;
            }
            fontCache.put(TF_NAME_FZ, tf);
        }
        
        return tf;
    }
}
