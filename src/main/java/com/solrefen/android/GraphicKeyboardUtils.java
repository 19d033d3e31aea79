/*
 * Static helpers for the keyboard: screen and orientation queries, cached keyboard heights and
 * density, bitmap loading scaled to a target size, checks on package and version names, and a few
 * view and color utilities. init must run first, because it is the only writer of the tablet flag,
 * the touch slop and the two text sizes, which read as false or zero before then. Keyboard heights
 * are read lazily from AppPreferences and can be overridden with setKeyboardHeight. Both bitmap
 * loaders read the image bounds, pick a power-of-two sample size, decode, and retry up to four
 * times before reporting a failure to FlurryTracker.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.Orientation;
import com.android.inputmethod.latin.LatinIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GraphicKeyboardUtils {
	private static final String TAG = GraphicKeyboardUtils.class.getSimpleName();
	/**
	 * Zero means not yet read; getDensity stores the first context's value and returns it for
	 * every later context.
	 */
	private static float density = 0f;
	/**
	 * Zero in either field makes getKeyboardHeight reload both from AppPreferences.
	 */
	private static int landscapeHeight, portraitHeight;
    private static boolean tabletFlag;

    private static float touchSlop;
    private static float mediumTextSize, largeTextSize;

    private GraphicKeyboardUtils() {
    }

    public static void init(Context ctx, String packageName) {
        // True only for these three exact names, matched against the name passed in rather than
        // the context's own package.
        tabletFlag = packageName.equals("com.solrefen.android.tablet.p") ||
                packageName.equals("com.solrefen.android.tablet.ex") ||
                packageName.equals("com.solrefen.android.tablet");

        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        // The 18 and 22 fallbacks are used when the style lookup throws.
        mediumTextSize = getTextSizeAttr(ctx, android.R.style.TextAppearance_Medium, 18);
        largeTextSize = getTextSizeAttr(ctx, android.R.style.TextAppearance_Large, 22);

        // getKeyboardHeight runs first, so landscapeHeight is already loaded from preferences when
        // it is tested; the flag is true if the current-orientation height or the landscape height
        // is negative.
        LatinIME.m(getKeyboardHeight(ctx) < 0 || landscapeHeight < 0);
    }

    public static int getKeyboardHeight(Context context) {
        // Both heights reload whenever either one is zero, so a stored zero causes a preferences
        // read on every call.
        if (portraitHeight == 0 || landscapeHeight == 0) {
            portraitHeight = AppPreferences.getKeyHeight(context, Orientation.PORTRAIT);
            landscapeHeight = AppPreferences.getKeyHeight(context, Orientation.LANDSCAPE);
        }
        // Chooses by the Configuration orientation, not by display pixel sizes as
        // getOrientationEnum does.
        return isLandscape(context) ?
                landscapeHeight :
                portraitHeight;
    }

    public static Orientation getOrientationEnum(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A square display, with equal sides, counts as LANDSCAPE.
        return metrics.heightPixels > metrics.widthPixels ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

	public static boolean isLandscape(Context context) {
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

	public static float getDensity(Context context) {
		if (density == 0f){
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}
	
	/**
	 * Returns null if the file is missing or unreadable, or if no attempt returned; each attempt
	 * opens the file twice, once for bounds and once for pixels.
	 */
	public static Bitmap loadBitmapFromFile(Context context, File file, ImageSize size) {
		if (file.exists() && file.canRead()) {
			int sizePixels = -1;
			int bmWidth = 0, bmHeight = 0;
			// Up to four attempts; an OutOfMemoryError runs System.gc before the next try, and
			// other exceptions are logged and retried too.
			for (int i=0; i<4; i++) {
				try {
				
					BitmapFactory.Options opts = new BitmapFactory.Options();
			        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			        opts.inJustDecodeBounds = true;
			        opts.inDither         = false;
			        opts.inPurgeable      = true;
			        opts.inInputShareable = true;
			        opts.inTempStorage    = new byte[32 * 1024];
		        
			        FileInputStream boundsStream = new FileInputStream(file);
			        try {
			            BitmapFactory.decodeStream(boundsStream, null, opts);
			        } finally {
			            boundsStream.close();
			        }
		
			        if (size == ImageSize.SMALL){
			            sizePixels = 50;
			        }
			        else{
			            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			            // The BIG target is the smaller of the screen's short side and four
			            // keyboard heights; on 1080x1920 with height 300 that is min(1080, 1200) =
			            // 1080.
			            int smallerSize = Math.min(metrics.heightPixels, metrics.widthPixels);
			            int bigSize = GraphicKeyboardUtils.getKeyboardHeight(context) * 4;
			            sizePixels = Math.min(smallerSize, bigSize);
			        }
			        
			        bmHeight = opts.outHeight;
			        bmWidth = opts.outWidth;
			        
			        // Halve the sample size until the image fits the target size.
			        int scale = 1;
			        // Doubles the scale while both halved sides stay at or above the target; a
			        // 4000x3000 image with target 1080 stops at scale 2, since 1000 < 1080.
			        while(true) {
			            if(bmWidth/2 < sizePixels || bmHeight/2 <sizePixels){
			                break;
			            }
			            bmWidth/=2;
			            bmHeight/=2;
			            scale*=2;
			        }
			
			        BitmapFactory.Options o2 = new BitmapFactory.Options();
			        o2.inSampleSize=scale;
			        // A new stream is opened because the bounds pass consumed the first one.
			        FileInputStream decodeStream = new FileInputStream(file);
			        try {
			            return BitmapFactory.decodeStream(decodeStream, null, o2);
			        } finally {
			            decodeStream.close();
			        }
				}
				catch (FileNotFoundException e) {
					FlurryTracker.getInstance().logImageLoadError(context, "File not found: " + file, e, GraphicKeyboardUtils.class.getName());
		        } catch (OutOfMemoryError e1) {
		        	Log.e(TAG, "failed to load image", e1);
		        	// Frees memory before the next attempt.
		        	System.gc();
		        } catch (Exception e) {
		        	Log.e(TAG, "failed to load image", e);
		        	FlurryTracker.getInstance().logImageLoadError(context, "GraphicKeyboardUtils failed to load image " + file + " File size: "+String.valueOf(file.length())+" Image size: "+bmWidth+"x"+bmHeight, e, GraphicKeyboardUtils.class.getName());
		        }
			}
			
			// Reached only when no attempt returned; logs the last dimensions read.
			FlurryTracker.getInstance().logErrorEvent(context, "ImageLoadingError_memory", "GraphicKeyboardUtils failed to load image " + file + " File size: "+String.valueOf(file.length())+" Image size: "+bmWidth+"x"+bmHeight, 
        			new Exception("Image loading failed"), "LicenseChecker");
			
		}
		
		return null;
	}

	/**
	 * Uses the same sizing rules as loadBitmapFromFile but reads through the content resolver;
	 * returns null when the URI cannot be opened.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri, ImageSize size) {
		
		InputStream inputStream = openUriStream(context, uri);
		if(inputStream!=null) {
			int bmWidth = 0, bmHeight = 0;
			int imageFileLen = -1;
			try {
				// Used only in log messages; stays -1 if available() throws.
				imageFileLen = inputStream.available();
			} catch (IOException e1) {
			}
			for (int i=0; i<4; i++) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inDither         = false;
					opts.inPurgeable      = true;
					opts.inInputShareable = true;
					opts.inTempStorage    = new byte[32 * 1024];
					BitmapFactory.decodeStream(inputStream, null, opts);
					int sizePixels = -1;
					if (size== ImageSize.SMALL){
		    			sizePixels = 50;
		    		}
		    		else{
		        
		    			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		    			int smallerSize = Math.min(metrics.heightPixels, metrics.widthPixels);
		    			int bigSize = GraphicKeyboardUtils.getKeyboardHeight(context) * 4;
		    			sizePixels = Math.min(smallerSize, bigSize);
		    		}
		        
		            bmHeight = opts.outHeight;
		            bmWidth = opts.outWidth;
	
		            // Halve the sample size until the image fits the target size.
		            int scale = 1;
		            while(true) {
		                if(bmWidth/2 < sizePixels || bmHeight/2 <sizePixels){
		                    break;
		                }
		                bmWidth/=2;
		                bmHeight/=2;
		                scale*=2;
		            }
	
		            BitmapFactory.Options o2 = new BitmapFactory.Options();
		            o2.inSampleSize=scale;
		            // The bounds pass consumed this stream, so it is closed and the URI is opened
		            // again for the sampled decode.
		            inputStream.close();
		            InputStream scaledStream = openUriStream(context, uri);
		            Bitmap bm = BitmapFactory.decodeStream(scaledStream, null, o2);
		            scaledStream.close();
		            return bm;
				} 
				catch (OutOfMemoryError e) {
		        	Log.e(TAG, "OutOfMemoryError loading image", e);
		        } catch (Exception e) {
		        	Log.e(TAG, "Exception loading image", e);
		        	FlurryTracker.getInstance().logImageLoadError(context, "GraphicKeyboardUtils failed to load image"  + 
		        					" File size: "+String.valueOf(imageFileLen)+" Image size: "+bmWidth+
		        					"x"+bmHeight, e, GraphicKeyboardUtils.class.getName());
		        } 
			}
			
			FlurryTracker.getInstance().logErrorEvent(context, "ImageLoadingError_memory", "GraphicKeyboardUtils failed to load image" + 
    			" File size: "+String.valueOf(imageFileLen)+" Image size: "+bmWidth+"x"+bmHeight, 
    			new Exception("Image loading failed"), "LicenseChecker");
			
		}
		
		return null;
	}

    /**
     * Returns null when the resolver throws FileNotFoundException.
     */
    private static InputStream openUriStream(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

	/**
	 * False until init has run.
	 */
	public static boolean isTablet(){
        return tabletFlag;
	}
	
	public static int dpToPx(Context context, int dp){
		// Truncates toward zero: 3 dp at density 1.5 gives 4.5, which becomes 4.
		return (int)(dp * getDensity(context));
	}

	/**
	 * Removes the view from a ViewGroup parent so it can be attached elsewhere; returns the same
	 * view, and null passes through.
	 */
	public static View detachFromParent(View vi) {
		if (vi != null) {
			ViewParent parent = vi.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(vi);
			}
		}
		return vi;
	}

    /**
     * Any key other than LANDSCAPE sets the portrait height; setting zero makes the next
     * getKeyboardHeight reload both heights.
     */
    public static void setKeyboardHeight(Orientation key, int value) {
        if (key == Orientation.LANDSCAPE) {
            landscapeHeight = value;
        } else {
            portraitHeight = value;
        }
    }

    public static boolean isCgeBuild(Context context) {
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Compares case-insensitively, so "1.0CGE" matches; a missing package gives false.
			return pi.versionName.toLowerCase(Locale.ENGLISH).endsWith("cge");

		} catch (PackageManager.NameNotFoundException nnf) {
			return false;
		}
	}
	
	public static boolean isEsiBuild(Context context){
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Same check as isCgeBuild with the "esi" suffix.
			return pi.versionName.toLowerCase(Locale.ENGLISH).endsWith("esi");

		} catch (PackageManager.NameNotFoundException nnf) {
			return false;
		}
	}

    /**
     * The mic key follows speech availability until the user sets "show_mic" himself.
     */
    public static boolean shouldAutoDetectMic() {
        // Only the key's presence is checked, so any stored value, true or false, turns
        // auto-detection off.
        return !AppPreferences.getPreferences().contains("show_mic");
    }

    public static boolean isTabletPackage(Context context) {
        String packageName = context.getPackageName();
        // Uses the same three names as init, but takes them from the context.
        return packageName.equals("com.solrefen.android.tablet.p") ||
                packageName.equals("com.solrefen.android.tablet.ex") ||
                packageName.equals("com.solrefen.android.tablet");
    }

    /** Other editions of this family: a ".p" suffix marks a paid one (as in the version tag). */
    public static boolean isPaidVariant(Context context) {
        String packageName = context.getPackageName();
        // Any package under the prefix ending in ".p" matches, e.g.
        // "com.solrefen.android.tablet.p".
        return packageName.startsWith("com.solrefen.android.") && packageName.endsWith(".p");
    }

    /** The ".ex" and ".social" editions of this family are free. */
    public static boolean isFreeVariant(Context context) {
        String packageName = context.getPackageName();
        // ".p" names are excluded first; "com.solrefen.android.tablet.ex" matches, and so does any
        // name containing ".social".
        return packageName.startsWith("com.solrefen.android.") && !packageName.endsWith(".p")
                && (packageName.endsWith(".ex") || packageName.contains(".social"));
    }

    public static float getTouchSlop() {
        return touchSlop;
    }

    private static int getTextSizeAttr(Context ctx, int themeId, int def) {
        try {
            TypedArray ta = ctx.getTheme().obtainStyledAttributes(themeId, new int[] {
                    android.R.attr.textSize
            });
            // Any exception during the lookup yields def.
            return ta.getDimensionPixelSize(ta.getResourceId(0, 0), def);
        }catch (Exception e) {
            return def;
        }
    }

    /**
     * Zero before init.
     */
    public static float getMediumTextSize() {
        return mediumTextSize;
    }

    public static float getLargeTextSize() {
        return largeTextSize;
    }

    public static int withAlpha(int color) {
        // Caps alpha at 0x80 and keeps RGB: 0xFFFF0000 becomes 0x80FF0000, while an alpha of 0x40
        // is kept.
        return Color.argb(Math.min(0x80, Color.alpha(color)), Color.red(color), Color.green(color),
                Color.blue(color));
    }
    
    /**
     * Returns null for an empty path; shows a toast when the file is missing or loading fails;
     * otherwise returns a 50x30 unfiltered scale of the SMALL load.
     */
    public static Bitmap loadBackgroundImage(Context context, String bkgPath){
    	Bitmap background = null;
    	if(!TextUtils.isEmpty(bkgPath)){
	    	final File f = new File(bkgPath);
	    	if(f.exists() && f.canRead()){
	    		try{
	    			background = Bitmap.createScaledBitmap(
	    					loadBitmapFromFile(context, f, ImageSize.SMALL),
	    					50, 30, false);
	    		}
	    		catch(Exception e){
	    			Log.e("BackgroundImageLoading", "backgroundImagePreference failed to load image " + bkgPath + " File size: "+String.valueOf(f.length()), e);
	    			Toast.makeText(context, StringIds.imageLoadFailed, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else{
	            Toast.makeText(context, StringIds.imageLoadFailed, Toast.LENGTH_LONG).show();
	    	}
    	}    
    	return background;
    }
}
