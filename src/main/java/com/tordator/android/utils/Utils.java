/*
 * Static helpers shared across the app, with no state kept between calls. The deprecated file
 * group stores ints, booleans and pipe-separated int lists as text in private internal-storage
 * files. Each reader in that group returns null or an empty list instead of throwing. Other
 * helpers read assets and streams, convert between JSONArray and lists, and parse XML attributes.
 * They also build alert dialogs, run Callables through CallableAsyncTask, adjust overflow menus
 * and fonts, compute pagination windows, prepare bitmaps, measure great-circle distance and stamp
 * watermarks.
 */
package com.tordator.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class Utils {

	@Deprecated
	public static void writeIntToFile(Integer content, Context context, String filename) {
		if (content != null) {
			// Stored as decimal text, e.g. 42 becomes "42", which readIntFromFile parses back. A
			// null value writes nothing and leaves any old file as it was.
			writeFile(content + "", context, filename);
		}
	}

	@Deprecated
	public static void writeBoolToFile(Boolean content, Context context, String filename) {
		if (content != null) {
			writeFile(content.toString(), context, filename);
		}
	}

	@Deprecated
	public static void writeFile(String content, Context context, String filename) {
		// MODE_PRIVATE replaces any existing file. getBytes uses the platform default charset, and
		// any error is only printed.
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void writeFile(InputStream in, Context context, String filename) {
		// Both streams are closed, on success or failure.
		try (InputStream input = in; FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read reports the end of the stream.
			while ((len = input.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static InputStream getInputStreamFromFile(Context context, String filename) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fis;
	}

	@Deprecated
	public static String readFile(Context context, String filename) {
		// Stays null if the file is missing or unreadable, because the catch below is empty.
		String content = null;
		try (FileInputStream fis = context.openFileInput(filename)) {
			StringBuffer strContent = new StringBuffer("");

			int ch;
			// Each byte becomes one char, so the text matches what writeFile stored only when
			// every character was encoded as a single byte.
			while ((ch = fis.read()) != -1) {
				strContent.append((char) ch);
			}

			content = strContent.toString();
		} catch (Exception e) {

		}
		return content;
	}

	@Deprecated
	public static Integer readIntFromFile(Context context, String filename) {
		Integer content = null;

		try {
			// For a missing file, readFile returns null and parseInt then throws, so missing and
			// non-numeric content both yield null.
			content = Integer.parseInt(readFile(context, filename));
		} catch (Exception e) {

		}

		return content;
	}

	@Deprecated
	public static Boolean readBoolFromFile(Context context, String filename) {
		try {
			// Boolean.valueOf gives true only for "true" in any letter case, so any other stored
			// text reads as false. Only a missing file gives null.
			if (readFile(context, filename) != null) {
				return Boolean.valueOf(readFile(context, filename));
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Deprecated
	public static ArrayList<Integer> readIntListFromFile(Context context, String filename) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String content = readFile(context, filename);
		if (content != null) {
			// Splits on a literal pipe, e.g. "3|x|7" gives [3, 7]. Entries that fail to parse are
			// skipped, and an empty file gives an empty list.
			String[] values = content.split("\\|");

			for (String val : values) {
				try {
					list.add(Integer.parseInt(val));
				} catch (Exception e) {

				}
			}
			return list;
		} else {
			return list;
		}
	}

	@Deprecated
	public static void writeIntListToFile(Context context, String filename, ArrayList<Integer> list) {
		// E.g. [1, 2, 3] builds "1|2|3|", and the trailing pipe is cut to give "1|2|3". An empty
		// list writes an empty file.
		String content = "";
		for (Integer val : list) {
			content += val + "|";
		}
		if (content.length() > 0) {
			content = content.substring(0, content.length() - 1);
		}
		writeFile(content, context, filename);
	}

	public static String getContentFromAsset(Context context, String filename) {
		String json = null;

		try {
			InputStream is = context.getAssets().open(filename);

			// The buffer is sized from available() and filled by a single read call. It is then
			// decoded as ISO-8859-1, one char per byte. Any IOException makes the method return
			// null.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "ISO-8859-1");

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return json;
	}

	@Deprecated
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		return startsWith(str, prefix, true);
	}

	@Deprecated
	private static boolean startsWith(String str, String prefix, boolean ignoreCase) {
		// Two nulls count as a match; exactly one null never does.
		if (str == null || prefix == null) {
			return (str == null && prefix == null);
		}
		if (prefix.length() > str.length()) {
			return false;
		}
		return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	@Deprecated
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	@Deprecated
	public static String getStringFromStream(InputStream in) {
		return fetchStringFromStream(in);
	}

	private static String fetchStringFromStream(InputStream in) {
		// readLine drops line terminators, so lines are joined without separators, e.g. "a\nb"
		// gives "ab". A read error returns the text gathered so far.
		String body = "";
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = r.readLine()) != null) {
				body += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;

	}

	/**
	 * The read is wrapped in a Callable and handed, together with the handler, to
	 * doBackgroundCall. This method returns at once and delivers no result itself.
	 */
	public static void getStringFromStream(Handler handler, final InputStream in) {
		Callable<?> c = new Callable<String>() {

			@Override
			public String call() throws Exception {
				return fetchStringFromStream(in);
			}
		};
		doBackgroundCall(handler, c);
	}

	public static Map<String, String> getAttributes(XmlPullParser parser) throws Exception {
		int acount = parser.getAttributeCount();
		// XmlPullParser reports -1 when the current event is not a start tag, so the parser must
		// be positioned on one.
		if (acount == -1) throw new Exception("Required entity attributes missing");
		Map<String, String> attrs = new HashMap<String, String>(acount);
		for (int x = 0; x < acount; x++) {
			attrs.put(parser.getAttributeName(x), parser.getAttributeValue(x));
		}
		return attrs;
	}

	public static JSONArray fromIntegerArrayListToJSONArray(ArrayList<Integer> array) {
		JSONArray arr = new JSONArray();
		for (Integer elem : array) {
			arr.put(elem);
		}
		return arr;
	}

	public static ArrayList<Integer> fromJSONArrayToIntegerArrayList(JSONArray arr) {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				// Elements must already be Integer objects. Any other type raises
				// ClassCastException, which this catch does not handle.
				array.add((Integer) arr.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	public static JSONArray fromBooleanArrayListToJSONArray(ArrayList<Boolean> array) {
		JSONArray arr = new JSONArray();
		for (Boolean elem : array) {
			arr.put(elem);
		}
		return arr;
	}

	public static ArrayList<Boolean> fromJSONArrayToBooleanArrayList(JSONArray arr) {
		ArrayList<Boolean> array = new ArrayList<Boolean>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				// As in the Integer version, a non-Boolean element raises ClassCastException,
				// which is not caught.
				array.add((Boolean) arr.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	public static AlertDialog createNeutralAlert(Context context, final String message, final String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The dialog is not cancelable, so Back does not dismiss it; only the neutral button
		// closes it.
		builder.setMessage(message).setCancelable(false).setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		return alert;
	}

	public static void doBackgroundCall(Handler handler, Callable<?> c) {
		// Creates a new task on each call, because an AsyncTask instance can execute only once.
		new CallableAsyncTask(handler).execute(c);
	}

	public static void setSherlockOverflow(Context context) {
		// Fuerza el menu de overflow haciendo creer que no hay tecla de menu fisica
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {

				ViewConfiguration config = ViewConfiguration.get(context);

				// The private field is made writable through reflection and then cleared. Any
				// failure, such as the field not existing on a given platform version, is
				// swallowed by the empty catch.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
			}
		}
	}

	public static void initCommonViewParams(Activity activity) {
		// The decor view is the window's root, so the two-argument overload receives the whole
		// view hierarchy.
		ViewGroup godfatherView = (ViewGroup) activity.getWindow().getDecorView();
		Utils.initCommonViewParams(activity, godfatherView);
	}

	public static void initCommonViewParams(Activity activity, View v) {
		Utils.setSherlockOverflow(activity);
		RobotoFontUtils.setRobotoFont(activity, v);
	}

	/**
	 * Returns the page numbers to show in a pager. maxLinks is first clamped to totalPages.
	 */
	public static ArrayList<Integer> getPaginationLinks(int actualPage, int totalPages, int maxLinks) {
		if (maxLinks > totalPages) {
			maxLinks = totalPages;
		}
		ArrayList<Integer> links = new ArrayList<Integer>();
		int halfLinks;
		// halfLinks rounds up: 5 links give 3 and 4 links give 2. Any current page up to halfLinks
		// shows the window starting at page 1.
		if (maxLinks % 2 == 0) {
			halfLinks = maxLinks / 2;
		} else {
			halfLinks = (maxLinks / 2) + 1;
		}

		// E.g. page 2 of 20 with 5 links gives 1..5. A totalPages of 0 gives an empty list.
		if (totalPages <= maxLinks || actualPage <= halfLinks) {
			for (int i = 1; i <= maxLinks; i++) {
				links.add(i);
			}
		} else {
			// The window ends maxLinks/2 pages after the current one, clipped to the last page.
			int maxNum = actualPage + maxLinks / 2;

			if (maxNum > totalPages) {
				maxNum = totalPages;
			}

			// Odd counts centre the current page, and even counts put one more page after it than
			// before. For page 7 of 20, 5 links give 5..9 and 4 links give 6..9. For page 19 of 20
			// with 5 links, the start is min(17, 16) = 16, giving 16..20.
			int i = (maxLinks % 2 == 0) ? (actualPage - maxLinks / 2 + 1) : (actualPage - maxLinks / 2);
			// A window clipped at the last page starts earlier, so it still holds maxLinks links.
			i = Math.min(i, maxNum - maxLinks + 1);

			while (i <= maxNum) {
				links.add(i);
				i++;
			}
		}

		return links;
	}

	public static Bitmap makeBitmapCopy(Resources res, int drawableRes, int w, int h) {
		// Decodes the resource at full size and scales it to w by h with filtering. It returns an
		// immutable ARGB_8888 copy of the scaled bitmap.
		Bitmap tmp = BitmapFactory.decodeResource(res, drawableRes);
		Bitmap img = Bitmap.createScaledBitmap(tmp, w, h, true);
		// Copy the scaled bitmap as an ARGB_8888 bitmap
		img = img.copy(Bitmap.Config.ARGB_8888, false);
		// The copy is made before this recycle, so the result stays valid even if
		// createScaledBitmap handed back the source bitmap unchanged.
		tmp.recycle(); // Free up memory
		return img;
	}

	public static boolean isBitmapAvailable(Bitmap bm) {
		return bm != null && !bm.isRecycled();
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, Drawable bg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(bg);
		} else {
			v.setBackgroundDrawable(bg);
		}
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6,366,000, so the result is in metres.
	 * E.g. two points one degree of latitude apart on a meridian are about 111,108 m apart.
	 */
	public static double distance(LatLng StartP, LatLng EndP) {
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		return 6366000 * c;
	}

	public static Bitmap setWaterMark(Bitmap src, Bitmap watermark, int bottomMargin, int rightMargin, int alpha, float percentage, boolean alignRight) {
		if (src == null) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, paint);

		// Scales the watermark so its height is the given fraction of the source height. E.g. a
		// source height of 1000, percentage 0.1 and a watermark height of 50 give scale 2, so the
		// mark is 100 px tall. Unlike src, watermark must not be null.
		float scale = (h * percentage) / watermark.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		RectF r = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
		// mapRect turns r into the scaled watermark bounds, whose width and height are used to
		// place it near the bottom corner.
		matrix.mapRect(r);

		// bottomMargin lifts the mark off the bottom edge. When alignRight is false, rightMargin
		// becomes the gap from the left edge instead.
		if (alignRight) {
			matrix.postTranslate(w - r.width() - rightMargin, h - r.height() - bottomMargin);
		} else {
			matrix.postTranslate(rightMargin, h - r.height() - bottomMargin);
		}
		// alpha runs from 0 (invisible) to 255 (opaque) and affects only the watermark, because
		// src was already drawn.
		paint.setAlpha(alpha);
		canvas.drawBitmap(watermark, matrix, paint);
		// The watermark is recycled here, so callers cannot draw it again. src is left untouched,
		// and the result is a new bitmap.
		watermark.recycle();

		return result;
	}
}
