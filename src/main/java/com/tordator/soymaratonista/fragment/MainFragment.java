/*
 * Home screen: onCreateView inflates the layout into the field v, and prepareLayout wires the
 * section buttons, then on the UI thread sets up the action bar and calls fetchInfo. fetchInfo
 * uses AQuery to fetch a JSON list of daily tips and a picture-of-the-week post. Results are
 * cached in dailyTips, mainImg and leyendaFoto, so a rebuilt view reuses them without new
 * requests. The picture is either Base64-decoded from the post HTML or, failing that, downloaded
 * from the img src URL. onResume checks for a camera so the options menu can offer a camera item.
 */
package com.tordator.soymaratonista.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.StringUtils;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends SupportFragment {

	/**
	 * Assigned in onCreate from getActivity(); the view and menu code dereferences it, so those
	 * calls depend on onCreate having run first.
	 */
	private MainDrawerActivity activity;
	private EditText search;
	private ImageButton shareButton;
	private Bitmap mainImg;
	/**
	 * Survives view recreation and is created lazily in onCreateView; while it is non-empty,
	 * fetchInfo shows cached tips instead of making a request.
	 */
	private ArrayList<String> dailyTips;
	/**
	 * Caption shown under the picture, cached alongside mainImg so a cached image can be restored
	 * together with its text.
	 */
	private String leyendaFoto;
	/**
	 * Inflated root; every findViewById in this class goes through it, including calls from AQuery
	 * callbacks that finish later.
	 */
	private View v;
	/**
	 * Index of the next tip displayTips shows; it wraps back to 0 after the last tip.
	 */
	private int tipsCounter = 0;

	/**
	 * Set by initCameraButtons in onResume and read by onCreateOptionsMenu.
	 */
	private boolean hasCamera = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity.preventOrientationChange();

		if (dailyTips == null) {
			dailyTips = new ArrayList<String>();
		}

		// Shadows the field: if inflation or doBackgroundInit throws, the error is logged and an
		// empty View is returned instead of crashing.
		View v;
		try {
			this.v = inflater.inflate(R.layout.fragment_main, container, false);
			// this.v is assigned before doBackgroundInit because prepareLayout and its helpers
			// read the field.
			doBackgroundInit();
			v = this.v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name),
					activity.getString(R.string.fragment_error_message), e);
			v = new View(getActivity());
		}

		return v;
	}

	@Override
	public void prepareLayout() {
		// Runs on the UI thread and skips all work if the activity is finishing; the click
		// listeners below are set directly on the calling thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					boolean showTips = getResources().getBoolean(
							R.bool.show_tips);

					if (!showTips) {
						v.findViewById(R.id.tips_container).setVisibility(
								View.GONE);
					}

					Utils.initCommonViewParams(activity, v);

					activity.setDrawerIndicatorEnabled(true);

					// Needed so the framework calls onCreateOptionsMenu for this fragment.
					setHasOptionsMenu(true);
					getSupportActionBar().setNavigationMode(
							ActionBar.NAVIGATION_MODE_STANDARD);

					fetchInfo();

					// A cached picture means no download will call showShareBtn, so it is called
					// here.
					if (mainImg != null) {
						showShareBtn();

					}

				}
			}
		});

		Button calendarioButton = (Button) v.findViewById(R.id.btn_calendario);
		calendarioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectFragment(MainDrawerActivity.Constants.SECTION_CALENDARIO);
			}
		});

		Button enterateButton = (Button) v.findViewById(R.id.btn_enterate);
		enterateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectFragment(MainDrawerActivity.Constants.SECTION_ENTERATE);
			}
		});

		ImageButton runButton = (ImageButton) v.findViewById(R.id.btn_run);
		runButton.setOnClickListener(new View.OnClickListener() {
			// Assumes the parent fragment is a ParentChildManagerFragment; a null argument is
			// passed to addChildFragment.
			@Override
			public void onClick(View v) {
				((ParentChildManagerFragment) getParentFragment())
						.addChildFragment(null);
			}
		});

		Button planificaButton = (Button) v.findViewById(R.id.btn_planifica);
		planificaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectFragment(MainDrawerActivity.Constants.SECTION_PLANIFICA);
			}
		});

		Button multimediaButton = (Button) v
				.findViewById(R.id.btn_multimedia);
		multimediaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectFragment(MainDrawerActivity.Constants.SECTION_MULTIMEDIA);
			}
		});

		ImageView moreTipsButton = (ImageView) v
				.findViewById(R.id.iv_box_consejo_bg_top);
		// Each tap advances to the next cached tip.
		moreTipsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayTips();
			}
		});

		shareButton = (ImageButton) v.findViewById(R.id.iv_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage();
			}
		});

	}

	/*
	 * Daily advice and picture of the week
	 */

	private void fetchInfo() {

		String tipsURL = activity.getString(R.string.url_tips);

		AQuery aq = new AQuery(activity);

		// Tips Consejos dia
		if (!dailyTips.isEmpty()) {
			displayTips();
		} else {
			// Each post's content is converted from HTML to plain text, trimmed and appended. A
			// JSONException stops the loop, but the tips collected up to that point are still
			// displayed.
			aq.ajax(tipsURL, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {

					if (json != null) {
						try {
							JSONArray tipsArray = json.getJSONArray(activity
									.getString(R.string.json_tag_posts));
							for (int i = 0; i < tipsArray.length(); i++) {

								JSONObject tip = tipsArray.getJSONObject(i);
								String newsContent = tip.getString(activity
										.getString(R.string.json_tag_content));

								newsContent = Html.fromHtml(newsContent)
										.toString();

								newsContent = StringUtils.trim(newsContent);

								dailyTips.add(newsContent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						displayTips();

					} else {
						// A null result leaves dailyTips empty, so the next fetchInfo call retries
						// the request.
						System.out.println("AJAX ERROR!! " + status.getCode());
					}

				}
			});

		}

		// A cached bitmap restores the image, caption and share button without any request.
		if (mainImg != null) {
			ImageView portadaImg = (ImageView) v.findViewById(R.id.iv_portada);
			portadaImg.setImageBitmap(mainImg);
			hidePortadaLoading();
			showShareBtn();
			((TextView) v.findViewById(R.id.tv_leyenda_foto))
					.setText(leyendaFoto);
		} else {

			// Pic of the week
			String picURL = activity.getString(R.string.url_pic_of_the_week);

			// Only the first post is used. Its HTML provides the caption and then the image,
			// trying inline Base64 first and the src URL second.
			aq.ajax(picURL, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {

					if (json != null) {
						try {
							JSONArray picOfWAr = json.getJSONArray(activity
									.getString(R.string.json_tag_posts));

							// An empty posts array throws JSONException here, which is caught
							// below, and nothing is shown.
							JSONObject newsOBJ = picOfWAr.getJSONObject(0);

							String htmlContent = newsOBJ.getString(activity
									.getString(R.string.json_tag_content));

							// The caption is the text before the first "<img" tag, or all of it
							// when there is no image.
							int indexOfImg = htmlContent.indexOf("<img");

							// Leyenda pic of the week
							leyendaFoto = Html.fromHtml(
									htmlContent.substring(0, indexOfImg < 0 ? htmlContent.length() : indexOfImg))
									.toString();
							leyendaFoto = StringUtils.trim(leyendaFoto);
							((TextView) v.findViewById(R.id.tv_leyenda_foto))
									.setText(leyendaFoto);

							// With no image there is nothing to load or share.
							if (indexOfImg < 0) {
								hidePortadaLoading();
								return;
							}

							try {
								// A null bitmap or an IllegalArgumentException from Base64.decode
								// both fall back to downloading from the src URL.
								mainImg = getBitmapFromBinary(htmlContent);
								if (mainImg != null) {
									ImageView portadaImg = (ImageView) v
											.findViewById(R.id.iv_portada);
									portadaImg.setImageBitmap(mainImg);
									hidePortadaLoading();
									showShareBtn();
								} else {
									getBitmapFromURL(htmlContent);
								}
							} catch (IllegalArgumentException e1) {
								// Image from URL
								getBitmapFromURL(htmlContent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("AJAX ERROR!! " + status.getCode());
					}
				}
			});
		}

	}

	/**
	 * With 3 tips the counter shows tip 0, 1 and 2, reaching 3, which equals size, so it resets to
	 * 0 and the next tap shows tip 0 again. With an empty list nothing is shown and the counter
	 * stays 0.
	 */
	private void displayTips() {

		if (tipsCounter < dailyTips.size()) {
			((TextView) v.findViewById(R.id.tv_daily_advise)).setText(dailyTips
					.get(tipsCounter));
			tipsCounter++;
		}

		if (tipsCounter == dailyTips.size()) {
			tipsCounter = 0;
		}

	}

	/**
	 * Takes the text after the last R.string.symbol_colon in the part that starts at the
	 * image-open tag, and cuts it at the first R.string.symbol_doublequote. A quote at position 0
	 * or no quote returns null without decoding.
	 */
	private Bitmap getBitmapFromBinary(String htmlContent)
			throws IllegalArgumentException {
		Bitmap bitmap = null;

		int indexOfImg = htmlContent.indexOf(activity
				.getString(R.string.html_tag_img_open));
		String s = htmlContent.substring(indexOfImg);
		int indexOfSrcBytes = s.lastIndexOf(activity
				.getString(R.string.symbol_colon)) + 1;
		String src = s.substring(indexOfSrcBytes, s.length());
		int endIndexOfSrcBytes = src.indexOf(activity
				.getString(R.string.symbol_doublequote));

		if (endIndexOfSrcBytes > 0 && endIndexOfSrcBytes <= src.length()) {
			src = src.substring(0, endIndexOfSrcBytes);

			byte[] decodedString = Base64.decode(src, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
		}

		return bitmap;
	}

	/**
	 * The slice runs from the image-open tag to the end of the last close tag. The URL is the text
	 * after the first src attribute up to the next double quote.
	 */
	private void getBitmapFromURL(String htmlContent) {

		int indexOfImg = htmlContent.indexOf(activity
				.getString(R.string.html_tag_img_open));
		String endTag = activity.getString(R.string.html_tag_close);
		int endIndexOfImg = htmlContent.lastIndexOf(endTag) + endTag.length();
		String s = htmlContent.substring(indexOfImg, endIndexOfImg);
		String srcAttr = activity.getString(R.string.html_attr_src);
		int indexOfSrc = s.indexOf(srcAttr) + srcAttr.length();
		String src = s.substring(indexOfSrc);
		int endIndexOfSrcBytes = src.indexOf(activity
				.getString(R.string.symbol_doublequote));
		src = src.substring(0, endIndexOfSrcBytes);

		AQuery aq = new AQuery(activity);

		// Memory and file caching are disabled, with no target width or fallback image. The
		// callback caches the bitmap, so a failed download leaves mainImg null and the share
		// button hidden.
		aq.id(R.id.iv_portada).image(src, false, false, 0, 0,
				new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {

						mainImg = bm;
						iv.setImageBitmap(bm);
						hidePortadaLoading();
						showShareBtn();
					}
				});
	}

	/**
	 * Camera Intent
	 */

	private void initCameraButtons() {

		if (!activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			hasCamera = false;
		} else {
			hasCamera = true;
		}

		// Forces onCreateOptionsMenu to run again so the camera item follows the new hasCamera
		// value.
		activity.supportInvalidateOptionsMenu();
	}

	private void showPortadaLoading() {
		((ProgressBar) v.findViewById(R.id.pb_portada))
				.setVisibility(View.VISIBLE);
		((ImageView) v.findViewById(R.id.iv_portada))
				.setVisibility(View.INVISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE, so the progress bar keeps its layout space.
	 */
	private void hidePortadaLoading() {
		((ProgressBar) v.findViewById(R.id.pb_portada))
				.setVisibility(View.INVISIBLE);
		((ImageView) v.findViewById(R.id.iv_portada))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * The visibility of the button's parent container is toggled, not the button itself.
	 */
	private void showShareBtn() {
		if (mainImg != null) {
			((View) shareButton.getParent()).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Writes the bitmap into the device MediaStore and shares the returned content URI as an
	 * image, with share_msg as the text, through a chooser.
	 */
	private void shareImage() {
		if (mainImg != null) {
			String pathofBmp = MediaStore.Images.Media.insertImage(
					activity.getContentResolver(), mainImg, "title", null);
			Uri bmpUri = Uri.parse(pathofBmp);
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.setType("image/*");

			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string.share_msg));

			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.share_intent_msg)));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (hasCamera) {
			// Item id is the ordinal of MENU_PICTURE, which onOptionsItemSelected compares against
			// to start the camera.
			MenuItem callItem = menu.add(0, MainDrawerActivity.Constants.MENU_PICTURE.ordinal(),
					2, "c\u00e1mara");
			callItem.setIcon(R.drawable.camera_ico);
			callItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean succ = true;
		int id = item.getItemId();
		// Home is reported as handled here without any action taken.
		if (id != android.R.id.home) {
			if (id == MainDrawerActivity.Constants.MENU_PICTURE.ordinal()) {
				activity.startCamera();
			} else {
				succ = super.onOptionsItemSelected(item);
			}
		}

		return succ;
	}

	/**
	 * Fragment life cycle
	 */

	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.removeAllTabs();

		Crouton.cancelAll();

		// Re-checked on every resume, and the menu is invalidated as a result.
		initCameraButtons();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

}
