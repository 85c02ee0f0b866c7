/*
 * Shows one news item, passed in the fragment arguments as a JSON string, on a detail screen.
 * onCreate keeps the host activity, and onCreateView inflates the layout and calls
 * doBackgroundInit. prepareLayout then runs its work on the UI thread: it sets the action bar for
 * Up navigation, turns off the drawer indicator, decodes the News with Gson and fills the views.
 * The options menu is emptied, Home goes back through the activity, and the call item dials a
 * number taken from a string resource.
 */
package com.tordator.soymaratonista.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.tordator.android.utils.StringUtils;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class CalendarDetailFragment extends SupportFragment {

	private MainDrawerActivity activity;
	private News news;
	private View v;
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if another activity hosts this fragment; the field
		// must be set here because the catch block in onCreateView reads strings through it.
		this.activity = (MainDrawerActivity)this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.v = inflater.inflate(R.layout.fragment_calendar_detail, container, false);
			this.doBackgroundInit();
			return v;
		}
		catch(RuntimeException e) {
			// Any RuntimeException from inflating or from doBackgroundInit is logged, and a blank
			// View is returned so the fragment still attaches and shows nothing.
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
			return new View(activity);
		}		
	}

	@Override
	public void prepareLayout () {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.initCommonViewParams(activity, v);
				final ActionBar actionbar = getSupportActionBar();
				setHasOptionsMenu(true);
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				activity.setDrawerIndicatorEnabled(false);
				actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				news = getNewsFromBundle(getArguments());
				if (news != null) {
					displayNews();
				}
			}} );
	}

	private void displayNews() {
		aq = new AQuery(getActivity() ,v);

		if (news != null) {
			String title = news.getTitle();
			// Drops everything up to and including the first ']': "[Madrid] Maratón" becomes "
			// Maratón", with the space kept. With no ']', indexOf gives -1, so substring(0) shows
			// the whole title.
			aq.id(R.id.news_detail_title_tv).text(title.substring(title.indexOf(']') + 1));

			// Pieces 0, 2 and 4 fill the three text views and pieces 1 and 3 are not shown. A
			// description with fewer "<br />" separators leaves the later views empty.
			String divHtmlText[] = news.getDescription().split("<br />");
			// Html.fromHtml turns the fragment's markup and entities into plain text before
			// trimming.
			String htmlText = StringUtils.trim(Html.fromHtml(divHtmlText[0]).toString());
			aq.id(R.id.news_detail_tv_1).text(htmlText);

			// Example: "a<br />b<br />c" splits into 3 pieces, so tv_3 gets "c" and the length > 4
			// check skips tv_4.
			if (divHtmlText.length > 2) {
				htmlText = StringUtils.trim(Html.fromHtml(divHtmlText[2]).toString());
				aq.id(R.id.news_detail_tv_3).text(htmlText);
			}

			if (divHtmlText.length > 4) {
				htmlText = StringUtils.trim(Html.fromHtml(divHtmlText[4]).toString());
				aq.id(R.id.news_detail_tv_4).text(htmlText);
			}

		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes the items already added to the menu in this pass, so this screen shows no menu
		// actions of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		System.out.println("in option selected");
		System.out.println("!!!option selected: " + item.getItemId());        
		switch (item.getItemId()) {
		case android.R.id.home:
			System.out.println("in option home");
			goBack();
			break;
		// If no activity handles the tel: intent, the ActivityNotFoundException is swallowed and
		// the tap does nothing.
		case MainDrawerActivity.MENU_CALL:			
			try {
				final Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + activity.getString(R.string.support_number_to_dial)));
				startActivity(callIntent);				
			} catch (ActivityNotFoundException e) {          
			}
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
		}		
		return bReturn;
	}

	// ================= METHODS =========================== //

	private void goBack() {
		activity.onBackPressed();
	}

	/**
	 * Returns null when there are no arguments or no value under the key from the bundle_news
	 * string; prepareLayout then leaves the views unfilled. Gson throws if the string is not valid
	 * JSON for News.
	 */
	private News getNewsFromBundle(Bundle mArguments) {
		News news = null;
		if (mArguments != null) {
			String newsJSON = mArguments.getString(activity.getString(R.string.bundle_news));
			if (newsJSON != null) {
				Gson gson = new Gson();
				news = gson.fromJson(newsJSON, News.class);
			}
		}
		return news;
	}

	/**
	 * A value set here is replaced by getActivity() when onCreate runs.
	 */
	public void setActivity(MainDrawerActivity activity) {
		this.activity = activity;
	}

}
