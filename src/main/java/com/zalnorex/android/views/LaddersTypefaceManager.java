/*
 * Loads fonts from the app's assets on demand and caches them, keyed by the int constants declared
 * here. obtainTypeface checks the static cache first and, on a miss, calls createTypeface, which
 * maps the constant to its asset file and builds the Typeface; the result is stored so later
 * requests for that constant reuse the same instance.
 */
package com.zalnorex.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class LaddersTypefaceManager {

	/**
	 * Only the initial capacity of the cache; eleven constants are defined, and the array grows if
	 * more entries are added.
	 */
	private static final int NB_TYPEFACE = 20;
	
	public static final int DROID_SANS = 0;
	public static final int DROID_SANS_BOLD = 1;
	
	public static final int GANDHI_SANS_REGULAR = 2;
	public static final int GANDHI_SANS_BOLD = 3;
	
	public static final int HELVETICA_REGULAR= 4;
	
	public static final int GOTHAM_MEDIUM= 5;

	public static final int ROBOTO_CONDENSED= 6;

	public static final int ROBOTO_MEDIUM= 7;

	public static final int ROBOTO_LIGHT= 8;
	public static final int ROBOTO_BOLD= 9;
	public static final int ROBOTO_REGULAR= 10;
	/**
	 * Not final, so code elsewhere can reassign which constant counts as the default.
	 */
	public static int DEFAULT = DROID_SANS;
		
	/**
	 * Cache of the typefaces already created, keyed by typeface value.
	 */
	private static final SparseArray<Typeface> mTypefaces;
	
	static {
		mTypefaces = new SparseArray<Typeface>(NB_TYPEFACE);
	}

	
	public static Typeface obtainTypeface(Context context, int value) throws IllegalArgumentException {
		Typeface typeface = mTypefaces.get(value);

		if (typeface == null) {
			typeface = createTypeface(context, value);
			// The context is used only on a cache miss, so each font file is read once per
			// constant while the class stays loaded.
			mTypefaces.put(value, typeface);
		}
		return typeface;
	}
	
	private static Typeface createTypeface(Context context, int value) throws IllegalArgumentException {
		Typeface typeface;
		
		switch (value) {
		case DROID_SANS:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
			break;
			
		case DROID_SANS_BOLD:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf");
			break;

		case GANDHI_SANS_REGULAR:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GandhiSans-Regular.otf");
			break;
			
		case GANDHI_SANS_BOLD:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GandhiSans-Bold.otf");
			break;
		
		case HELVETICA_REGULAR:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Neue-Regular.otf");
			break;
			
		case GOTHAM_MEDIUM:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.otf");
			break;

		case ROBOTO_CONDENSED:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
			break;
		case ROBOTO_MEDIUM:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
			break;
		case ROBOTO_LIGHT:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			break;
		case ROBOTO_BOLD:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
			break;
		case ROBOTO_REGULAR:
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			break;
		// Unknown values throw before anything is cached, so a bad value fails again on every call
		// rather than storing null.
		default:
			throw new IllegalArgumentException("Unknown `typeface` attribute value " + value);
		}
		return typeface;
	}
}
