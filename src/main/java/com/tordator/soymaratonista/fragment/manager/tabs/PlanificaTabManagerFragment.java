/*
 * Shows seven training-plan lists as action bar tabs, each tab backed by a list fragment built
 * from the URL in the tab's tag. prepareLayout hops to the UI thread, where setupActionBar
 * rebuilds the tabs and selects the one whose index came in the fragment arguments. That selection
 * fires onTabSelected, which builds or reuses the fragment for that position and places it in
 * news_list_frag. onCreate must run first, since every later step uses the activity stored there.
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

public class PlanificaTabManagerFragment extends SupportFragment implements ActionBar.TabListener {

    private MainDrawerActivity activity;

    /**
     * Fragments keyed by tab position, created lazily and never cleared, so a rebuild of the tabs
     * keeps the lists already built.
     */
    private SparseArray<WPListFragment> fragmentsList;

    private int lastSelectedIndex;

    private Bundle bundle;

    private View v;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDrawerActivity) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View retVal;
        try {
            v = inflater.inflate(R.layout.fragment_blank, container, false);

            doBackgroundInit();

            retVal = v;
        } catch (final RuntimeException e) {
            Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message), e);
            retVal = new View(activity);
        }
        return retVal;
    }

    @Override
    public void prepareLayout() {
        // Action bar changes must run on the UI thread; runOnUiThread runs the block at once when
        // already there and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupActionBar();
                Utils.initCommonViewParams(activity, v);
            }
        });
    }

    private void setupActionBar() {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Clearing first keeps repeated calls from stacking a second set of tabs.
        actionBar.removeAllTabs();

        if (fragmentsList == null) {
            fragmentsList = new SparseArray<WPListFragment>();
        }

        // Positions follow the order of these calls, 0 for caminatas through 6 for ultramaraton,
        // and onTabSelected keys its cache by them.
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_caminatas), MainDrawerActivity.Constants.SECTION_PLANIFICA_CAMINATAS, getString(R.string.url_planifica_caminatas)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_empezar), MainDrawerActivity.Constants.SECTION_PLANIFICA_EMPEZAR, getString(R.string.url_planifica_empezar)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_5), MainDrawerActivity.Constants.SECTION_PLANIFICA_5, getString(R.string.url_planifica_5)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_10), MainDrawerActivity.Constants.SECTION_PLANIFICA_10, getString(R.string.url_planifica_10)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_21), MainDrawerActivity.Constants.SECTION_PLANIFICA_21, getString(R.string.url_planifica_21)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_42), MainDrawerActivity.Constants.SECTION_PLANIFICA_42, getString(R.string.url_planifica_42)));
        addTab(actionBar, inflater, new ListTabInfo(getString(R.string.section_planifica_ultramaraton), MainDrawerActivity.Constants.SECTION_PLANIFICA_ULTRAMARATON, getString(R.string.url_planifica_ultramaraton)));

        bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is missing, which selects the first tab.
            lastSelectedIndex = bundle.getInt(getString(R.string.bundle_section));
        }

        System.out.println("tabs loaded. Selected: " + lastSelectedIndex);
        // The index must lie in 0–6; this select is what triggers the first onTabSelected and so
        // the first list load.
        actionBar.getTabAt(lastSelectedIndex).select();
    }

    private void addTab(ActionBar actionBar, LayoutInflater inflater, ListTabInfo listTabInfo) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setText(listTabInfo.getName().toUpperCase(Locale.getDefault()));
        tab.setTag(listTabInfo);
        tab.setTabListener(this);
        // Passing false stops each add from selecting its tab, so only the explicit select at the
        // end loads a list.
        actionBar.addTab(tab, false);
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction tabFt) {

        // Example: the third tab has position 2; the first time get(2) is null, so a
        // WPListFragment pointed at url_planifica_5 is built and stored under 2, and later picks
        // reuse it.
        WPListFragment fragmentTab = fragmentsList.get(tab.getPosition());

        if (fragmentTab == null) {
            fragmentTab = new WPListFragment();
            fragmentTab.setURL(((ListTabInfo) tab.getTag()).getUrl());
            fragmentTab.setActivity(activity);
            fragmentsList.append(tab.getPosition(), fragmentTab);
        }

        lastSelectedIndex = tab.getPosition();

        // Placement goes through the superclass's addFragment, not through the transaction handed
        // to this callback.
        addFragment(fragmentTab, R.id.news_list_frag);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }


}
