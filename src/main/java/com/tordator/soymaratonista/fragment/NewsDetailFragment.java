/*
 * Detail screen for one News item, passed as a JSON string in the fragment arguments under the
 * R.string.bundle_news key. prepareLayout runs on the UI thread: it switches the action bar to an
 * up arrow instead of the drawer indicator, decodes the item with Gson and fills the title, body
 * and image through AQuery. The options menu holds a single share item that sends the news URL and
 * a share message as plain text. Home goes back through the activity.
 */
package com.tordator.soymaratonista.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class NewsDetailFragment extends SupportFragment {

	/**
	 * Set in onCreate, or earlier through setActivity; the later assignment wins.
	 */
	private MainDrawerActivity activity;

	/**
	 * Null when the arguments are missing or lack the key; the share item then does nothing.
	 */
	private News news;

	private AQuery aq;

	private View v;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// As in the other fragments, an inflation or init failure yields an empty View instead of
		// an exception.
		View v;
		try {
			this.v = inflater.inflate(R.layout.fragment_news_detail, container, false);
			doBackgroundInit();
			v = this.v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name),
					activity.getString(R.string.fragment_error_message), e);
			v = new View(activity);
		}

		return v;
	}

	@Override
	public void prepareLayout() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Utils.initCommonViewParams(activity, v);

				ActionBar actionbar = getSupportActionBar();

				setHasOptionsMenu(true);
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				// With the drawer indicator off, the home button shows as up and is handled by
				// goBack in onOptionsItemSelected.
				activity.setDrawerIndicatorEnabled(false);
				actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

				news = getNewsFromBundle(getArguments());
				if (news != null) {
					displayNews();
				}
			}
		});
	}

	/**
	 * The title keeps everything after the first ']'. For "[Carrera] Maratón" that gives "
	 * Maratón" with the space kept. With no ']', indexOf returns -1, so the whole title is used. A
	 * null image URL hides the image view; otherwise it loads with memory and file caching.
	 */
	private void displayNews() {
		aq = new AQuery(getActivity(), v);

		if (news != null) {
			String title = news.getTitle();
			aq.id(R.id.news_detail_title_tv).text(
					title.substring(title.indexOf(']') + 1));
			aq.id(R.id.news_detail_tv).text(
					Html.fromHtml(news.getDescription()));
			if (news.getImageURL() != null) {
				aq.id(R.id.news_detail_iv).image(news.getImageURL(), true, true, 0, 0);
			} else {
				v.findViewById(R.id.news_detail_iv).setVisibility(View.GONE);
			}
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items contributed by others so only the share item appears for this screen.
		menu.clear();
		// MENU_SHARE must match the case in onOptionsItemSelected.
		MenuItem shareItem = menu.add(0, MainDrawerActivity.MENU_SHARE, 2,
				R.string.menu_share);
		shareItem.setIcon(R.drawable.social_share);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		switch (itemID) {
		case android.R.id.home:
			goBack();
			break;

		case MainDrawerActivity.MENU_SHARE:
			// With no news there is nothing to share.
			if (news == null) {
				break;
			}

			try {
				// The body is the news URL, a newline and share_msg, with the title as subject.
				String msg = news.getURL() + "\n"
						+ getString(R.string.share_msg);
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String titleShareIntent = news.getTitle();
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						titleShareIntent);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(sharingIntent, getResources()
						.getString(R.string.share_intent_msg)));
			} catch (ActivityNotFoundException e) {
				// no app can handle the share intent
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void goBack() {
		activity.onBackPressed();
	}

	/**
	 * A null bundle or missing key returns null rather than failing.
	 */
	private News getNewsFromBundle(Bundle bundle) {

		News news = null;
		if (bundle != null) {

			String newsJSON = bundle.getString(activity
					.getString(R.string.bundle_news));
			if (newsJSON != null) {
				Gson gson = new Gson();
				news = gson.fromJson(newsJSON, News.class);
			}
		}

		return news;
	}

	/**
	 * onCreate replaces this value with getActivity().
	 */
	public void setActivity(MainDrawerActivity activity) {
		this.activity = activity;
	}
}
