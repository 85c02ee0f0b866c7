/*
 * Shows the multimedia section as action bar tabs, currently a single YouTube tab backed by a
 * video list fragment. prepareLayout runs setupActionBar on the UI thread, which rebuilds the tab
 * bar and selects the index from the arguments; that selection triggers onTabSelected, which
 * creates the fragment once per position and shows it. The fragment cache survives repeated setup
 * because it lives in a field.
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
import com.tordator.soymaratonista.fragment.list.YoutubeVideoListFragment;
import com.tordator.soymaratonista.object.ListTabInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.util.SparseArray;

public class VideoTabManagerFragment extends SupportFragment implements ActionBar.TabListener {

    private MainDrawerActivity activity;

    /**
     * Fragments keyed by tab position, kept across tab rebuilds so the video list is created only
     * once.
     */
    private SparseArray<Fragment> fragmentsList;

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
            v = inflater.inflate(R.layout.fragment_blank, container , false);

            doBackgroundInit();

            retVal = v;
        } catch (final RuntimeException e) {
            Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message), e);
            // On any runtime failure the error is logged and an empty View is returned in place of
            // the layout.
            retVal = new View(activity);
        }
        return retVal;
    }

    @Override
    public void prepareLayout() {
        // Tab setup changes the action bar, which must happen on the UI thread.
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
        actionBar.removeAllTabs();

        if (fragmentsList == null) {
            fragmentsList = new SparseArray<Fragment>();
        }

        // The URL is empty because onTabSelected never reads it for this tab; the tag only
        // supplies the name.
        addTab(actionBar, inflater, new ListTabInfo("YouTube", MainDrawerActivity.Constants.SECTION_MULTIMEDIA_YOUTUBE, ""));

        bundle = getArguments();

        if (bundle != null) {
            // With a single tab, the only index getTabAt accepts is 0, which is also what getInt
            // returns when the key is absent.
            lastSelectedIndex = bundle.getInt(getString(R.string.bundle_section));
        }

        // Selecting fires onTabSelected, which loads the video list.
        actionBar.getTabAt(lastSelectedIndex).select();
    }

    private void addTab(ActionBar actionBar, LayoutInflater inflater, ListTabInfo listTabInfo) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setText(listTabInfo.getName().toUpperCase(Locale.getDefault()));
        tab.setTag(listTabInfo);
        tab.setTabListener(this);
        // False keeps the add from selecting the tab, so the select above is the single trigger.
        actionBar.addTab(tab, false);
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction tabFt) {

        Fragment fragmentTab = fragmentsList.get(tab.getPosition());

        if (fragmentTab == null) {
            // The video fragment needs no URL or activity set, unlike the list tabs elsewhere.
            fragmentTab = new YoutubeVideoListFragment();
            fragmentsList.append(tab.getPosition(), fragmentTab);
        }

        lastSelectedIndex = tab.getPosition();

        // The fragment goes into news_list_frag through the superclass's addFragment, not through
        // the supplied transaction.
        addFragment(fragmentTab, R.id.news_list_frag);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }


}
