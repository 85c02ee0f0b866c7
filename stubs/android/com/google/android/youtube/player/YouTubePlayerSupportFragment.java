/*
 * Stand-in for the YouTube Android Player API's fragment. This machine has no YouTube player
 * service, so initialising always reports it missing and the caller falls back to the video's
 * web link.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// developerKey is never read here, whereas the real player checks it.
		listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
	}
}
