/*
 * Shows a row of action-bar tabs, one per country calendar plus a Latin America one, and places a
 * CalendarListFragment for the selected tab in the news_list_frag container. prepareLayout runs
 * setupActionBar on the UI thread. setupActionBar rebuilds the tabs and selects the one named by
 * the bundle_section argument, and that selection calls back into onTabSelected. Each tab's
 * fragment is created on its first selection with the tab's URL and cached in fragmentsList by tab
 * position, so returning to a tab reuses the same instance.
 */
package com.tordator.soymaratonista.fragment.manager.tabs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.list.CalendarListFragment;
import com.tordator.soymaratonista.object.ListTabInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.util.SparseArray;

public class CalendarTabManagerFragment extends SupportFragment implements ActionBar.TabListener {

	/**
	 * Keyed by tab position, which follows the order of the addTab calls in setupActionBar.
	 */
	private SparseArray<CalendarListFragment> fragmentsList;
	/**
	 * Stays 0, the first tab, when there are no arguments; onTabSelected updates it on each
	 * selection.
	 */
	private int lastSelectedIndex;
	private Bundle bundle;
	private MainDrawerActivity activity;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {

			v = inflater.inflate(R.layout.fragment_blank, container, false);

			doBackgroundInit();

			return v;
		} catch (RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message),e);
		}

		return new View(activity);
	}

	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				setupActionBar();
				Utils.initCommonViewParams(activity, v);
			}
		});
	}

	private void setupActionBar() {

		LayoutInflater inflater = LayoutInflater.from(activity);
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Clearing the tabs first keeps repeated calls from stacking duplicates; fragmentsList is
		// kept, so cached fragments survive a rebuild.
		ab.removeAllTabs();

		if(fragmentsList == null) {
			fragmentsList = new SparseArray<CalendarListFragment>();
		}

		// The call order fixes tab positions: Argentina is 0 and Latam is 10, so the selected
		// index must lie in 0..10 for getTabAt to find a tab.
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_argentina),MainDrawerActivity.Constants.SECTION_CALENDARIO_ARGENTINA,getString(R.string.url_calendario_argentina)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_brasil),MainDrawerActivity.Constants.SECTION_CALENDARIO_BRASIL,getString(R.string.url_calendario_brasil)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_chile),MainDrawerActivity.Constants.SECTION_CALENDARIO_CHILE,getString(R.string.url_calendario_chile)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_colombia),MainDrawerActivity.Constants.SECTION_CALENDARIO_COLOMBIA,getString(R.string.url_calendario_colombia)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_espana),MainDrawerActivity.Constants.SECTION_CALENDARIO_ESPANA,getString(R.string.url_calendario_espana)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_eeuu),MainDrawerActivity.Constants.SECTION_CALENDARIO_EEUU,getString(R.string.url_calendario_eeuu)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_mexico),MainDrawerActivity.Constants.SECTION_CALENDARIO_MEXICO,getString(R.string.url_calendario_mexico)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_panama),MainDrawerActivity.Constants.SECTION_CALENDARIO_PANAMA,getString(R.string.url_calendario_panama)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_peru),MainDrawerActivity.Constants.SECTION_CALENDARIO_PERU,getString(R.string.url_calendario_peru)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_venezuela),MainDrawerActivity.Constants.SECTION_CALENDARIO_VENEZUELA,getString(R.string.url_calendario_venezuela)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_calendario_latam),MainDrawerActivity.Constants.SECTION_CALENDARIO_LATAM,getString(R.string.url_calendario_latam)));

		bundle = getArguments();

		if(bundle != null){
			// Bundle.getInt returns 0 when bundle_section is absent, which selects the first tab.
			lastSelectedIndex = bundle.getInt(getString(R.string.bundle_section));
		}

		// Tabs were added unselected, so this select call is what triggers onTabSelected and shows
		// the first list.
		ab.getTabAt(lastSelectedIndex).select();
	}

	private void addTab(ActionBar ab,LayoutInflater inflater,ListTabInfo listTabInfo) {
		ActionBar.Tab tab = ab.newTab();
		// Upper-cased with the default locale, so the label follows the device's language
		// settings.
		tab.setText(listTabInfo.getName().toUpperCase(Locale.getDefault()));
		// The tag carries the ListTabInfo so onTabSelected can read the tab's URL.
		tab.setTag(listTabInfo);
		tab.setTabListener(this);
		ab.addTab(tab,false);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction tabFt) {
		// Lookup by position: if Chile, at position 2, is selected first, a fragment for
		// url_calendario_chile is created and stored at key 2.
		CalendarListFragment fragment = fragmentsList.get(tab.getPosition());

		if (fragment == null) {
			fragment = new CalendarListFragment();
			fragment.setURL(((ListTabInfo)tab.getTag()).getUrl());
			fragment.setActivity(activity);
			fragmentsList.append(tab.getPosition(), fragment);
		}

		lastSelectedIndex = tab.getPosition();

		// The supplied tabFt transaction is not used; the fragment is placed through addFragment
		// instead.
		addFragment(fragment,R.id.news_list_frag);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
