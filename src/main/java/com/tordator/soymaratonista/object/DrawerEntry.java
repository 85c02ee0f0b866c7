/*
 * Immutable holder of one drawer row's label; MenuListAdapter shows getSectionName as the row
 * text.
 */
package com.tordator.soymaratonista.object;

/**
 * One row of the navigation drawer.
 */
public class DrawerEntry {

	private String sectionName;

	public DrawerEntry(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionName() {
		return sectionName;
	}
}
