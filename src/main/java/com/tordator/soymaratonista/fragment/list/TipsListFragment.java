/*
 * Downloads a JSON list of tip posts, turns each post into a News item on a background task, and
 * shows the items a page at a time with first, previous, next and last buttons. The first page
 * request hits the network; after that every page and every search result is cut from the list
 * held in memory. The action-bar search box filters that list by title or description and jumps
 * back to page one. Tapping a row hands the serialized item and its overall position to the parent
 * manager fragment.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.google.gson.Gson;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.android.utils.StringUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on state inherited from ListFragment (activity, v, aq, actualPage, totalPages, isLoading
 * and the page buttons) and is also the editor-action listener of its own search box.
 */
public class TipsListFragment extends ListFragment implements TextView.OnEditorActionListener {

	/**
	 * Cleared after the first row is drawn, so displayNewsDetail runs once per fragment instance.
	 */
	private boolean firstLoad = true;
	/**
	 * Entries currently paged: a copy of originalNewsList or a search result; null until the first
	 * download is parsed.
	 */
	private ArrayList<News> newsList;
	/**
	 * Full parsed list; search only reads it, so clearing the query can bring back every entry.
	 */
	private ArrayList<News> originalNewsList;
	private EditText searchBox;
	/**
	 * Read in prepareLayout; setTotalPages divides by it, so it must be set before any entries are
	 * displayed.
	 */
	private int entriesPerPage;
	/**
	 * onCreateView resets this to the tips URL, so a value passed to setURL before the view exists
	 * is overwritten.
	 */
	private String connectURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setActivity may already have supplied the activity; getActivity is only the fallback.
		if (activity == null) {
			activity = (MainDrawerActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Starting at 0 lets the first fetchPage(1) pass the actualPage != pageNumber check.
		actualPage = 0;
		
		connectURL = activity.getString(R.string.url_tips);
		View view;
		// Any RuntimeException while inflating or initialising is logged and an empty View is
		// returned instead of the list.
		try {
			v = inflater.inflate(R.layout.fragment_list, container, false);
			doBackgroundInit();
			view = v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
			view = new View(activity);
		}
		
		return view;
	}

	@Override
	public void prepareLayout() {
		// Posted to the UI thread because these calls touch views and the options menu.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				setHasOptionsMenu(true);	
			}
		});
		
		entriesPerPage = activity.getResources().getInteger(R.integer.youtube_entries_maxresults_val);
		imageList = new ArrayList<>();
		
		entriesListView = (ListView) v.findViewById(R.id.lv_entries);
		
		// Page button listeners
		btnFirst =  (ImageView) v.findViewById(R.id.tv_first);
		btnFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchPage(1);
			}
		});
		btnLast =  (ImageView) v.findViewById(R.id.tv_last);
		btnLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchPage(totalPages);
				
			}
		});
		btnPrev =  (ImageView) v.findViewById(R.id.tv_prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchPage(actualPage - 1);
				
			}
		});	
		btnNext =  (ImageView) v.findViewById(R.id.tv_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchPage(actualPage + 1);
			}
		});		
		// The AQuery must exist before fetchPage(1), since connect uses aq; doing both in one
		// runnable keeps that order.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				aq = new AQuery(getActivity(), v);
				fetchPage(1);
				
			}
		});		
	}
	
	@Override
	protected void fetchPage(int pageNumber) {
		// Ignored while a request is running, when the page is already shown, or outside
		// 1..totalPages; for example Prev on page 1 asks for page 0 and does nothing.
		if (!isLoading && actualPage != pageNumber && (pageNumber > 0 && pageNumber <= totalPages)) {
			forceFetchPage(pageNumber);
		}
	}
	
	/**
	 * Skips the guards in fetchPage, so doSearch can redraw page 1 even when page 1 is already
	 * current.
	 */
	protected void forceFetchPage(int pageNumber) {
		actualPage = pageNumber;
		updateLayout();
		// Only the first load downloads; later pages come from memory with no further request.
		if (originalNewsList == null) {
			connect(connectURL);
		} else {
			if (newsList == null) {
				newsList = (ArrayList<News>)originalNewsList.clone();
			}
			displayEntries();
		}
	}

	/**
	 * Connects to the given url to get the news list
	 * @param url The url to be connected to get the news list
	 */
	private void connect(String url) {
		showLoading();
		// AQuery finds the callback by the method name "newsCb" on this object, so renaming newsCb
		// silently breaks loading.
		aq.ajax(url, JSONObject.class, this, "newsCb");
	}

	public void newsCb(String url, JSONObject json, AjaxStatus status) {
		// On success, parsing moves off the UI thread and the spinner stays up until
		// displayEntries hides it; a JSON error only hides the spinner, and any other status also
		// offers a retry.
		if (status.getCode() == activity.getResources().getInteger(R.integer.status_ok)) {
			try {
				JSONArray entries = json.getJSONArray(getString(R.string.json_tag_posts));
				ListProcessor listProcessor = new ListProcessor();
				listProcessor.execute(entries);	
			} catch (JSONException e) {
				hideLoading();
				e.printStackTrace();
			}
		} else {
			hideLoading();
			showRefreshAlert();
		}
	}
	
	/**
	 * isLoading also blocks page changes in fetchPage while a request is in flight.
	 */
	private void showLoading() {
		if (!isLoading) {
			v.findViewById(R.id.pb_entries).setVisibility(View.VISIBLE);
			isLoading = true;		
		}
	}
	
	private void hideLoading() {
		if (isLoading) {
			v.findViewById(R.id.pb_entries).setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}

	/**
	 * doInBackground writes the shared list fields off the UI thread; onPostExecute then draws
	 * them on the UI thread.
	 */
	private class ListProcessor extends AsyncTask<JSONArray, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(JSONArray... params) {
			originalNewsList = generateNewsList(params[0]);
			// A clone, so search results never change the full list.
			newsList = (ArrayList<News>) originalNewsList.clone();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}

		@Override
		protected void onPostExecute(Void result) {
			displayEntries();
		}
	}
	
	/**
	 * Calculates and sets the corresponding number of total pages
	 * @param totalEntries totalEntries to be used in the calculation
	 */
	private void setTotalPages(int totalEntries) {
		// An empty list counts as one entry so there is always at least one page and page 1 stays
		// valid. Example: 23 entries at 10 per page gives 23/10 = 2, remainder 3, so 3 pages.
		if (totalEntries == 0) {
			totalEntries = 1;
		}
		totalPages = totalEntries / entriesPerPage;
		if (totalEntries % entriesPerPage != 0) {
			totalPages++;
		}
	}
	
	/**
	 * Build the page and display it
	 */
	private void displayEntries() {
		clearList();
		entriesListView.setVisibility(View.VISIBLE);
		
		setTotalPages(newsList.size());
		updateLayout();
		
		// Example: page 3 at 10 per page with 23 entries gives start 20 and end min(30, 23) = 23,
		// so three rows.
		int startList = (actualPage - 1) * entriesPerPage;
		int endList = (startList + entriesPerPage <= newsList.size()) ? startList + entriesPerPage : newsList.size();
		List<News> pageEntries = newsList.subList(startList, endList);
		
		// The adapter wraps a subList view of newsList, so newsList must not change size while
		// this page is shown.
		ArrayAdapter<News> adapter = new ArrayAdapter<News>(activity, R.layout.list_entry_noimage, pageEntries) {
			 @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 View view = convertView;
				 if (view == null) {
				     LayoutInflater inflater = getLayoutInflater();
				     view = inflater.inflate(R.layout.list_entry_noimage, null);
				 }
				 final News news = getItem(position);
				 
				 AQuery query = new AQuery(getActivity(), view);
				 try {
					 	query.id(R.id.tv_entry).text(news.getTitle());
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 RobotoFontUtils.setRobotoFont(getActivity(), view);
				 
				 // 1-based position in the whole list: row 0 on page 3 at 10 per page gives 21.
				 final int elemPosition = ((actualPage - 1) * entriesPerPage) + position + 1;
				 view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickedNews(news,elemPosition);
					}
				});
				 
				 if(firstLoad){
					 displayNewsDetail(news);
					 firstLoad = false;
				 }
	             return view;
		   }
		};
		// Clearing isLoading here lets later page buttons pass the guard in fetchPage.
		hideLoading();
		entriesListView.setAdapter(adapter);
		
	}
	
	private void displayNewsDetail(News news) {
		

	}

	/**
	 * Builds the news list from the generic JSON list
	 * @param posts The generic JSON list to be parsed
	 * @return The resulting news list
	 */
	private ArrayList<News> generateNewsList(JSONArray posts) {
		// Adds one News per array element even when reading fails, leaving empty title,
		// description or url, so the list size always equals posts.length(); imgURL is always
		// null.
		ArrayList<News> list = new ArrayList<News>();
		for (int i = 0; i < posts.length(); i++) {
			String descr = "";
			String imgURL = null;
			String title = "";
			String url = "";
			try {				
				JSONObject entryData = posts.getJSONObject(i);
				try {
					// Html.fromHtml removes markup and decodes entities before the text is
					// trimmed.
					title = StringUtils.trim(Html.fromHtml(entryData.getString("title_plain")).toString());
					descr = StringUtils.trim(Html.fromHtml(entryData.getString(getString(R.string.json_tag_content))).toString());
					url = entryData.getString(getString(R.string.json_tag_url));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(new News(title, descr, imgURL, url));
		}
		return list;
	}
	
	/**
	 * Yes repeats the same request; No calls the inherited clearActualPage.
	 */
	private void showRefreshAlert() {
		entriesListView.setVisibility(View.VISIBLE);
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
	
	
	/**
	 * The News goes into the bundle as a Gson JSON string; the parent must be a
	 * ParentChildManagerFragment or the cast throws.
	 */
	private void onClickedNews(News item , int elemPosition) {
		ParentChildManagerFragment mngFrag =  (ParentChildManagerFragment) getParentFragment();
		Bundle args = new Bundle();
		Gson gson = new Gson();
		args.putString(getString(R.string.bundle_news), gson.toJson(item));
		args.putInt(getString(R.string.bundle_index), elemPosition);
		mngFrag.addChildFragment(args);	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		// The search item is always shown and expands into an EditText action view, which becomes
		// searchBox.
		MenuItem menuItem = menu.add(Menu.NONE, MainDrawerActivity.MENU_SEARCH, 1, R.string.menu_search); 
		menuItem.setIcon(R.drawable.ic_action_search);
		menuItem.setActionView(R.layout.actionbar_collapsible_edittext); 
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchBox = (EditText) menuItem.getActionView();		
		searchBox.setOnEditorActionListener(this);
		searchBox.setFocusableInTouchMode(true);
		
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				System.out.println("opening search");
				boolean ab = searchBox.requestFocus();
				System.out.println("focus? "+ab);
				
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED );
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				System.out.println("hiding search");
				return true;
			}
		});
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// ACTION_CALL dials the support number directly; if no app can handle it the tap does
		// nothing.
		case MainDrawerActivity.MENU_CALL:
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + getString(R.string.support_number_to_dial)));
				startActivity(callIntent);
			} catch (ActivityNotFoundException e) {
				// No app can place the call; ignored
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only the keyboard Search action is handled; anything else returns false so the default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			doSearch(v.getText().toString());
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			result = true;
		}
		return result;
	}
	
	public void doSearch(String searchEntry) {
		
		// Before the list has loaded there is nothing to search.
		if (originalNewsList == null) {
			return;
		}
		// An empty query makes newsList the very same object as originalNewsList. A query of only
		// spaces trims to "", which every title contains, so it also matches everything.
		if (searchEntry == null || searchEntry.length() == 0) {
			newsList = originalNewsList;
		} else {
			searchEntry = searchEntry.trim().toLowerCase(Locale.getDefault());
			ArrayList<News> outputList = new ArrayList<News>();
			for (News news : originalNewsList) {
				// Case-insensitive substring match on title or description, using the default
				// locale.
				if (news.getTitle().toLowerCase(Locale.getDefault()).contains(searchEntry) ||
						news.getDescription().toLowerCase(Locale.getDefault()).contains(searchEntry)) {
					outputList.add(news);
				}
			}
			newsList = outputList;
		}
		// Page count is updated for the filtered list before showing its first page.
		setTotalPages(newsList.size());
		forceFetchPage(1);
	}

	@Override
	public void setActivity(MainDrawerActivity activity) {
		super.setActivity(activity);
		// Keeps this fragment's own activity field in step with the one passed to the parent
		// class.
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enabled on every resume so the drawer indicator shows while this list is visible.
		activity.setDrawerIndicatorEnabled(true);
	}

	public void setURL(String url) {
		// Used by the next connect, for example a retry from the alert.
		connectURL = url;
	}
	
}
