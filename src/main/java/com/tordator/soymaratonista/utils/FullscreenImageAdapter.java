/*
 * Pager adapter that shows each image path as a full-screen page. Each page loads its file through
 * AQuery with a callback that never calls super, so the decoded bitmap is not displayed right
 * away. Instead it runs through two chained AsyncTasks: WatermarkProcessor stamps one drawable,
 * then LogoProcessor stamps another and is the only step that sets the bitmap on the view. Both
 * tasks share the adapter's padding values, which are read once from integer resources.
 */
package com.tordator.soymaratonista.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ViewPager;

public class FullscreenImageAdapter extends PagerAdapter {

	/**
	 * Target width handed to AQuery when loading the file, so the bitmap is decoded for that width
	 * and not at its full size.
	 */
	private static final int THUMBNAIL_SIZE = 1024;

	private final MainDrawerActivity _activity;
	private final ArrayList<String> _imagePaths;
	private LayoutInflater inflater;

	/**
	 * Read once in the constructor and passed to Utils.setWaterMark by both processors.
	 */
	private final int VERTICAL_PADDING;
	private final int HORIZONTAL_PADDING;

	// constructor
	public FullscreenImageAdapter(MainDrawerActivity activity,
			ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		VERTICAL_PADDING = activity.getResources().getInteger(
				R.integer.watermark_padding_vertical);
		HORIZONTAL_PADDING = activity.getResources().getInteger(
				R.integer.watermark_padding_horizontal);
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the inflated page root, so this cast requires
		// that root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TouchImageView imgDisplay;

		// The field is reassigned on each page build and is only used inside this method.
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(
				R.layout.fragment_gallery_fullscreen_image, container, false);

		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		AQuery aq = new AQuery(viewLayout);

		// get the image from the position
		File file = new File(_imagePaths.get(position));

		// super.callback is not called, so the decoded bitmap is not put on the view here. It goes
		// through WatermarkProcessor and then LogoProcessor, and only the second sets it.
		BitmapAjaxCallback cb = new BitmapAjaxCallback() {

			@Override
			public void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// The watermark drawable is decoded on the main thread on each load and requested
				// at 0.18 of the size with right alignment.
				new WatermarkProcessor(iv, BitmapFactory.decodeResource(
						_activity.getResources(),
						R.drawable.watermark_sm), 0.18f, true)
						.execute(bm);
			}

		};
		cb.animation(AQuery.FADE_IN_FILE);
		// true turns on AQuery's memory cache for the file, and pb_fullscreen is the progress view
		// shown while it loads.
		aq.id(imgDisplay).progress(R.id.pb_fullscreen)
				.image(file, true, THUMBNAIL_SIZE, cb);

		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
		// Asks the VM to run a collection each time a page leaves the pager.
		System.gc();
	}

	/**
	 * First stage of the chain. It works off the main thread with alpha 200 and starts
	 * LogoProcessor from onPostExecute, which runs on the main thread.
	 */
	public class WatermarkProcessor extends AsyncTask<Bitmap, Void, Bitmap> {

		private final ImageView imageView;
		private final Bitmap watermark;
		private final float percSize;
		private final boolean alignRight;
		private final int alpha = 200;

		public WatermarkProcessor(ImageView imageView, Bitmap watermark,
				float percSize, boolean alignRight) {
			this.imageView = imageView;
			this.watermark = watermark;
			this.percSize = percSize;
			this.alignRight = alignRight;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return Utils.setWaterMark(params[0], watermark,
					VERTICAL_PADDING, HORIZONTAL_PADDING, alpha, percSize,
					alignRight);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// Second stage: the logo drawable at 0.14 of the size, left-aligned, with alpha 100
			// set in LogoProcessor.
			new LogoProcessor(imageView, BitmapFactory.decodeResource(
					_activity.getResources(),
					R.drawable.main_samsung_logo), 0.14f, false)
					.execute(bm);
		}

	}

	public class LogoProcessor extends AsyncTask<Bitmap, Void, Bitmap> {

		private final ImageView imageView;
		private final Bitmap watermark;
		private final float percSize;
		private final boolean alignRight;
		private final int alpha = 100;

		public LogoProcessor(ImageView imageView, Bitmap watermark,
				float percSize, boolean alignRight) {
			this.imageView = imageView;
			this.watermark = watermark;
			this.percSize = percSize;
			this.alignRight = alignRight;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return Utils.setWaterMark(params[0], watermark,
					VERTICAL_PADDING, HORIZONTAL_PADDING, alpha, percSize,
					alignRight);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// If the stamping returned null, or there is no view, the page never gets a bitmap.
			if (image != null && imageView != null)
				imageView.setImageBitmap(image);
		}

	}

}
