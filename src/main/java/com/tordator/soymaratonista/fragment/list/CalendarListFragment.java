/*
 * Downloads an XML feed from connectURL and turns each entry element into a News item on a
 * background task. It then lists the items a page at a time, with first/prev/next/last buttons and
 * a search box in the action bar. originalNewsList keeps every parsed item and newsList holds what
 * paging shows, either a copy of that list or a search result. The inherited actualPage (1-based),
 * totalPages and isLoading decide which page requests go through. prepareLayout wires the buttons
 * and asks for page 1. forceFetchPage connects on the first call and pages locally after that:
 * newsCb passes the entries to ListProcessor, whose onPostExecute calls displayEntries. Tapping a
 * row sends the item and its overall position to the calendar section's manager fragment.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.google.gson.Gson;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;
import com.tordator.soymaratonista.object.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ListView;

public class CalendarListFragment extends ListFragment implements TextView.OnEditorActionListener {

	private MainDrawerActivity activity;
	/**
	 * Feed address set through setURL; used for the first download and for retries from the alert.
	 */
	private String connectURL;


	/**
	 * originalNewsList stays null until the first feed is parsed, and doSearch does nothing until
	 * then.
	 */
	private ArrayList<News> originalNewsList, newsList;
	private int entriesPerPage;
	private EditText searchBox;
	private boolean firstLoad = true;


	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CalendarListFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an activity already supplied through setActivity.
		if(activity==null)
			activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rv;
		// Reset to 0 so that the initial fetchPage(1) is not rejected as a request for the page
		// already shown.
		actualPage = 0;
		try {
			this.v = inflater.inflate(R.layout.fragment_list, container, false);
			doBackgroundInit();
			rv = v;


		} catch (RuntimeException re) {
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), re);
			rv = new View(activity);
		}
		return rv;
	}

	

	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				setHasOptionsMenu(true);
			}
		});

		// Page size comes from a resource integer, and setTotalPages and displayEntries both
		// divide by it.
		entriesPerPage = activity.getResources().getInteger(R.integer.youtube_entries_maxresults_val);
		imageList = new ArrayList<>();
		entriesListView = (ListView) v.findViewById(R.id.lv_entries);

		btnFirst = (ImageView) v.findViewById(R.id.tv_first);
		btnFirst.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fetchPage(1);
			}
		});

		btnLast = (ImageView) v.findViewById(R.id.tv_last);
		btnLast.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fetchPage(totalPages);
			}
		});

		btnPrev = (ImageView) v.findViewById(R.id.tv_prev);
		btnPrev.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fetchPage(actualPage-1);
			}
		});

		btnNext = (ImageView) v.findViewById(R.id.tv_next);
		btnNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fetchPage(actualPage+1);
			}
		});

		// The AQuery instance must exist before the first fetch because connect uses it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aq = new AQuery(getActivity(), v);
				fetchPage(1);
			}
		});			
	}

	/**
	 * Ignores a request while loading, for the page already shown, or outside 1..totalPages; e.g.
	 * on page 3 of 3, Next asks for page 4 and nothing happens.
	 */
	@Override
	protected void fetchPage(int n){
		if(!isLoading && actualPage!=n && n>0 && n<=totalPages){
			forceFetchPage(n);
		}
	}

	/**
	 * Skips fetchPage's checks, so doSearch can go back to page 1 even when page 1 is already
	 * shown.
	 */
	protected void forceFetchPage(int n){
		actualPage = n;
		updateLayout();

		// Only the first call downloads; later calls page through the lists in memory.
		if(originalNewsList==null){
			connect(connectURL);
		}
		else{
			if(newsList==null)
				newsList = (ArrayList<News>) originalNewsList.clone();
			displayEntries();

		}
	}

	/** THREAD PROCESSES **/

	/**
	 * Method to start the appropriate call to fetch the necessary data
	 */
	private void connect(String url) {

		showLoading();
		// AQuery finds the callback by the method name newsCb, so that method has to keep its name
		// and public signature.
		aq.ajax(url, XmlDom.class, this, "newsCb");
	}



	public void newsCb(String url, final XmlDom xml, AjaxStatus status) {

		// A status equal to the status_ok resource starts parsing off the UI thread; any other
		// status hides the spinner and offers a retry.
		if (status.getCode() == activity.getResources().getInteger(R.integer.status_ok)) {
			List<XmlDom> entries = xml.tags("entry");

			ListProcessor listProcessor = new ListProcessor();
			listProcessor.execute(entries);

		}

		else {
			hideLoading();
			showRefreshAlert();
		}
	}


	private void showLoading() {
		// The isLoading guard stops a second show or hide from repeating the work, and while it is
		// set, fetchPage refuses every page change.
		if(!isLoading){
			v.findViewById(R.id.pb_entries).setVisibility(View.VISIBLE);
			isLoading = true;
		}
	}

	private void hideLoading() {
		if(isLoading) {
			v.findViewById(R.id.pb_entries).setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}

	/** DISPLAYING PROCESSES **/

	private void setTotalPages(int size){
		// Rounds up, and an empty list still counts as one page; e.g. 25 items at 10 per page
		// gives 2 remainder 5, so 3 pages, and 0 items gives 1 page.
		if(size==0)
			size = 1;
		totalPages = size / entriesPerPage;
		if(size%entriesPerPage!=0)
			totalPages++;
	}

	/**
	 * Display the current page of the news list
	 */
	private void displayEntries(){
		clearList();
		entriesListView.setVisibility(View.VISIBLE);

		setTotalPages(newsList.size());
		updateLayout();

		int startList, endList;
		// Example: page 3 at 10 per page with 25 items gives start 20; 20+10 exceeds 25, so end is
		// 25 and the page shows 5 rows.
		startList = (actualPage-1) * entriesPerPage;

		// verifico se finisco la lista
		if(startList + entriesPerPage <= newsList.size())
			endList = startList + entriesPerPage;
		else
			endList = newsList.size();

		List<News> pageEntries = newsList.subList(startList, endList);


		ArrayAdapter<News> adapter = new ArrayAdapter<News>(activity, R.layout.list_entry_noimage, pageEntries) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_entry_noimage, null);
				}

				final News news = getItem(position);
				AQuery query = new AQuery(getActivity(), convertView);

				try{
					query.id(R.id.tv_entry).text(news.getTitle());
				}catch(Exception e){
					e.printStackTrace();
				}
				RobotoFontUtils.setRobotoFont(getActivity(), convertView);

				// Position in the whole list counting from 1; e.g. page 2, row 0, 10 per page
				// gives 11.
				final int elemPosition = ((actualPage-1)*entriesPerPage) + position + 1;
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onClickedNews(news, elemPosition);
					}
				});

				// Only the first row built after the fragment is created passes through this
				// branch; firstLoad then stays false.
				if(firstLoad){
					displayNewsDetail(news);
					firstLoad = false;
				}

				return convertView;
			}
		};

		hideLoading();
		entriesListView.setAdapter(adapter);

	}




	/**
	 * Displays a warning dialog if something goes wrong.
	 * It offers to restart the fetching process
	 */
	private void showRefreshAlert(){
		entriesListView.setVisibility(View.VISIBLE);

		// Shows a bottom alert, then a dialog in which Yes downloads the feed again and No calls
		// clearActualPage.
		Crouton.showBottomCrouton(activity, activity.getString(R.string.connection_error), Crouton.STYLE_ALERT);

		AlertDialog attentionAlert = new AlertDialog.Builder(activity).create();
		attentionAlert.setCancelable(true);
		attentionAlert.setCanceledOnTouchOutside(true);
		attentionAlert.setMessage(activity.getString(R.string.reconnect_msg));
		attentionAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				connect(connectURL);
			}
		});
		attentionAlert.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				clearActualPage();
			}
		});
		attentionAlert.show();
	}


	/** UTILITIES **/

	/**
	 * Build the news list from the feed entries
	 */
	private ArrayList<News> generateNewsList(List<XmlDom> entries){
		ArrayList<News> newsList = new ArrayList<News>();
		for(XmlDom entry : entries){
			// The title comes from the entry's title tag and the description from its content tag.
			String title = entry.text("title");
			String description = entry.text("content");

			String url = "";

			newsList.add(new News(title, description, null, url));
		}
		return newsList;
	}


	private void onClickedNews(News news, int pos) {

		// The cast assumes the calendar section's fragment is a ParentChildManagerFragment.
		ParentChildManagerFragment managerFragment = ((ParentChildManagerFragment) activity.getFragment(MainDrawerActivity.Constants.SECTION_CALENDARIO));

		Bundle rightArguments = new Bundle();

		Gson gson = new Gson();
		// The item travels as Gson JSON under bundle_news, with its overall position under
		// bundle_index.
		rightArguments.putString(getString(R.string.bundle_news), gson.toJson(news));
		rightArguments.putInt(getString(R.string.bundle_index), pos);

		managerFragment.addChildFragment(rightArguments);
	}

	private void displayNewsDetail(News news) {
		
	}



	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// Adds a search item whose collapsible action view is an EditText; registering this
		// fragment as its editor listener sends the keyboard's search action to onEditorAction.
		MenuItem searchItem = menu.add(0, MainDrawerActivity.MENU_SEARCH, 1, R.string.menu_search);
		searchItem.setIcon(R.drawable.ic_action_search);

		searchItem.setActionView(R.layout.actionbar_collapsible_edittext);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchBox = (EditText) searchItem.getActionView();
		searchBox.setOnEditorActionListener(this);
		searchBox.setFocusableInTouchMode(true);


		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				System.out.println("hiding search");
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				System.out.println("opening search");
				// On expand, the search box asks for focus and the soft keyboard is forced open.
				System.out.println("focus? "+searchBox.requestFocus());
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv;
		switch (item.getItemId()) {
		case MainDrawerActivity.MENU_CALL: {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + getString(R.string.support_number_to_dial)));
				startActivity(callIntent);
			} catch (ActivityNotFoundException e) {

			}
			rv = true;
			break;
		}
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	/**
	 * doInBackground builds both lists off the UI thread, and onPostExecute then draws the page on
	 * the UI thread. newsList becomes a fresh copy each time, so any earlier search result is
	 * dropped.
	 */
	private class ListProcessor extends AsyncTask<List<XmlDom>, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			displayEntries();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Void doInBackground(List<XmlDom>... params) {
			originalNewsList = generateNewsList(params[0]);
			// The clone is shallow: both lists hold the same News objects.
			newsList = (ArrayList<News>) originalNewsList.clone();
			return null;
		}

	};


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;

		// Only the IME search action is consumed; any other action returns false, so default
		// handling goes on.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			doSearch(v.getText().toString());
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			ret = true;
		}

		return ret;  
	}

	/**
	 * An empty query shows the full list again, using the same instance rather than a copy.
	 * Otherwise the trimmed query is matched, ignoring case under the default locale, as a
	 * substring of each title or description. The page count is then recomputed and page 1 is
	 * forced.
	 */
	public void doSearch(String searchString){
		// Before the list has loaded there is nothing to search.
		if (originalNewsList == null) {
			return;
		}
		if(searchString==null || searchString.length()==0)
			newsList = originalNewsList;
		else{
			String keyword = searchString.trim().toLowerCase(Locale.getDefault());

			ArrayList<News> outputList = new ArrayList<News>();
			for(News n : originalNewsList){
				if(n.getTitle().toLowerCase(Locale.getDefault()).contains(keyword) 
						|| n.getDescription().toLowerCase(Locale.getDefault()).contains(keyword))
					outputList.add(n);
			}
			newsList = outputList;
		}
		setTotalPages(newsList.size());
		forceFetchPage(1);

	}


	@Override
	public void setActivity(MainDrawerActivity activity) {
		super.setActivity(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the list returns to the foreground, the drawer indicator is turned back on.
		activity.setDrawerIndicatorEnabled(true);
	}

	/**
	 * Must be called before the first fetch, because connect reads this URL.
	 */
	public void setURL(String url) {
		connectURL = url;
	}
}
