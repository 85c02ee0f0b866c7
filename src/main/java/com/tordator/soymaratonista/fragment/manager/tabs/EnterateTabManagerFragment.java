/*
 * Shows five action-bar tabs for news, training, nutrition, conditioning and injuries, and places
 * a WPListFragment for the selected tab in the news_list_frag container. prepareLayout runs
 * setupActionBar on the UI thread. setupActionBar rebuilds the tabs and selects the one given by
 * the bundle_section argument, which calls onTabSelected. Fragments are created on a tab's first
 * selection with its URL and cached by tab position in fragmentsList.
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
import com.tordator.soymaratonista.fragment.list.WPListFragment;
import com.tordator.soymaratonista.object.ListTabInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.util.SparseArray;

public class EnterateTabManagerFragment extends SupportFragment implements ActionBar.TabListener {
	/**
	 * Keyed by tab position, following the order of the addTab calls.
	 */
	private SparseArray<WPListFragment> fragmentsList;
	/**
	 * Stays 0, the news tab, without arguments; each selection updates it.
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

		// Clearing tabs first avoids duplicates on a rebuild, while the cached fragments in
		// fragmentsList are kept.
		ab.removeAllTabs();
		if(fragmentsList == null) {
			fragmentsList = new SparseArray<WPListFragment>();
		}


		// Positions follow this order, from news at 0 to injuries at 4, so the selected index must
		// lie in 0..4.
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_enterate_noticias),MainDrawerActivity.Constants.SECTION_ENTERATE_NOTICIAS,getString(R.string.url_enterate_noticias)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_enterate_entrenamiento),MainDrawerActivity.Constants.SECTION_ENTERATE_ENTRENAMIENTO,getString(R.string.url_enterate_entrenamiento)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_enterate_nutricion),MainDrawerActivity.Constants.SECTION_ENTERATE_NUTRICION,getString(R.string.url_enterate_nutricion)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_enterate_acondicionamiento),MainDrawerActivity.Constants.SECTION_ENTERATE_ACONDICIONAMIENTO,getString(R.string.url_enterate_acondicionamiento)));
		addTab(ab,inflater,new ListTabInfo(getString(R.string.section_enterate_lesiones),MainDrawerActivity.Constants.SECTION_ENTERATE_LESIONES,getString(R.string.url_enterate_lesiones)));

		bundle = getArguments();

		if(bundle != null){
			// Bundle.getInt yields 0 when bundle_section is missing.
			lastSelectedIndex = bundle.getInt(getString(R.string.bundle_section));
		}

		// Tabs were added unselected, so this call is the one that fires onTabSelected.
		ab.getTabAt(lastSelectedIndex).select();
	}

	private void addTab(ActionBar ab,LayoutInflater inflater,ListTabInfo listTabInfo) {
		ActionBar.Tab tab = ab.newTab();
		// Upper-cased with the device's default locale.
		tab.setText(listTabInfo.getName().toUpperCase(Locale.getDefault()));
		tab.setTag(listTabInfo);
		tab.setTabListener(this);
		ab.addTab(tab,false);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction tabFt) {
		// Lookup by position: selecting nutrition, at position 2, the first time creates a
		// fragment for url_enterate_nutricion and stores it at key 2.
		WPListFragment fragment = fragmentsList.get(tab.getPosition());

		if (fragment == null) {
			fragment = new WPListFragment();
			fragment.setURL(((ListTabInfo)tab.getTag()).getUrl());
			fragment.setActivity(activity);
			fragmentsList.append(tab.getPosition(), fragment);
		}

		lastSelectedIndex = tab.getPosition();

		// The supplied tabFt transaction is not used; addFragment places the fragment instead.
		addFragment(fragment,R.id.news_list_frag);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
