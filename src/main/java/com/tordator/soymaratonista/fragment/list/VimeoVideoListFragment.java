/*
 * Shows a paged list of a Vimeo channel's videos. Each page takes two requests: fetchPage builds
 * both URLs and connect asks for the channel info, then youtubeCb works out the page count and
 * calls fetchVideos, whose callback vimeoVideosCb fills the ListView with an adapter. AQuery calls
 * both callbacks by their method names on this fragment, so renaming them breaks loading. The
 * inherited isLoading flag is set before each request and cleared in each callback, which blocks
 * overlapping page changes. On a failed request, a dialog lets the user restart from the
 * channel-info request.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.ActivityNotFoundException;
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

import com.actionbarsherlock.view.MenuInflater;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment lists the videos on the Vimeo account fetched through Rest API
 * services.
 */
public class VimeoVideoListFragment extends ListFragment {

    /**
     * Both are set in fetchPage; videosURL carries the page number so that youtubeCb can request
     * the right page after the info call returns.
     */
    private String connectURL, videosURL;
    private MainDrawerActivity activity;

    private EditText searchBox;
    /**
     * Set only in the constructor and cleared after the first row is drawn, so the first video
     * goes to updateDetailFragment once per fragment instance, not once per page.
     */
    private boolean firstLoad;

    public VimeoVideoListFragment() {
        firstLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ensure that the activity isn't null on fragment init
        if (activity == null) {
            // Fills the reference only when setActivity has not already supplied one.
            activity = (MainDrawerActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resetting to 0 makes the later fetchPage(1) pass its actualPage != pageNumber check,
        // even when the view is rebuilt.
        actualPage = 0;
        try {

            v = inflater.inflate(R.layout.fragment_list, container, false);
            doBackgroundInit();

            return v;
        } catch (RuntimeException e) {
            // On any runtime failure while inflating or starting setup, the error is logged under
            // the app name and an empty View is returned so the host still gets a view.
            Log.e(activity.getString(R.string.app_name),
                    activity.getString(R.string.fragment_error_message), e);
            View badView = new View(activity);
            return badView;
        }
    }

    @Override
    public void prepareLayout() {

        // View styling and the options-menu flag are posted to the UI thread, so they run there
        // whichever thread calls prepareLayout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.initCommonViewParams(activity, v);
                setHasOptionsMenu(true);
            }
        });

        imageList = new ArrayList<Bitmap>();
        // Connect ListView
        entriesListView = (ListView) v.findViewById(R.id.lv_entries);

        btnFirst = (ImageView) v.findViewById(R.id.tv_first);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetchPage rejects a page equal to the current one, so pressing First while on
                // page 1 does nothing.
                fetchPage(1);
            }
        });

        btnLast = (ImageView) v.findViewById(R.id.tv_last);
        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPage(totalPages);
            }
        });

        btnPrev = (ImageView) v.findViewById(R.id.tv_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 this asks for page 0, which fetchPage rejects through its pageNumber >
                // 0 check. Next on the last page is rejected the same way by the upper bound.
                fetchPage(actualPage - 1);
            }
        });

        btnNext = (ImageView) v.findViewById(R.id.tv_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPage(actualPage + 1);
            }
        });

        // Posted after the listeners are wired, and aq is created before fetchPage(1) because
        // connect sends its request through aq.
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
        // Accepts only pages from 1 to totalPages, so the first fetch depends on totalPages
        // already being at least 1 before any count has been loaded.
        if (!isLoading && actualPage != pageNumber && pageNumber > 0
                && pageNumber <= totalPages) {
            actualPage = pageNumber;
            updateLayout();
            connectURL = getString(R.string.url_vimeo_info_channel);
            videosURL = getString(R.string.url_vimeo_videos_channel) + "?page=" + pageNumber;
            // Always starts with the channel-info request, so every page change refreshes
            // totalPages before the video list is requested.
            connect(connectURL, R.id.pb_entries);
        }
    }

    private void connect(String url, int progressViewId) {

        isLoading = true;
        clearList();
        if (progressViewId != 0) {
            // progress() shows the given view while the request runs. An id of 0 sends the request
            // without a progress indicator.
            aq.progress(progressViewId).ajax(url, JSONObject.class, this,
                    "youtubeCb");
        } else {
            aq.ajax(url, JSONObject.class, this, "youtubeCb");
        }
    }

    // this is used for general connections (it loads the number of entries and
    // fetches
    // the actual list then)
    public void youtubeCb(String url, JSONObject jsonInfo, AjaxStatus status) {

        // Cleared before the status check, so both success and failure let the user page or retry
        // again.
        isLoading = false;
        entriesListView.setVisibility(View.VISIBLE);

        System.out.println("back from " + url);

        // Success is a match with the status_ok integer resource. Any other code goes to the alert
        // and retry path.
        if (status.getCode() == activity.getResources().getInteger(
                R.integer.status_ok)) {

            try {

                int total = jsonInfo.getInt("total_videos_uploaded");
                // Rounds up the division. With 53 videos and 20 per page, 53 / 20 gives 2, the
                // remainder of 13 adds one, and totalPages becomes 3.
                totalPages = total
                        / getResources().getInteger(
                                R.integer.youtube_entries_maxresults_val);

                if (total % getResources().getInteger(
                        R.integer.youtube_entries_maxresults_val) != 0)
                    totalPages++;

                updateLayout();
                // The video request runs only after the count has been read. If reading the count
                // throws, the page count and the list both stay as they were.
                fetchVideos(videosURL);
            }

            catch (Exception e) {

            }
        }

        else {
            Crouton.showBottomCrouton(activity,
                    activity.getString(R.string.connection_error),
                    Crouton.STYLE_ALERT);

            // Ask the user if they want to reconnect
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog attentionAlert = builder.create();
            attentionAlert.setCancelable(true);
            attentionAlert.setCanceledOnTouchOutside(true);
            attentionAlert.setMessage(activity.getString(R.string.reconnect_msg));

            attentionAlert.setButton(DialogInterface.BUTTON_POSITIVE,
                    activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Retrying repeats the info request with the stored URLs, so the same
                            // page is requested again through youtubeCb.
                            connect(connectURL, R.id.pb_entries);
                        }
                    });

            attentionAlert.setButton(DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            attentionAlert.show();
        }
    }

    private void fetchVideos(String url) {
        // Set again because youtubeCb has just cleared it, so paging stays blocked until
        // vimeoVideosCb runs.
        isLoading = true;
        clearList();
        aq.ajax(url, JSONArray.class, this, "vimeoVideosCb");
    }

    public void vimeoVideosCb(String url, JSONArray jsonVideos, AjaxStatus status) {

        isLoading = false;
        entriesListView.setVisibility(View.VISIBLE);

        if (status.getCode() == activity.getResources().getInteger(
                R.integer.status_ok)) {

            List<JSONObject> entries = new ArrayList<JSONObject>();

            try {
                // Parsing stops at the first element that is not an object. The objects read
                // before it are still shown.
                for (int i = 0; i < jsonVideos.length(); i++) {
                    entries.add(jsonVideos.getJSONObject(i));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // The adapter is bound to this page's entries, so each page replaces the previous
            // adapter instead of adding to it.
            ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(
                    getActivity(), R.layout.list_entry, entries) {
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    // Recycled rows are reused, and every field and the click listener below are
                    // reset for the new position.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(
                                R.layout.list_entry, null);
                    }

                    JSONObject entry = getItem(position);
                    AQuery localAq = new AQuery(getActivity(), convertView);

                    // Fields passed to the entry; the RTSP URL is left empty
                    final String rtspURL = "";
                    String videoID = "";
                    String videoTitle = "";
                    String webURL = "";

                    // Fields start as empty strings, and the reads stop at the first missing key.
                    // If "url" is missing, for example, both webURL and videoID stay empty, while
                    // title and thumbnail are already set.
                    try {
                        videoTitle = entry.getString("title");
                        localAq.id(R.id.tv_entry)
                                .text(videoTitle);
                        String imgURL = entry.getString("thumbnail_medium");
                        // The two true flags ask AQuery to cache the thumbnail in memory and on
                        // file. The zeros give no target width and no fallback image.
                        localAq.id(R.id.iv_entry).image(imgURL,
                                true, true, 0, 0, new BitmapAjaxCallback() {
                                    @Override
                                    public void callback(String url,
                                            ImageView iv, Bitmap bm,
                                            AjaxStatus status) {
                                        iv.setImageBitmap(bm);
                                        // Every decoded thumbnail is also added to the shared
                                        // imageList set up in prepareLayout.
                                        imageList.add(bm);
                                    }
                                });

                        webURL = entry.getString("url");
                        videoID = entry.getString("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Built even when parsing failed, so a click always has an object to pass,
                    // possibly with empty strings.
                    final VideoInfo videoInfo = new VideoInfo();

                    videoInfo.setVideoID(videoID);
                    videoInfo.setTitle(videoTitle);
                    videoInfo.setRtspURL(rtspURL);
                    videoInfo.setWebURL(webURL);

                    // Apply Roboto font family
                    RobotoFontUtils.setRobotoFont(getActivity(), convertView);

                    // Register handler to open the video
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onClickedVideo(videoInfo);
                        }
                    });

                    // Runs during the first getView call, which is whichever row the ListView lays
                    // out first, normally position 0.
                    if (firstLoad) {
                        updateDetailFragment(videoInfo);
                        firstLoad = false;
                    }
                    return convertView;
                }
            };

            entriesListView.setAdapter(adapter);
        }

        else {
            Crouton.showBottomCrouton(activity,
                    activity.getString(R.string.connection_error),
                    Crouton.STYLE_ALERT);

            // Ask the user if they want to reconnect
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog attentionAlert = builder.create();
            attentionAlert.setCancelable(true);
            attentionAlert.setCanceledOnTouchOutside(true);
            attentionAlert.setMessage(activity.getString(R.string.reconnect_msg));

            attentionAlert.setButton(DialogInterface.BUTTON_POSITIVE,
                    activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            connect(connectURL, R.id.pb_entries);
                        }
                    });

            attentionAlert.setButton(DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            attentionAlert.show();
        }
    }

    private void onClickedVideo(VideoInfo videoInfo) {

        // Opens the entry's web URL with ACTION_VIEW, so the device picks the app that shows the
        // video.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoInfo.getWebURL())); 
        startActivity(browserIntent);
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case MainDrawerActivity.MENU_CALL:
                try {
                    // ACTION_CALL dials the support number from a string resource directly instead
                    // of opening the dialer.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent
                            .setData(Uri.parse("tel:"
                                    + getString(R.string.support_number_to_dial)));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                }
                // Reports the item as handled even when no activity could take the call intent.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateDetailFragment(final VideoInfo videoInfo) {
    }

    @Override
    public void setActivity(MainDrawerActivity activity) {
        super.setActivity(activity);
        // Stored here as well as in the parent, so the fragment has the activity before onCreate
        // runs.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the drawer indicator back on each time this list returns to the foreground.
        activity.setDrawerIndicatorEnabled(true);
    }
}
