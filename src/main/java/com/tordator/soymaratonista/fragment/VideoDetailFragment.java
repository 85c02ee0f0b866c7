/*
 * Shows one video's title and plays the video in an embedded YouTube player fragment, opening the
 * video's web URL in another app when the player cannot start. The video comes as JSON under the
 * bundle_video key in the fragment arguments. prepareLayout, the superclass layout hook, decodes
 * it on the UI thread. When the JSON is present, displayVideo sets the title and
 * playOnYouTubePlayer adds and initializes the player. Views are looked up through the root view v
 * inflated in onCreateView, so that method must run before any of the others. The activity
 * reference comes from onCreate or setActivity and supplies strings, the UI thread and the API
 * key.
 */
package com.tordator.soymaratonista.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.VideoInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.ProgressBar;

public class VideoDetailFragment extends com.tordator.soymaratonista.utils.SupportFragment {

	/**
	 * Root of the inflated layout; every later findViewById and AQuery lookup goes through it.
	 */
	private View v;
	private AQuery aq;
	private MainDrawerActivity activity;
	private VideoInfo videoInfo;


	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public VideoDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is a MainDrawerActivity and throws ClassCastException
		// otherwise; setActivity can replace this reference later.
		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rv;
		// If inflating or starting the background init throws, the error is logged and an empty
		// plain View is returned so the fragment still has a view.
		try {
			this.v = inflater.inflate(R.layout.fragment_video_detail,
					container, false);
			
			
			doBackgroundInit();
			rv = v;


		} catch (RuntimeException re) {
			Log.e(activity.getString(R.string.app_name),
					activity.getString(R.string.fragment_error_message), re);
			
			rv = new View(activity);
		}
		return rv;
	}

	@Override
	public void prepareLayout() {

		// Posted to the UI thread because it touches views and the action bar.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				
				
				ActionBar actionbar = getSupportActionBar();
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				
				// Null when there are no arguments or the key is missing, in which case only the
				// common view setup happens.
				videoInfo = getVideoInfoFromBundle(getArguments());
				
				if(videoInfo!=null){
					displayVideo();
				}
			}
		});
	}
	
	
	/**
	 * Shows the video title and starts the player
	 */
	private void displayVideo(){
		aq = new AQuery(getActivity(), v);
		
		aq.id(R.id.video_detail_title_tv).text(videoInfo.getTitle(), true);
		// START PLAYER
		playOnYouTubePlayer();
	}	
	
	/**
	 * Hides both the plain video view and the player container, and shows the progress bar until
	 * the player reports success or failure.
	 */
	private void playOnYouTubePlayer() {
		((VideoView) v.findViewById(R.id.vv_container)).setVisibility(View.INVISIBLE);
		((FrameLayout) v.findViewById(R.id.youtube_fragment)).setVisibility(View.INVISIBLE);
		final ProgressBar pb = (ProgressBar)v.findViewById(R.id.pb_entry);
		pb.setVisibility(View.VISIBLE);
		
	    YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
	    // The player fragment goes into the youtube_fragment container, which stays invisible
	    // until initialization succeeds.
	    addFragment(youTubePlayerFragment, R.id.youtube_fragment);
	    
	    youTubePlayerFragment.initialize(activity.getString(R.string.api_key), new YouTubePlayer.OnInitializedListener() {
			
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
				pb.setVisibility(View.INVISIBLE);
				((FrameLayout) v.findViewById(R.id.youtube_fragment)).setVisibility(View.VISIBLE);
				// cueVideo loads the video without auto-playing it; it is skipped when the player
				// was restored with its own state or when there is no video ID.
				if (!wasRestored && videoInfo!=null && videoInfo.getVideoID()!=null) {
					player.cueVideo(videoInfo.getVideoID());
				}	
				
			}
			
			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult reason) {
				pb.setVisibility(View.INVISIBLE);
				// When initialization fails, the video is handed to an external viewer by its web
				// URL, and this screen closes.
				openVideoOnExternalApp();
			}
		});
	    

	}
	
	private void openVideoOnExternalApp(){
		((FrameLayout) v.findViewById(R.id.youtube_fragment)).setVisibility(View.INVISIBLE);
		startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse(videoInfo.getWebURL())));
		finish();
	}
	
	private void playOnStandardPlayer(){
	}




	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		// Dials the support number with ACTION_CALL. A missing handler is ignored, and the item
		// still counts as handled.
		case MainDrawerActivity.MENU_CALL: {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ activity
								.getString(R.string.support_number_to_dial)));
				startActivity(callIntent);
			} catch (ActivityNotFoundException e) {

			}
			break;
		}
		// The up arrow enabled in prepareLayout closes this screen.
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	/**
	 * Decodes the VideoInfo JSON stored in the arguments with Gson; returns null for a null bundle
	 * or an absent key.
	 */
	private VideoInfo getVideoInfoFromBundle(Bundle bundle) {
		VideoInfo rv = null;
		if (bundle != null) { 
			String videoInfoJSON = bundle.getString(activity.getString(R.string.bundle_video));
			if(videoInfoJSON!=null){
				Gson gson = new Gson();
				rv =  gson.fromJson(videoInfoJSON, VideoInfo.class);
			}
		}
		return rv;
	}	

	public void setActivity(MainDrawerActivity activity) {
		this.activity = activity;
	}

 

}
