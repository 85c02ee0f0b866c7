/*
 * Immutable description of one tab, fixed in the constructor; callers read its title through
 * getName and the address of its list through getUrl.
 */
package com.tordator.soymaratonista.object;

import com.tordator.soymaratonista.MainDrawerActivity;

/**
 * One action bar tab of a list section: its title, its section and the address of its list.
 */
public class ListTabInfo {

	private String name;
	private MainDrawerActivity.Constants section;
	private String url;

	public ListTabInfo(String name, MainDrawerActivity.Constants section, String url) {
		this.name = name;
		this.section = section;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
