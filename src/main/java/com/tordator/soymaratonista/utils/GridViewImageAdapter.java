/*
 * Backs the gallery grid, where each cell is a square image with a checkbox and a spinner.
 * Thumbnails load through AQuery and are cached by path in mImages, so a rebuilt cell can show its
 * cached bitmap right away. imagesCBList maps each live checkbox to its path, which lets a rebuilt
 * cell take over its predecessor's checked state. Every check change collects all checked paths
 * and passes them to fragment.showDeleteBtn. Tapping an image calls fragment.startFullScreen with
 * that cell's position. After frameStopped, getView builds nothing.
 */
package com.tordator.soymaratonista.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.GalleryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.ProgressBar;

public class GridViewImageAdapter extends BaseAdapter {

	/**
	 * Target width for thumbnail decoding.
	 */
	private static int THUMBNAIL_SIZE = 100;

	/**
	 * Static, so it is shared by every adapter instance and overwritten on each getView. Code that
	 * runs later must copy what it needs out of it.
	 */
	private static ViewHolder holder;

	private final GalleryFragment fragment;
	private ArrayList<String> _filePaths = new ArrayList<String>();
	private final int imageWidth;
	/**
	 * Holds one entry per path at most, because getView removes every entry for a path before
	 * adding the new checkbox.
	 */
	private final Map<CheckBox, String> imagesCBList;
	/**
	 * Decoded thumbnails keyed by file path. Recycled bitmaps are ignored and loaded again.
	 */
	private final Map<String, Bitmap> mImages;
	/**
	 * Only frameStopped changes this, and only to false.
	 */
	private boolean isFragmentActive = true;

	public class ViewHolder {
		int id;
		public CheckBox itemCheck;
		public ImageView imageView;
		public ProgressBar progress;
	}

	public GridViewImageAdapter(GalleryFragment fragment,
			ArrayList<String> filePaths, int imageWidth) {
		this.fragment = fragment;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
		mImages = new HashMap<String, Bitmap>();
		imagesCBList = new HashMap<CheckBox, String>();
	}

	@Override
	public int getCount() {
		return this._filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return this._filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Once inactive, convertView is returned as given, which is null for a position that was
		// never built.
		if (isFragmentActive) {
			System.out.println("in getview. new view. total:"
					+ _filePaths.size() + ". adding img " + position + " "
					+ _filePaths.get(position));
			holder = new ViewHolder();
			// A fresh layout is inflated every time, and a passed-in convertView is discarded.
			convertView = fragment.getLayoutInflater().inflate(
					R.layout.gallery_item_checkbox, null);

			ImageView myImageView = (ImageView) convertView
					.findViewById(R.id.iv_item);
			// The cell is square: imageWidth 200 gives 200x200, with CENTER_CROP filling it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			myImageView.setLayoutParams(layoutParams);

			myImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			myImageView.setOnClickListener(new OnImageClickListener(position));

			// set checkboxes
			holder.itemCheck = (CheckBox) convertView.findViewById(R.id.cb_item);
			// A row built again for a path takes over the state of the earlier row's checkbox,
			// which leaves the map. Other rows start unchecked. The map from checkbox to path is
			// what checkedChanged scans.
			holder.itemCheck.setChecked(false);
			for (Iterator<Map.Entry<CheckBox, String>> it = imagesCBList.entrySet().iterator(); it.hasNext();) {
				Map.Entry<CheckBox, String> cbEntry = it.next();
				if (cbEntry.getValue().equals(_filePaths.get(position))) {
					holder.itemCheck.setChecked(cbEntry.getKey().isChecked());
					it.remove();
				}
			}
			imagesCBList.put(holder.itemCheck, _filePaths.get(position));
			// The listener is attached after setChecked, so restoring the old state does not
			// trigger checkedChanged.
			holder.itemCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							System.out.println("item checked");
							checkedChanged((CheckBox) buttonView, isChecked);
						}
					});
			holder.imageView = myImageView;
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.pb_item);
			convertView.setTag(holder);
			holder.id = position;

			AQuery aq = new AQuery(convertView);

			Bitmap bm = mImages.get(_filePaths.get(position));
			if (bm != null && !bm.isRecycled()) {
				System.out.println("image existed");
				aq.id(holder.imageView).image(bm, -1f);
				holder.progress.setVisibility(View.INVISIBLE);
			} else {
				System.out.println("image didnt exist");
				// image not present, load it from sdcard
				File file = new File(_filePaths.get(position));
				// This row's own spinner, since holder moves on to the next row built.
				final ProgressBar progress = holder.progress;
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						// Unlike the full-screen adapter, super.callback puts the bitmap on the
						// view itself. A failed load caches null, so the next build of the cell
						// loads the file again.
						super.callback(url, iv, bm, status);
						mImages.put(_filePaths.get(position), bm);
						progress.setVisibility(View.INVISIBLE);
					}

				};
				cb.animation(AQuery.FADE_IN_FILE);
				aq.id(holder.imageView).progress(holder.progress)
						.image(file, false, THUMBNAIL_SIZE, cb);
				if (position == 0)
					holder.progress.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	// Checkbox functions

	private void checkedChanged(CheckBox selectedCb, boolean checked) {
		// The list is rebuilt from scratch on every change. Its order follows HashMap iteration,
		// not grid position, and it includes checkboxes of cells that are no longer visible.
		ArrayList<String> pathsList = new ArrayList<String>();
		if (imagesCBList != null && !imagesCBList.isEmpty()) {
			for (Map.Entry<CheckBox, String> cbEntry : imagesCBList.entrySet()) {
				if (cbEntry.getKey().isChecked())
					pathsList.add(cbEntry.getValue());
			}
		}
		System.out.println("calling display buttons in fragment");
		// The fragment also gets the list when it is empty, which happens when the last box is
		// unchecked.
		fragment.showDeleteBtn(pathsList);
	}

	class OnImageClickListener implements View.OnClickListener {

		/**
		 * Fixed when the cell is built, so the click opens the image at that build-time index.
		 */
		int _postion;

		// constructor
		public OnImageClickListener(int position) {
			this._postion = position;
		}

		@Override
		public void onClick(View v) {
			fragment.startFullScreen(_postion);
		}
	}

	public void frameStopped() {
		isFragmentActive = false;
	}

	public ArrayList<String> getBaseList() {
		return _filePaths;
	}

	/** uncheck all buttons */
	public void uncheckButtons() {
		if (imagesCBList != null && !imagesCBList.isEmpty()) {
			for (Map.Entry<CheckBox, String> cbEntry : imagesCBList.entrySet()) {
				// setChecked fires the listener only for boxes that change state, so showDeleteBtn
				// runs once per box that was checked, ending with an empty list.
				cbEntry.getKey().setChecked(false);
			}
		}
	}
}
