/*
 * Small media store content provider for tests, registered under the MediaStore authority by
 * AppTestSupport.launch. insert hands out increasing ids, openFile maps each id to a file in the
 * cache folder, and call answers with a file address for the given path. Queries and types return
 * null, delete reports no rows and every update reports one row changed.
 */
package com.tordator.soymaratonista;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store, as far as the app reaches it: a scanned file keeps its address and an
 * inserted image gets a new one.
 */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * The last id handed out; it starts at 0, so the first insert gets 1 and the second gets 2,
	 * for the lifetime of this provider instance.
	 */
	private long lastId;

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle scanned = new Bundle();
		scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return scanned;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, ++lastId);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// parseId reads the trailing number, so a Uri ending in /3 maps to the cache file media_3;
		// a non-numeric last segment throws NumberFormatException.
		File file = new File(getContext().getCacheDir(), "media_" + ContentUris.parseId(uri));
		// parseMode turns the mode text into open flags; a read-only open needs the file to exist,
		// or it throws FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 1;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
