/*
 * Downloads a JSON array of posts from the address given to setURL, turns each post into a News
 * object on a background task, and shows them a page at a time in a list with first, previous,
 * next and last buttons. prepareLayout wires the buttons and asks for page 1. forceFetchPage
 * either starts the download (connect, then newsCb, then ListProcessor, then displayEntries) or
 * pages through the list already held in memory. originalNewsList keeps the full download and
 * newsList the list being paged, which a search can narrow. Tapping a row serializes its News with
 * Gson and hands it to the grandparent fragment.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.androidquery.callback.BitmapAjaxCallback;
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
 * Paged news list that can be searched from the action bar. Search is submitted through
 * onEditorAction, which is why the fragment implements the editor listener.
 */
public class WPListFragment extends ListFragment implements TextView.OnEditorActionListener
{
	/**
	 * Created in onCreateOptionsMenu; onEditorAction uses its window token to hide the keyboard.
	 */
	private EditText searchBox;
	/**
	 * Stays null until the first download has been parsed. While it is null, forceFetchPage goes
	 * to the network and doSearch does nothing.
	 */
	private ArrayList<News> originalNewsList;
	/**
	 * The list that displayEntries pages through. It holds a clone of the full list, a search
	 * result, or after a blank search the full list itself.
	 */
	private ArrayList<News> newsList;
	/**
	 * Lets displayNewsDetail run only for the first row rendered by any adapter this fragment
	 * creates.
	 */
	private boolean firstLoad = true;
	/**
	 * Page size from an integer resource; setTotalPages divides by it and displayEntries slices
	 * with it.
	 */
	private int entriesPerPage;
	/**
	 * Set through setURL and used both by the first download and by the retry button.
	 */
	private String connectURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Falls back to the hosting activity when setActivity has not already supplied one.
		super.onCreate(savedInstanceState);
		if (activity == null) 
			activity = (MainDrawerActivity) getActivity();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Reset to 0 so that the first fetchPage(1) passes the "different page" check in
        // fetchPage.
        actualPage = 0;
        View view;
        try
        {
            // The inflated root is kept in v, which prepareLayout and the loading helpers search
            // with findViewById.
            v = inflater.inflate(R.layout.fragment_list, container, false);
            doBackgroundInit();
            view = v;
        } catch (RuntimeException e)
        {
            Log.e(activity.getString(R.string.app_name),activity.getString(R.string.fragment_error_message),e);
            // If building the view throws a RuntimeException, the error is logged and an empty
            // View is returned in place of the list layout.
            view = new View(activity);
        }
        return view;
    }
    
    public void prepareLayout()
    {
    	// runOnUiThread runs this at once when already on the UI thread and queues it otherwise,
    	// so both steps always touch views on the UI thread.
    	activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    Utils.initCommonViewParams(activity, v);
                    // Enable the menu for actions
                    setHasOptionsMenu(true);
                }
            });

    	// Must be read before any page is displayed, because setTotalPages divides by it.
    	entriesPerPage = activity.getResources().getInteger(R.integer.youtube_entries_maxresults_val);
        imageList = new ArrayList<Bitmap>();

        entriesListView = (ListView) v.findViewById(R.id.lv_entries);

        btnFirst = (ImageView) v.findViewById(R.id.tv_first);
        btnFirst.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    fetchPage(1);
                }
            });

        btnLast = (ImageView) v.findViewById(R.id.tv_last);
        btnLast.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                fetchPage(totalPages);
            }
        });

        btnPrev = (ImageView) v.findViewById(R.id.tv_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // On page 1 this asks for page 0, which the range check in fetchPage rejects.
                fetchPage(actualPage-1);
            }
        });

        btnNext = (ImageView) v.findViewById(R.id.tv_next);
        btnNext.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Beyond the last page the request is rejected by fetchPage, so no bounds check is
                // needed here.
                fetchPage(actualPage+1);
            }
        });

        activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// aq must exist before the first fetch, because connect issues the request through
				// it.
				aq = new AQuery(getActivity(),v);
				fetchPage(1);
			}
		});
    }
    
    @Override
    protected void fetchPage(int pageNumber)
    {
         // Ignores the request while a download is running, when the page is already shown, or
         // when it is outside 1..totalPages. For example, with 3 pages on page 3, "next" asks for
         // 4 and nothing happens.
         if (!isLoading && actualPage != pageNumber && pageNumber > 0 && pageNumber <= totalPages)
             forceFetchPage(pageNumber);
    }
    
    protected void forceFetchPage(int pageNumber) 
    {
        // Skips the checks in fetchPage. doSearch relies on this to redraw page 1 even when page 1
        // is already shown.
        actualPage = pageNumber;
        updateLayout();
        // Only the first load uses the network. Later page changes are cut from the list held in
        // memory.
        if (originalNewsList == null) 
        	connect(connectURL);
        else 
        {
            if (newsList == null) 
            	newsList = (ArrayList<News>) originalNewsList.clone();
            displayEntries();
        }
    }
    
    private void connect (String url) 
    {
        showLoading();
        // AQuery finds the callback by the method name "newsCb" and calls it with the signature
        // (String, JSONObject, AjaxStatus), so renaming newsCb breaks delivery.
        aq.ajax(url, JSONObject.class, this, "newsCb");
    }
    
    public void newsCb (String url, JSONObject json, AjaxStatus status) 
    {
        // Success is judged by comparing the HTTP code with an integer resource. Any other code
        // hides the spinner and offers a retry.
        if (status.getCode() == activity.getResources().getInteger(R.integer.status_ok))
        {
            try 
            {
                // Parsing moves to ListProcessor off the UI thread. The spinner stays visible
                // until displayEntries hides it.
                JSONArray entries = json.getJSONArray(getString(R.string.json_tag_posts));
                ListProcessor listProcessor = new ListProcessor();
                listProcessor.execute(entries);
            } catch (JSONException e) 
            {
                // Malformed JSON, like a bad status, hides the spinner and offers a retry.
                hideLoading();
                e.printStackTrace();
                showRefreshAlert();
            }
        }
        else 
        {
        	hideLoading();
            showRefreshAlert();
        }
    }
    
    private void showLoading() 
    {
        // The flag makes repeated calls harmless. While it is true, fetchPage refuses every page
        // change.
        if (!isLoading) 
        {
        	 v.findViewById(R.id.pb_entries).setVisibility(View.VISIBLE);
             isLoading = true;
        }
    }
    
    private void hideLoading() 
    {
        if (isLoading) 
        {
        	 v.findViewById(R.id.pb_entries).setVisibility(View.INVISIBLE);
             isLoading = false;
        }
    }
    
    private void setTotalPages(int totalEntries) 
    {
        // An empty list still counts as one page, so page 1 stays a valid target for fetchPage.
        if (totalEntries == 0) 
        	totalEntries = 1;
        // Rounds up. With 10 per page, 23 entries give 2 and then 3 pages, while 20 entries give
        // exactly 2.
        totalPages = totalEntries / entriesPerPage;
        if (totalEntries % entriesPerPage != 0)
            totalPages += 1;
    }
    
    private void displayEntries()
    {
        clearList();
        entriesListView.setVisibility(View.VISIBLE);
        setTotalPages(newsList.size());
        updateLayout();
        
        // Cuts out the current page. On page 3 with 10 per page and 23 entries, start is 20 and
        // end is min(30, 23) = 23, so 3 rows are shown.
        int startList = (actualPage - 1) * entriesPerPage;
        int endList = ((startList + entriesPerPage) <= newsList.size())? (startList + entriesPerPage):newsList.size();

        // subList returns a view backed by newsList, not a copy.
        final List<News> pageEntries = newsList.subList(startList, endList);
        ArrayAdapter<News> adapter = new ArrayAdapter<News>(activity, R.layout.list_entry, pageEntries) 
        {
            public View getView(final int position, View convertView, ViewGroup parent) 
            {
                // A recycled row view is reused, and a new one is inflated only when none is
                // given.
                if (convertView == null) 
                    convertView = getLayoutInflater().inflate(R.layout.list_entry, null);
                final News news = getItem(position);

                AQuery localAq = new AQuery(getActivity(), convertView);

                try 
                {
                    localAq.id(R.id.tv_entry).text(news.getTitle());
                    // Loads the image with memory and file caching, no target width and no
                    // fallback image, showing pb_entry while it loads. Each delivered bitmap is
                    // also added to imageList.
                    localAq.id(R.id.iv_entry).progress(R.id.pb_entry).image(news.getImageURL(), true, true, 0, 0, new BitmapAjaxCallback() 
                    {
                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) 
                        {
                            iv.setImageBitmap(bm);
                            imageList.add(bm);
                        }
                    });
                } catch(Exception ex)
                {
                    // A failure while filling one row is only printed, and the row is still
                    // returned.
                    ex.printStackTrace();
                }

                RobotoFontUtils.setRobotoFont(getActivity(),convertView);

                // 1-based position across all pages. Position 0 on page 2 with 10 per page gives
                // 11.
                final int elemPosition = (position+1)+((actualPage-1)*entriesPerPage);

                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onClickedNews(news,elemPosition);
                    }
                });

                if (firstLoad)
                {
                    displayNewsDetail(news);
                    firstLoad = false;
                }

                return convertView;
            }
        };
        // The spinner is cleared before the adapter is attached, which also lets fetchPage accept
        // new requests again.
        hideLoading();
        entriesListView.setAdapter(adapter);
    }
    
    /**
     * Shows a connection-error message and asks whether to reconnect. "Yes" repeats the full
     * download and "No" calls clearActualPage.
     */
    private void showRefreshAlert() 
    {
        entriesListView.setVisibility(View.VISIBLE);
        Crouton.showBottomCrouton(activity,activity.getString(R.string.connection_error), Crouton.STYLE_ALERT);
        AlertDialog attentionAlert = new AlertDialog.Builder(activity).create();
        attentionAlert.setCancelable(true);
        attentionAlert.setCanceledOnTouchOutside(true);
        attentionAlert.setMessage(activity.getString(R.string.reconnect_msg));
        attentionAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.yes), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.cancel();
                connect(connectURL);
            }
        });
        attentionAlert.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.no), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.cancel();
                clearActualPage();
            }
        });

        attentionAlert.show();
    }
    
    /**
     * Builds exactly one News per array element. Each field starts as "", so a post with missing
     * keys still yields an entry. For example, a post without custom_fields keeps its title and
     * content but gets "" for the image and the link.
     */
    private ArrayList<News> generateNewsList(JSONArray entries)
    {
        ArrayList<News> list = new ArrayList<News>();
        String descr, imgURL, title, url;
        for (int i = 0; i < entries.length(); i++)
        {
            descr = imgURL = title = url = "";
                try
                {
                    JSONObject entry = entries.getJSONObject(i);

                    try
                    {
                        // The title has its HTML markup stripped, while the content is only
                        // trimmed and keeps its markup.
                        title = StringUtils.trim(Html.fromHtml(entry.getString("title_plain")).toString());
                        descr = StringUtils.trim(entry.getString("content"));
                        // The image address is the first element of custom_fields.image_value.
                        imgURL = (String)(entry.getJSONObject("custom_fields")).getJSONArray("image_value").get(0);
                        url = entry.getString(getString(R.string.json_tag_url));
                    }
                    catch (JSONException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex) 
                {
                    ex.printStackTrace();
                }
            News news = new News(title, descr, imgURL, url);
            
            list.add(news);
        }
        return list;
    }
    
    private void onClickedNews(News news, int index)
    {
        // The cast assumes the list sits two levels below a ParentChildManagerFragment.
        ParentChildManagerFragment managerFragment = (ParentChildManagerFragment)getParentFragment().getParentFragment();

        Bundle bundle = new Bundle();

        Gson gson = new Gson();
        // The selected News travels as a Gson JSON string together with its 1-based position in
        // the whole list.
        bundle.putString(getString(R.string.bundle_news),gson.toJson(news));
        bundle.putInt(getString(R.string.bundle_index), index);
        managerFragment.addChildFragment(bundle);
    }
    
    private void displayNewsDetail(News news)
    {
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        MenuItem searchItem = menu.add(Menu.NONE, MainDrawerActivity.MENU_SEARCH, 1, R.string.menu_search);
        searchItem.setIcon(R.drawable.ic_action_search);
        searchItem.setActionView(R.layout.actionbar_collapsible_edittext);

        // The search box is always shown as an icon that expands into an edit field.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchBox = (EditText) searchItem.getActionView();
        searchBox.setOnEditorActionListener(this);
        searchBox.setFocusableInTouchMode(true);
        
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() 
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) 
            {
                System.out.println("opening search");
                System.out.println("focus? "+searchBox.requestFocus());
                // When the field expands, it takes focus and the keyboard is forced open.
                InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) 
            {
                System.out.println("hiding search");
                // Collapsing the field leaves the current search result in place.
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean resp;
        switch (item.getItemId()) 
        {
            // Places a call to the support number. If no activity can handle the call, the
            // exception is swallowed, and the item counts as handled either way.
            case MainDrawerActivity.MENU_CALL:
                try
                {
                	Intent callIntent = new Intent(Intent.ACTION_CALL);
            		callIntent.setData(Uri.parse("tel:"+getString(R.string.support_number_to_dial)));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException ex)
                {
                }
                resp = true;
            break;
            default:
                resp = super.onOptionsItemSelected(item);
            break;
        }
        return resp;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
    {
        // Only the keyboard's search action runs a search. Other actions return false so the
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            doSearch(v.getText().toString());
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            return true;
        }
        return false;
    }
    
    public void doSearch(String searchString) 
    {
        // Before the list has loaded there is nothing to search.
        if (originalNewsList == null) 
        	return;
        // A null or empty query shows the full list again, using that same list instance.
        if (searchString == null || searchString.length() == 0) 
        	newsList = originalNewsList;
        else 
        {
            // The match is a case-insensitive substring test on title or description. For example,
            // "MAR" matches a title containing "maratón".
            searchString = searchString.trim().toLowerCase(Locale.getDefault());
            ArrayList<News> outputList = new ArrayList<News>();
            for (News news : originalNewsList) 
            {
                if (news.getTitle().toLowerCase(Locale.getDefault()).contains(searchString) ||
                    news.getDescription().toLowerCase(Locale.getDefault()).contains(searchString)) 
                {
                    outputList.add(news);
                }
            }
            newsList = outputList;
        }
        setTotalPages(newsList.size());
        // Redraws page 1 from memory because originalNewsList is already set. displayEntries then
        // recomputes totalPages for the filtered list.
        forceFetchPage(1);
    }
    
    /**
     * Parses the posts off the UI thread and displays them back on the UI thread.
     */
    private class ListProcessor extends AsyncTask<JSONArray, Void, Void>
    {
        @Override
        protected Void doInBackground(JSONArray... params) 
        {
            originalNewsList = generateNewsList(params[0]);
            // A shallow clone, so a later search can replace newsList without changing the full
            // list.
            newsList = (ArrayList<News>) originalNewsList.clone();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after doInBackground has filled both lists.
            displayEntries();
        }
    }
    
    @Override
    public void setActivity (MainDrawerActivity activity) 
    {
    	// Keeps the parent's copy and this fragment's field pointing at the same activity.
    	super.setActivity(activity);
		this.activity = activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Turns the drawer indicator back on whenever this list becomes visible again.
        activity.setDrawerIndicatorEnabled(true);
    }
    
    /**
     * Must be called before the first fetch, because connect and the retry both read connectURL.
     */
    public void setURL(String url)
    {
    	connectURL = url;
    }
}
