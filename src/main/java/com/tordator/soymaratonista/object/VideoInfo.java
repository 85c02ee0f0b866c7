/*
 * Mutable bean for one video, filled through setters and sent between fragments as Gson JSON; Gson
 * copies all four private fields by name, so rtspURL travels in that JSON too.
 */
package com.tordator.soymaratonista.object;

/**
 * One video of a channel list. It travels between fragments as Gson JSON.
 */
public class VideoInfo {

	private String videoID;
	private String title;
	private String webURL;
	private String rtspURL;

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	public void setRtspURL(String rtspURL) {
		this.rtspURL = rtspURL;
	}
}
