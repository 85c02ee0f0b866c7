/*
 * Replaces the typeface of every TextView in a view tree with a Roboto font loaded from assets.
 * setRobotoFont walks the tree, and for each TextView the current typeface's bold and italic flags
 * plus the view's tag text choose a font type key. fontMap turns that key into an asset path, and
 * typefaceCache keeps one Typeface per key, so each asset is loaded only once while the class
 * stays loaded. The tag values are compared with string resources from R.
 */
package com.tordator.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class RobotoFontUtils {
	
	public interface FontTypes{
		public final String NORMAL = "Normal";
		public final String BOLD = "Bold";
		public final String ITALIC = "Italic";
		public final String BOLD_ITALIC = "BoldItalic";
		public final String LIGHT = "Light";
		public final String LIGHT_ITALIC = "LightItalic";
		public final String CONDENSED = "CondensedNormal";
		public final String CONDENSED_BOLD = "CondensedBold";
		public final String CONDENSED_ITALIC = "CondensedItalic";
		public final String CONDENSED_BOLD_ITALIC = "CondensedBoldItalic";
		public final String BLACK = "Black";
		public final String BLACK_ITALIC = "BlackItalic";
		public final String MEDIUM = "Medium";
		public final String MEDIUM_ITALIC = "MediumItalic";
		public final String THIN = "Thin";
		public final String THIN_ITALIC = "ThinItalic";
	}

	/**
	 * Every FontTypes constant is mapped to one asset path under fonts/.
	 */
	private static Map<String,String> fontMap = new HashMap<String,String>();
	static{
		fontMap.put(FontTypes.NORMAL, "fonts/Roboto-Regular.ttf");
		fontMap.put(FontTypes.BOLD, "fonts/Roboto-Bold.ttf");
		fontMap.put(FontTypes.ITALIC, "fonts/Roboto-Italic.ttf");
		fontMap.put(FontTypes.BOLD_ITALIC, "fonts/Roboto-BoldItalic.ttf");
		fontMap.put(FontTypes.LIGHT, "fonts/Roboto-Light.ttf");
		fontMap.put(FontTypes.LIGHT_ITALIC, "fonts/Roboto-LightItalic.ttf");
		fontMap.put(FontTypes.CONDENSED, "fonts/Roboto-Condensed.ttf");
		fontMap.put(FontTypes.CONDENSED_BOLD, "fonts/Roboto-BoldCondensed.ttf");
		fontMap.put(FontTypes.CONDENSED_ITALIC, "fonts/Roboto-CondensedItalic.ttf");
		fontMap.put(FontTypes.CONDENSED_BOLD_ITALIC, "fonts/Roboto-BoldCondensedItalic.ttf");
		fontMap.put(FontTypes.BLACK, "fonts/Roboto-Black.ttf");
		fontMap.put(FontTypes.BLACK_ITALIC, "fonts/Roboto-BlackItalic.ttf");
		fontMap.put(FontTypes.MEDIUM, "fonts/Roboto-Medium.ttf");
		fontMap.put(FontTypes.MEDIUM_ITALIC, "fonts/Roboto-MediumItalic.ttf");
		fontMap.put(FontTypes.THIN, "fonts/Roboto-Thin.ttf");
		fontMap.put(FontTypes.THIN_ITALIC, "fonts/Roboto-ThinItalic.ttf");
	}
	/**
	 * Static and filled lazily, so a Typeface once created is shared by all later calls for the
	 * same key.
	 */
	private static Map<String,Typeface> typefaceCache = new HashMap<String,Typeface>();
	
	private static Typeface getRobotoTypeface(Context context, String fontType){
		String fontPath = fontMap.get(fontType);
		if(!typefaceCache.containsKey(fontType)){
			typefaceCache.put(fontType, Typeface.createFromAsset(context.getAssets(), fontPath)); 	
		}
		return typefaceCache.get(fontType);
	}
	
	/**
	 * The style flags pick the set of choices and the tag narrows it: bold only pairs with
	 * condensed, while plain and italic also accept light, black, medium and thin. A null
	 * typeface, or a plain one whose tag matches none of the strings, gets NORMAL; unmatched
	 * italic, bold and bold-italic fall back to ITALIC, BOLD and BOLD_ITALIC. E.g. a bold,
	 * non-italic TextView tagged with the condensed string gets CONDENSED_BOLD, loaded from
	 * fonts/Roboto-BoldCondensed.ttf.
	 */
	private static Typeface getRobotoTypeface(Context context, Typeface tf, String tagText){
		String robotoFontType = FontTypes.NORMAL;
		if(tf != null){
			if(tf.isBold()&&tf.isItalic()){
				if(tagText.equals(context.getString(R.string.roboto_utils_condensed))){
					robotoFontType = FontTypes.CONDENSED_BOLD_ITALIC;
				}else{
					robotoFontType = FontTypes.BOLD_ITALIC;
				}
			}else if(tf.isBold()){
				if(tagText.equals(context.getString(R.string.roboto_utils_condensed))){
					robotoFontType = FontTypes.CONDENSED_BOLD;
				}else{
					robotoFontType = FontTypes.BOLD;
				}
			}else if(tf.isItalic()){
				if(tagText.equals(context.getString(R.string.roboto_utils_light))){
					robotoFontType = FontTypes.LIGHT_ITALIC;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_condensed))){
					robotoFontType = FontTypes.CONDENSED_ITALIC;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_black))){
					robotoFontType = FontTypes.BLACK_ITALIC;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_medium))){
					robotoFontType = FontTypes.MEDIUM_ITALIC;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_thin))){
					robotoFontType = FontTypes.THIN_ITALIC;
				}else{
					robotoFontType = FontTypes.ITALIC;
				}
			}else{
				if(tagText.equals(context.getString(R.string.roboto_utils_light))){
					robotoFontType = FontTypes.LIGHT;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_condensed))){
					robotoFontType = FontTypes.CONDENSED;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_black))){
					robotoFontType = FontTypes.BLACK;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_medium))){
					robotoFontType = FontTypes.MEDIUM;
				}else if(tagText.equals(context.getString(R.string.roboto_utils_thin))){
					robotoFontType = FontTypes.THIN;
				}				
			}
		}
		return getRobotoTypeface(context, robotoFontType);
	}
	
	public static void setRobotoFont (Context context, View view){
		// A ViewGroup is handled only through its children and the method returns, so nested
		// groups are covered by recursion.
		if ( view instanceof ViewGroup ){
			for(int i=0; i < ((ViewGroup)view).getChildCount(); i++ ){
				setRobotoFont(context, ((ViewGroup)view).getChildAt(i));
				
			}
			
			return;
		}
		
		// Subclasses of TextView, such as Button or EditText, also match and get the font.
		if ( view instanceof TextView ){
			TextView tv = (TextView)view;
			Typeface tf = tv.getTypeface();
			// With no tag the text stays empty, matches no resource string and the style flags
			// alone decide.
			String tagText = "";
			Object tag = tv.getTag();
			if(tag != null)
				tagText = tag.toString();
			tv.setTypeface(getRobotoTypeface(context, tf, tagText));
		}
	}
}
