/*
 * Immutable article record fixed at construction; since Gson serializes by field name, title,
 * description, imageURL and url are the JSON keys that other fragments read back.
 */
package com.tordator.soymaratonista.object;

/**
 * One article, tip or calendar entry. It travels between fragments as Gson JSON.
 */
public class News {

	private String title;
	private String description;
	private String imageURL;
	private String url;

	public News(String title, String description, String imageURL, String url) {
		this.title = title;
		this.description = description;
		this.imageURL = imageURL;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getURL() {
		return url;
	}
}
