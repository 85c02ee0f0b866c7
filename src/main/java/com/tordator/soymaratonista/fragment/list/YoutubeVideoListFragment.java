/*
 * Shows a paged list of entries fetched as XML over AQuery, with first, previous, next and last
 * buttons. The inherited fields actualPage, totalPages and isLoading hold the paging state, which
 * the buttons, fetchPage and the response callback share. onCreateView resets the page and starts
 * doBackgroundInit. prepareLayout wires the buttons, then creates aq on the UI thread and requests
 * page 1. fetchPage builds connectURL and calls connect, which marks loading and sends the
 * request. youtubeCb recomputes totalPages from the response and installs an adapter that builds
 * each row, or offers a retry dialog when the status is not OK.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;

public class YoutubeVideoListFragment extends ListFragment {

	/**
	 * Set in onCreate from getActivity() and set again by setActivity, so both paths leave the
	 * same host activity here.
	 */
	private MainDrawerActivity activity;

	private EditText searchBox;

	/**
	 * Last URL built by fetchPage; the retry button in the error dialog sends it again unchanged.
	 */
	private String connectURL;

	/**
	 * Stays true until the first row is bound, so updateDetailFragment runs once per fragment
	 * instance.
	 */
	private boolean firstLoad = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activity = (MainDrawerActivity) getActivity();

	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Reset to 0 so the later fetchPage(1) passes the actualPage != pageNumber check when the
		// view is recreated.
		actualPage = 0;

		try {

			v = inflater.inflate(R.layout.fragment_list, container, false);

			doBackgroundInit();

		} catch (final RuntimeException e) {

			Log.e(getString(R.string.app_name),
					getString(R.string.fragment_error_message), e);
			// Any RuntimeException during inflation or init is logged, and an empty plain View is
			// returned in place of the layout.
			return new View(activity);

		}

		return v;

	}

	@Override
	public void prepareLayout() {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.initCommonViewParams(activity, v);
			}
		});

		// A fresh list on each layout pass; the thumbnail callbacks add every loaded bitmap to it.
		imageList = new ArrayList<Bitmap>();

		entriesListView = (ListView) v.findViewById(R.id.lv_entries);

		btnFirst = (ImageView) v.findViewById(R.id.tv_first);
		btnFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Buttons pass page numbers without checking them; fetchPage rejects out-of-range
				// ones, so previous on page 1 asks for page 0 and does nothing.
				fetchPage(1);
			}

		});

		btnLast = (ImageView) v.findViewById(R.id.tv_last);
		btnLast.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				fetchPage(totalPages);
			}

		});

		btnPrev = (ImageView) v.findViewById(R.id.tv_prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				fetchPage(actualPage - 1);
			}

		});

		btnNext = (ImageView) v.findViewById(R.id.tv_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				fetchPage(actualPage + 1);
			}

		});

		// aq must exist before any fetch because connect uses it, so both steps share one
		// UI-thread runnable; page 1 loads only if totalPages is already at least 1.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				aq = new AQuery(getActivity(), v);
				fetchPage(1);
			}
		});

	}

	@Override
	protected void fetchPage(final int pageNumber) {

		// Ignored while a request is in flight, when the page is already shown, or when it falls
		// outside 1..totalPages.
		if (!isLoading && actualPage != pageNumber && pageNumber > 0
				&& pageNumber <= totalPages) {

			// The page number changes before the response arrives, so after a failure actualPage
			// already points at the requested page.
			actualPage = pageNumber;
			updateLayout();

			// The start index is 1-based: with a page size of 25, page 3 gives (3 - 1) * 25 + 1 =
			// 51.
			connectURL = getString(R.string.youtube_channel_url)
					+ getString(R.string.youtube_entries_maxresults_key)
					+ getResources().getInteger(
							R.integer.youtube_entries_maxresults_val)
					+ getString(R.string.youtube_entries_startindex_key)
					+ (((pageNumber - 1) * getResources().getInteger(
							R.integer.youtube_entries_maxresults_val)) + 1);

			connect(connectURL, R.id.pb_entries);

		}

	}

	private void connect(final String url, final int progressViewId) {
		// Set before the request and cleared first thing in youtubeCb, which blocks fetchPage from
		// overlapping requests.
		isLoading = true;
		clearList();
		// A progressViewId of 0 sends the request without a progress indicator.
		if (progressViewId != 0) {
			aq.progress(progressViewId).ajax(url, XmlDom.class, this,
					"youtubeCb");
		} else {
			aq.ajax(url, XmlDom.class, this, "youtubeCb");
		}
	}

	/**
	 * AQuery looks this method up by the name "youtubeCb" and this (String, XmlDom, AjaxStatus)
	 * signature, so renaming it or changing its parameters breaks the callback.
	 */
	public void youtubeCb(final String url, final XmlDom xml,
			final AjaxStatus status) {

		// Cleared whatever the outcome, so paging works again after a failure.
		isLoading = false;

		entriesListView.setVisibility(View.VISIBLE);

		if (status.getCode() == activity.getResources().getInteger(
				R.integer.status_ok)) {

			XmlDom totalResXML = xml.tag(activity
					.getString(R.string.youtube_xml_total_results));

			if (totalResXML != null) {

				String totalResults = totalResXML.text();
				try {

					// totalPages is a ceiling division, so 101 results at 25 per page give 4 with
					// remainder 1, hence 5. A text that does not parse leaves totalPages
					// unchanged.
					int total = Integer.parseInt(totalResults);
					totalPages = total
							/ getResources().getInteger(
									R.integer.youtube_entries_maxresults_val);

					if (total
							% getResources().getInteger(
									R.integer.youtube_entries_maxresults_val) != 0)
						totalPages++;

					updateLayout();
				} catch (Exception e) {

				}

			}

			final List<XmlDom> entries = xml
					.tags(getString(R.string.youtube_xml_entry));

			// Rows are built lazily in getView from the entry elements; each bind reads the title,
			// thumbnail, web URL and id again.
			final ArrayAdapter<XmlDom> adapter = new ArrayAdapter<XmlDom>(
					getActivity(), R.layout.list_entry, entries) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					// A recycled row view is reused; only a new row inflates list_entry.
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.list_entry, null);
					}

					final XmlDom entry = getItem(position);
					final AQuery localAq = new AQuery(getActivity(), convertView);
					String videoTitle = "";
					// If reading the title or thumbnail fails, the error is printed and the row
					// still gets its click handler, with an empty title.
					try {

						videoTitle = entry.tag(
								getString(R.string.youtube_xml_title_elem))
								.text();
						localAq.id(R.id.tv_entry).text(videoTitle);
						final String imgURL = entry
								.tag(getString(R.string.youtube_xml_thumbnail_elem),
										getString(R.string.youtube_xml_thumbnail_attr_name),
										getString(R.string.youtube_xml_thumbnail_attr_name_val))
								.attr(getString(R.string.youtube_xml_attr_url));

						// Memory and file caching are both on, and the two zeros mean no target
						// width and no fallback image; the callback sets the bitmap itself.
						localAq.id(R.id.iv_entry).image(imgURL, true, true, 0,
								0, new BitmapAjaxCallback() {
									@Override
									public void callback(
											final String url,
											final ImageView iv,
											final Bitmap bm,
											final AjaxStatus status) {
										iv.setImageBitmap(bm);
										imageList.add(bm);
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}

					// An entry without the web content or video id element leaves that value null.
					final XmlDom webContent = entry
							.tag(getString(R.string.youtube_xml_content_url),
									getString(R.string.youtube_xml_content_format),
									getString(R.string.youtube_xml_content_format_val_web));
					final String webURL = webContent == null ? null : webContent
							.attr(getString(R.string.youtube_xml_attr_url));

					final XmlDom videoIdElem = entry.tag(
							getString(R.string.youtube_xml_video_id));
					final String videoID = videoIdElem == null ? null : videoIdElem.text();

					// Built per bind and captured by the row's click listener, so a click uses the
					// values of the entry bound most recently.
					final VideoInfo videoInfo = new VideoInfo();
					videoInfo.setVideoID(videoID);
					videoInfo.setTitle(videoTitle);
					videoInfo.setWebURL(webURL);

					RobotoFontUtils.setRobotoFont(getActivity(), convertView);

					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							onClickedVideo(videoInfo);
						}
					});

					// Only the first row bound after creation is passed to updateDetailFragment.
					if (firstLoad) {
						updateDetailFragment(videoInfo);
						firstLoad = false;
					}

					return convertView;
				}

			};
			entriesListView.setAdapter(adapter);
		} else {
			// On a non-OK status, a bottom alert and a dialog appear. Yes resends connectURL, and
			// No calls clearActualPage.
			Crouton.showBottomCrouton(activity,
					activity.getString(R.string.connection_error), Crouton.STYLE_ALERT);
			AlertDialog attentionAlert = new AlertDialog.Builder(activity)
					.create();

			attentionAlert.setCancelable(true);
			attentionAlert.setCanceledOnTouchOutside(true);
			attentionAlert.setMessage(activity.getString(R.string.reconnect_msg));
			attentionAlert.setButton(AlertDialog.BUTTON_POSITIVE,
					activity.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Calls connect directly and skips the fetchPage guard, since
							// actualPage already equals the page being retried.
							connect(connectURL, R.id.pb_entries);
						}
					});
			attentionAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
					activity.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							clearActualPage();
						}
					});
			attentionAlert.show();
		}

	}

	private void onClickedVideo(VideoInfo videoInfo) {

		// Opens the entry's web URL in whichever app handles ACTION_VIEW for it. An entry without
		// one opens nothing.
		if (videoInfo.getWebURL() != null) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoInfo
					.getWebURL()));
			startActivity(i);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		default:
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	private void updateDetailFragment(VideoInfo videoInfo) {

	}

	@Override
	public void setActivity(final MainDrawerActivity activity) {

		super.setActivity(activity);
		// Keeps this subclass's own activity field in step with the one the base class stores.
		this.activity = activity;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Turns the drawer indicator back on each time this screen resumes.
		activity.setDrawerIndicatorEnabled(true);

	}
}
