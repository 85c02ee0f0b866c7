/*
 * Stand-in for HoloEverywhere 1.6's Activity: a thin layer over ActionBarSherlock's
 * SherlockFragmentActivity that hands out HoloEverywhere's LayoutInflater and hands the action
 * bar's menu calls on to fragments nested in child fragment managers.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.Watson;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class Activity extends SherlockFragmentActivity {

	private LayoutInflater inflater;

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	public Context getSupportActionBarContext() {
		return getSupportActionBar().getThemedContext();
	}

	/*
	 * ActionBarSherlock's menu dispatch visits only the activity's own fragments. As the support
	 * library's FragmentManager does for its menus, the calls also reach the fragments of child
	 * fragment managers, at any depth, while they and their parents are added and not hidden.
	 */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean show = super.onCreatePanelMenu(featureId, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			for (Fragment fragment : nestedMenuFragments()) {
				if (fragment instanceof Watson.OnCreateOptionsMenuListener) {
					((Watson.OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, getSupportMenuInflater());
					show = true;
				}
			}
		}
		return show;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		boolean show = super.onPreparePanel(featureId, view, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			for (Fragment fragment : nestedMenuFragments()) {
				if (fragment instanceof Watson.OnPrepareOptionsMenuListener) {
					((Watson.OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
					show = true;
				}
			}
			show &= menu.hasVisibleItems();
		}
		return show;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (super.onMenuItemSelected(featureId, item)) {
			return true;
		}
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			for (Fragment fragment : nestedMenuFragments()) {
				if (fragment instanceof Watson.OnOptionsItemSelectedListener
						&& ((Watson.OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
					return true;
				}
			}
		}
		return false;
	}

	private List<Fragment> nestedMenuFragments() {
		List<Fragment> nested = new ArrayList<Fragment>();
		addNestedMenuFragments(getSupportFragmentManager().getFragments(), false, nested);
		return nested;
	}

	private static void addNestedMenuFragments(List<Fragment> fragments, boolean isNested, List<Fragment> nested) {
		if (fragments == null) {
			return;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null || !fragment.isAdded() || fragment.isHidden()) {
				continue;
			}
			if (isNested && fragment.hasOptionsMenu() && fragment.isMenuVisible()) {
				nested.add(fragment);
			}
			addNestedMenuFragments(fragment.getChildFragmentManager().getFragments(), true, nested);
		}
	}
}
