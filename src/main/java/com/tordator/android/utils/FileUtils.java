/*
 * Static helpers that store and load strings, Integers, Booleans and serialized objects in the
 * app's private files, and read the same kinds of data from assets. Writes open files with
 * MODE_PRIVATE, so each write replaces the file's previous content. Reads go through readStream or
 * readListFromStream, which close the stream and return null on any failure, and the typed readers
 * build on readFile. Failures are printed or swallowed rather than thrown, so callers just see
 * null or nothing written.
 */
package com.tordator.android.utils;

import android.content.Context;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FileUtils {

	public static void writeIntToFile(Integer data, Context ctx, String tag) {
		if (data != null) {
			// A null value writes nothing and leaves any existing file as it is; otherwise the
			// number is stored as decimal text, e.g. 42 as "42".
			writeFile("" + data, ctx, tag);
		}
	}

	public static void writeBoolToFile(Boolean data, Context ctx, String tag) {
		if (data != null) {
			writeFile("" + data, ctx, tag);
		}
	}
	
	/**
	 * Uses Java serialization, so data and everything it holds must be Serializable;
	 * readListFromFile or readListFromAsset read it back.
	 */
	public static void writeListToFile(Context ctx, String filename, Object data) {
		// The streams are closed whether the write succeeds or not.
		try (FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
	        ObjectOutputStream out = new ObjectOutputStream(fos)) {
	        out.writeObject(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void writeFile(String data, Context ctx, String tag) {
		try (FileOutputStream fos = ctx.openFileOutput(tag, Context.MODE_PRIVATE)) {
			fos.write(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	public static void writeFile(InputStream in, Context ctx, String tag) {
		try (InputStream input = in; FileOutputStream fos = ctx.openFileOutput(tag, Context.MODE_PRIVATE)) {
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies until read returns 0 or -1. Both streams are closed, on success or failure.
			while ((len = input.read(buffer)) > 0) {					
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Returns null when the file can't be opened; the caller owns the returned stream and must
	 * close it.
	 */
	public static InputStream getInputStreamFromFile(Context ctx, String tag) {
		FileInputStream fis = null;
		try {
			fis = ctx.openFileInput(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fis;
	}
	
	private static String readStream(InputStream in) {
		String s = null;
		try (InputStream input = in) {
			StringBuffer inputStringBuffer = new StringBuffer("");
			int intrChar;
			// Each byte becomes one char, so only single-byte text such as ASCII reads back
			// unchanged; a UTF-8 character of two or more bytes comes out as that many chars.
			while ((intrChar = input.read()) != -1) {
				inputStringBuffer.append((char)intrChar);
			}
			s = inputStringBuffer.toString();
		} catch (Exception e) {
			
		}
		
		return s;
	}
	
	public static String readFile(Context ctx, String tag) {
		String s = null;
		try {
			InputStream in = ctx.openFileInput(tag);
			s = readStream(in);
		} catch (Exception e) {
		
		}		
		
		return s;
	}
	
	public static String readAsset(Context ctx, String tag) {
		String s = null;
		try {
			InputStream in = ctx.getAssets().open(tag);
			s = readStream(in);
		} catch (Exception e) {
		
		}		
		
		return s;
	}	
	
	private static Object readListFromStream(InputStream fis) {
		Object data = null;
		
		// The file stream is closed even when the stream header or the object can't be read.
		try (InputStream input = fis; ObjectInputStream is = new ObjectInputStream(input)) {
			data = is.readObject();
		} catch (Exception ex) {
		
		}
		
		return data;
	}
	
	public static Object readListFromFile(Context ctx, String tag) {
		Object data = null;
		
		try {
			FileInputStream fis = ctx.openFileInput(tag);
			data = readListFromStream(fis);
		} catch (Exception ex) {
		
		}
		System.out.println("flag 4 "+data);
		return data;
	}		
	
	public static Object readListFromAsset(Context ctx, String tag) {
		Object data = null;
		
		try {
			InputStream is = ctx.getAssets().open(tag);
			data = readListFromStream(is);
		} catch (Exception ex) {
		
		}
		
		return data;
	}
	
	/**
	 * Null when the file is missing, since parseInt then gets null, or when its text is not a
	 * whole int, such as "4.5".
	 */
	public static Integer readIntFromFile(Context ctx, String tag) {
		Integer i = null;
		try {
			i = Integer.parseInt(readFile(ctx, tag));
		} catch (Exception ex) {
			
		}
		return i;
	}
	
	public static Boolean readBoolFromFile(Context ctx, String tag) {
		try {
			// Reads the file twice; any text other than "true", ignoring case, gives false, and a
			// missing file gives null.
			if (readFile(ctx, tag) != null)
				return Boolean.valueOf(readFile(ctx, tag));	
		} catch (Exception ex) {
			
		}
		return null;
	}
	
	public static void writeIntListToFile(Context ctx, String filename, ArrayList<Integer> list) {
		writeListToFile(ctx, filename, list);
	}
	
	/**
	 * Only the ArrayList type is checked at run time: another stored type throws
	 * ClassCastException here, while wrong element types fail later when used.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> readIntListFromFile(Context ctx, String filename) {
		return (ArrayList<Integer>)readListFromFile(ctx, filename);
	}	
	
	public static void writeStringListToFile(Context ctx, String filename, ArrayList<String> list) {
		writeListToFile(ctx, filename, list);
	}
	
	public static String readStringFromAsset(Context ctx, final String filename){
		return readAsset(ctx, filename);
	}
	
	public static void getStringFromAsset(Handler h, final Context ctx, final String filename){
		Callable<String> c = new Callable<String>(){
			@Override
			public String call() throws Exception {
				return readStringFromAsset(ctx, filename); 
			}
		};
		
		Utils.doBackgroundCall(h, c);
	}	
}
