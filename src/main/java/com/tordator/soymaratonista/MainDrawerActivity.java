/*
 * Hosts the app's sections in one content frame and switches between them from a navigation
 * drawer, the action bar home button and back-key handling. A drawer tap passes its row position
 * to selectFragment, which turns it into a Constants value and, if the section is not already
 * shown, has displayFragment build or reuse its fragment and replace the frame. Fragment
 * instances, the last shown fragment, a registered child FragmentManager and camera capture paths
 * sit in one MyStateSaver. That object is handed back through
 * onRetainCustomNonConfigurationInstance and picked up again in onCreate, so it outlives rotation.
 * Camera results come back through onActivityResult and move the user to the multimedia section.
 */
package com.tordator.soymaratonista;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.FileUtils;
import com.tordator.android.utils.TordatorHoloActivity;
import com.tordator.soymaratonista.fragment.AppInfoFragment;
import com.tordator.soymaratonista.fragment.CalculaFragment;
import com.tordator.soymaratonista.fragment.CalendarDetailFragment;
import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.NewsDetailFragment;
import com.tordator.soymaratonista.fragment.RunFragment;
import com.tordator.soymaratonista.fragment.list.CarreraListFragment;
import com.tordator.soymaratonista.fragment.list.TipsListFragment;
import com.tordator.soymaratonista.fragment.manager.GalleryManagerFragment;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.CalendarTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.EnterateTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.PlanificaTabManagerFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.VideoTabManagerFragment;
import com.tordator.soymaratonista.object.DrawerEntry;
import com.tordator.soymaratonista.utils.MenuListAdapter;

import java.io.File;
import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;

public class MainDrawerActivity extends TordatorHoloActivity {
	
	/**
	 * Ordinals do three jobs: they are drawer row positions, keys of fragmentsList and the camera
	 * request code. The first six values must stay in the same order as the six rows added in
	 * setupDrawer. For example, row 4 maps through Constants.values()[4] to SECTION_CALCULA.
	 * CAPTURE_PICTURE_INTENT has ordinal 38; both startCamera and onActivityResult use ordinal(),
	 * so reordering keeps them matched.
	 */
	public enum Constants {
		SECTION_HOME,
		SECTION_TIP_DEL_DIA,
		SECTION_MIS_CARRERAS,
		SECTION_YTCHANNEL,
		SECTION_CALCULA,
		SECTION_ABOUT,
		SECTION_CALENDARIO,
		SECTION_PLANIFICA,
		SECTION_ENTERATE,
		SECTION_MULTIMEDIA,
		SECTION_CORRE,
		SECTION_SEPARATOR,
		
		SECTION_ENTERATE_NOTICIAS,
		SECTION_ENTERATE_NUTRICION,
		SECTION_ENTERATE_ACONDICIONAMIENTO,
		SECTION_ENTERATE_LESIONES,
		SECTION_ENTERATE_COMENZAR,
		SECTION_ENTERATE_ENTRENAMIENTO,
		
		SECTION_PLANIFICA_CAMINATAS,
		SECTION_PLANIFICA_EMPEZAR,
		SECTION_PLANIFICA_5,
		SECTION_PLANIFICA_10,
		SECTION_PLANIFICA_21,
		SECTION_PLANIFICA_42,
		SECTION_PLANIFICA_ULTRAMARATON,
		SECTION_PLANIFICA_RECUPERACION,
		
		SECTION_CALENDARIO_ARGENTINA,
		SECTION_CALENDARIO_BRASIL,
		SECTION_CALENDARIO_CHILE,
		SECTION_CALENDARIO_COLOMBIA,
		SECTION_CALENDARIO_ESPANA,
		SECTION_CALENDARIO_EEUU,
		SECTION_CALENDARIO_MEXICO,
		SECTION_CALENDARIO_PANAMA,
		SECTION_CALENDARIO_PERU,
		SECTION_CALENDARIO_VENEZUELA,
		SECTION_CALENDARIO_LATAM,
		SECTION_CALENDARIO_REST,
		
		CAPTURE_PICTURE_INTENT,
		
		MENU_SHARE,
		SECTION_MULTIMEDIA_YOUTUBE,
		MENU_PICTURE,
		MENU_DELETE
	}
	
	/**
	 * The capture result is compared against the platform's OK and CANCELED result codes under
	 * these names.
	 */
	public static final int CAPTURE_PICTURE_INTENT_TAKEN = Activity.RESULT_OK;
	public static final int CAPTURE_PICTURE_INTENT_DISCARDED = Activity.RESULT_CANCELED;
	
	public static final int MENU_SEARCH = 1;
	public static final int MENU_CALL = 2;
	public static final int MENU_INFO = 3;
	public static final int MENU_WARRANTY = 4;
	public static final int MENU_OTHERS = 5;
	public static final int MENU_SHARE = 6;
	
	/**
	 * Refers to the activity from inside anonymous listeners, where this would mean the listener.
	 */
	private MainDrawerActivity _this;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuListAdapter mMenuAdapter;
	/**
	 * Navigation mode saved by openDrawer and put back by closeDrawer.
	 */
	private int actionBarNavMode;
	/**
	 * When false, openDrawer does nothing, so the home button cannot open the drawer.
	 */
	private boolean isDrawerEnabled;
	/**
	 * True only between an openDrawer call and the next closeDrawer; a drawer opened by a swipe
	 * leaves it false.
	 */
	private boolean isDrawerOpen;
	
	/**
	 * Key under which FileUtils stores whether the startup notice should still be shown.
	 */
	private final String HAS_SHOWN_DIALOG = "HAS_SHOWN_DIALOG";
		
	private MyStateSaver data;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_layout);	
		
		System.out.println("ON CREATE ACTIVITY");
		
		_this = this;
		
		// Returns the object given by onRetainCustomNonConfigurationInstance before a
		// configuration change, so fragments and capture paths carry over a rotation; it is null
		// on a fresh start.
		data = (MyStateSaver) getLastCustomNonConfigurationInstance();				
		if(data==null) {
			// First launch of the app
			System.out.println("DATA WAS NULL!!! =(");
			data = new MyStateSaver();									
		}
		
		isDrawerEnabled = true;
		
		prepareActionBar();
		doBackgroundInit();
	}
	
	public int getSectionPosition(Constants section) {
		return section.ordinal();
	}
	
	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override	
	protected void prepareLayout() {
		// The drawer and dialog touch views, so the work is posted to the UI thread whatever
		// thread calls prepareLayout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupDrawer();
				
				// firstLoad is true only in a new MyStateSaver, so a rotated activity rebuilds the
				// drawer without showing the notice or adding home again.
				if(data.firstLoad) {
					data.firstLoad = false;
					showDataAlert();
				}
				
			}
		});
	}
	
	private void setupDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		
		mMenuAdapter = new MenuListAdapter(this);
		
		// Six rows are added, and their positions 0 to 5 must match the first six Constants
		// ordinals because clicks are mapped by position.
		addDrawerSection(getString(R.string.home));
		
		addDrawerSection(getString(R.string.section_tip_del_dia));
		
		addDrawerSection(getString(R.string.section_my_runs));
		
		addDrawerSection(getString(R.string.section_ytchannel));
		
		addDrawerSection(getString(R.string.section_calcula));
		
		addDrawerSection(getString(R.string.section_about));
		
		mDrawerList.setAdapter(mMenuAdapter);
		
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectFragment(position);
			}
		});
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// A drawer closed by a swipe or an outside tap is closed the same way as by the
				// home button, so the flag and the navigation mode follow it.
				closeDrawer();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);      
		
		// Matches the indicator icon to the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}
	
	private void addDrawerSection(String sectionName) {
		mMenuAdapter.addSeparatorItem(new DrawerEntry(sectionName));
	}

	public void selectFragment(int fragmentID) {
		selectFragment(fragmentID,null,false);
	}
	
	public void selectFragment(Constants fragmentID) {
		selectFragment(fragmentID,null,false);
	}	
	
	public void refreshFragment(Constants fragmentID) {
		selectFragment(fragmentID,null,true);
	}
	
	/**
	 * Converts a raw position to its enum value; a position outside the enum's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void selectFragment(int fragmentID, Bundle bundle, boolean allowRefresh) {
		selectFragment(Constants.values()[fragmentID], bundle, allowRefresh);
	}
	
	/**
	 * Decides whether to show a section and always closes the drawer afterwards, so tapping the
	 * section already shown still dismisses the menu. allowRefresh forces a rebuild. Without it,
	 * the section is shown only when no fragment is saved under its key or the saved one is no
	 * longer added.
	 */
	public void selectFragment(final Constants fragmentID, final Bundle bundle, boolean allowRefresh) {
		boolean doSelection = false;
		
		if(isSeparator(fragmentID)) {
			doSelection = false;
		} else {
			if(allowRefresh) {
				doSelection = true;
			} else {
				if((getFragment(fragmentID) == null) || (!getFragment(fragmentID).isAdded())) {
					doSelection = true;
				}
			}
		}
		if(doSelection) {
			
			// Highlight the selected item in the menu
			if(mDrawerList != null) {
				// mDrawerList is null until setupDrawer runs, for example when loadNextSection
				// runs straight after a recreation.
				this.mDrawerList.setItemChecked(getSectionPosition(fragmentID), true);
			}
			
			// Open the new section
			displayFragment(fragmentID, bundle, allowRefresh);
		}
		
		closeDrawer();
		
	}
	
	/**
	 * Each case either builds a new fragment or, for the video and about sections, reuses the one
	 * saved under its key. isNewFragment marks which is which. Cases with no match leave fr null,
	 * and the frame is left unchanged.
	 */
	private void displayFragment(final Constants fragmentID, final Bundle bundle, boolean allowRefresh) {
		
		Fragment fr = null;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		boolean clearBackStack = false;
		boolean isNewFragment = false;
		
		Bundle mybundle;
		if(bundle == null) {
			mybundle = new Bundle();
		} else {
			mybundle = bundle;
		}
		
		switch (fragmentID) {
			case SECTION_HOME:
				fr  = new ParentChildManagerFragment();
			{
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), MainFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), RunFragment.class.getName());
			} break;
				
			case SECTION_TIP_DEL_DIA:
				fr  = new ParentChildManagerFragment();
			{
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), TipsListFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), NewsDetailFragment.class.getName());
				saveFragment(Constants.SECTION_TIP_DEL_DIA,fr);
			} break;
				
			case SECTION_MIS_CARRERAS:
				fr = new ParentChildManagerFragment();
			{
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), CarreraListFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), RunFragment.class.getName());
				saveFragment(Constants.SECTION_MIS_CARRERAS,fr);
		} break;
				
			case SECTION_YTCHANNEL:
			{
				fr = getFragment(Constants.SECTION_YTCHANNEL);			
				if(fr == null) {
					fr= new VideoTabManagerFragment();
					isNewFragment = true;
					saveFragment(Constants.SECTION_YTCHANNEL,fr);
				}
			}break;
				
			case SECTION_CALCULA:
			{
				fr = new CalculaFragment();
				isNewFragment = true;
				saveFragment(Constants.SECTION_CALCULA,fr);
				
			}break;
				
			case SECTION_ABOUT:
			{
				fr = getFragment(Constants.SECTION_ABOUT);			
				if(fr == null) {
					fr= new AppInfoFragment();
					isNewFragment = true;
					saveFragment(Constants.SECTION_ABOUT,fr);
				}
			}break;
				
			case SECTION_CALENDARIO:
			{
				fr = new ParentChildManagerFragment();
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), CalendarTabManagerFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), CalendarDetailFragment.class.getName());
				saveFragment(Constants.SECTION_CALENDARIO,fr);
			}break;
			
			case SECTION_PLANIFICA:
			{
				fr = new ParentChildManagerFragment();
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), PlanificaTabManagerFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), NewsDetailFragment.class.getName());
				saveFragment(Constants.SECTION_PLANIFICA,fr);					
			}break;
			
			case SECTION_ENTERATE:
			{
				fr = new ParentChildManagerFragment();
				isNewFragment = true;
				mybundle.putString(getString(R.string.bundle_parent_fragment), EnterateTabManagerFragment.class.getName());
				mybundle.putString(getString(R.string.bundle_child_fragment), NewsDetailFragment.class.getName());
				saveFragment(Constants.SECTION_ENTERATE,fr);					
			}break;
			
			case SECTION_MULTIMEDIA:			
			{
				isNewFragment = true;
				fr = new GalleryManagerFragment();
				saveFragment(Constants.SECTION_MULTIMEDIA,fr);
			}break;
				
			case SECTION_CORRE:
			{
			getFragment(Constants.SECTION_CORRE); 
			
				fr = new RunFragment();
				isNewFragment = true;
				saveFragment(Constants.SECTION_CORRE,fr);			
			}break;

			default:
				break;
		}			
		
		if(fr != null) {
			// Forgets the previous section's child FragmentManager, so back presses in the new
			// section do not pop the old one's stack.
			clearChildBackStack();
			
			// A transition is put on the back stack unless the fragment being left is the home
			// container holding MainFragment. So going home to tips records nothing, while tips to
			// calculator records one entry that back returns through.
			if(data.lastFragment != null) {
			// Add to stack
				boolean shouldSkip = false;
				if(data.lastFragment instanceof ParentChildManagerFragment) {
					Fragment myFr = ((ParentChildManagerFragment) data.lastFragment).getManagedParentFragment();
					if(myFr instanceof MainFragment) {
						shouldSkip = true;
					}
				}
	
				if(!shouldSkip) {
					ft.addToBackStack("");
				}
			} 	
			
			// Only set arguments in a newly created fragment
			if(isNewFragment && mybundle != null) {
				fr.setArguments(mybundle);
			}
			// Replace fragment and attach it
			ft.replace(R.id.content_frame, fr);
			ft.attach(fr);
			
			if(clearBackStack) {
				clearBackStack(fm);
			}
			
			// Allowing state loss lets the switch commit even after instance state is saved, as
			// can happen when loadNextSection runs from onActivityResult.
			ft.commitAllowingStateLoss();
			
			// Save the last loaded section
			data.lastFragment = fr;
		}
	}	
		
	/**
	 * State kept across configuration changes. fragmentsList maps a section's ordinal to its
	 * fragment. childFragmentManager is whatever a fragment registered through addChildBackStack.
	 */
	private static class MyStateSaver {
		public boolean firstLoad = true;		
		private FragmentManager childFragmentManager;
		private Fragment lastFragment;
		private String mCapturedImagePath;
		private Uri mCapturedImageURI;
		private Constants nextSectionToLoad;		
		private final SparseArray<Fragment> fragmentsList = new SparseArray<Fragment>();
	}
	
	/**
	 * A missing stored value counts as true, so the notice shows until the user ticks the checkbox
	 * and closes it. After that, false is stored and later launches go straight to showHome. Every
	 * way of dismissing the dialog goes through cancel, so the button, back and an outside tap all
	 * lead to showHome.
	 */
	private void showDataAlert() {
		Boolean hasShownDialog = FileUtils.readBoolFromFile(_this, HAS_SHOWN_DIALOG);
		if(hasShownDialog == null) {
			hasShownDialog = true;
		}
		
		if(hasShownDialog) {
			final Dialog shareAlert = new Dialog(_this);
			
			shareAlert.setContentView(R.layout.connect);
			
			shareAlert.setCancelable(true);
			shareAlert.setCanceledOnTouchOutside(true);
			
			shareAlert.setTitle(getString(R.string.attention));
			
			Button salir = null;
			salir = (Button) shareAlert.findViewById(R.id.btn_salir);
			salir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox notshow = (CheckBox) shareAlert.findViewById(R.id.not_show_cb);
					if(notshow.isChecked()) {
						FileUtils.writeBoolToFile(false, _this, HAS_SHOWN_DIALOG);						
					}
					shareAlert.cancel();				
				}
			});

			shareAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					showHome();
				}
			});
			
			try {
				shareAlert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showHome();
		}
		
	}
	
	/**
	 * Builds the same MainFragment and RunFragment container that SECTION_HOME builds. Storing it
	 * as lastFragment means the first move away from home is not put on the back stack.
	 */
	private void showHome() {
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.bundle_parent_fragment), MainFragment.class.getName());
		bundle.putString(getString(R.string.bundle_child_fragment), RunFragment.class.getName());
		
		Fragment homeFragment  = new ParentChildManagerFragment();
		homeFragment.setArguments(bundle);
		
		data.lastFragment = homeFragment;
		
		saveFragment(Constants.SECTION_HOME,homeFragment);
		
		this.addFragment(homeFragment, R.id.content_frame);
	}
	
	private boolean isSeparator(Constants fragmentID) {
		return fragmentID == Constants.SECTION_SEPARATOR; 
	}	

	//**************************************	
	//     SLIDING MENU

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(mDrawerToggle != null) {
			// mDrawerToggle is still null if prepareLayout has not yet built the drawer.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must be told of the change so its indicator matches the new configuration;
		// the rest of this method only logs the orientation.
		mDrawerToggle.onConfigurationChanged(newConfig);
		System.out.println("orientation will change ");

		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			Log.d("Entered to change as Portrait ","PPPPPPPPPPPPPPPPP");
		}else if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			Log.d("Entered to change as LandScape ","LLLLLLLLLLLLLLLLLLLL");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the AQuery cache only when this activity is the last in its task.
		if(this.isTaskRoot())
			AQUtility.cleanCacheAsync(this);
	}
	
	public Fragment getFragment(Constants fragmentID) {
		return data.fragmentsList.get(getSectionPosition(fragmentID));
	}
	
	private void saveFragment(Constants fragmentID, Fragment fragment) {
		data.fragmentsList.put(getSectionPosition(fragmentID), fragment);
	}

	
	/**
	 * Takes the raw key, which is the section's ordinal, as getSectionPosition returns it.
	 */
	public Fragment getFragment(int fragmentID) {
		return data.fragmentsList.get(fragmentID);
	}
	
	
	
	private void clearBackStack(FragmentManager fm) {
		deleteFromBackStack(fm,fm.getBackStackEntryCount());
	}
	
	/**
	 * Pops entries one at a time with immediate effect, so each pop finishes before the next loop
	 * pass.
	 */
	private void deleteFromBackStack(FragmentManager fm, int numOfItems) {
		System.out.println("popping out " + numOfItems + " entries out of " + fm.getBackStackEntryCount());
		for(int i=0; i < numOfItems; i++) {
			fm.popBackStackImmediate();
		}
	}
	
	public void setDrawerIndicatorEnabled(boolean enabled) {
		if(mDrawerToggle != null) {
			// The flag changes only once the toggle exists; a call made before setupDrawer has no
			// effect.
			isDrawerEnabled = enabled;
			mDrawerToggle.setDrawerIndicatorEnabled(this.isDrawerEnabled);
		}
	}
	
	private void openDrawer() {
		if(isDrawerEnabled) {
			if(mDrawerLayout != null && mDrawerList != null) {
				 ActionBar bar = getSupportActionBar();
		         // Saves the current mode, for example tabs, and switches to standard so the tab
		         // bar is not shown while the drawer is open.
		         actionBarNavMode = bar.getNavigationMode();
		         bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		         
				mDrawerLayout.openDrawer(mDrawerList);
				isDrawerOpen = true;
			}
		}
	}			
	
	/**
	 * Also runs from onDrawerClosed, so one close can reach here twice. The isDrawerOpen guard
	 * restores the mode only on the first pass, and never for a drawer opened by a swipe, which
	 * did not save a mode.
	 */
	private void closeDrawer() {
		if(mDrawerLayout != null && mDrawerList != null) {
			mDrawerLayout.closeDrawer(mDrawerList);
			// This restores the mode saved by openDrawer, only while the drawer it opened is open.
			if(isDrawerOpen) {
				getSupportActionBar().setNavigationMode(actionBarNavMode);
			}
			isDrawerOpen = false;
		}
	}
	
	public void preventOrientationChange() {
		// Fixes the orientation so sensor rotation is ignored until allowOrientationChange is
		// called.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}
	
	public void allowOrientationChange() {
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	@Override
	public void onBackPressed() {			
		FragmentManager fm = getSupportFragmentManager();
		
		// Back with the drawer open, however it was opened, only closes the drawer.
		if(isDrawerOpen || (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList))) {
			closeDrawer();
			return;
		}
		
		// Ends at 0 or 1. It is 1 when the activity back stack is empty and there is either no
		// registered child manager or one with no entries, meaning back would leave the app.
		int hasToShowExitDialog = 0;
		if(!isDrawerOpen) {
			if(fm.getBackStackEntryCount() == 0  ) {
				if(data.childFragmentManager == null) {
					hasToShowExitDialog++;
				} else {
					if(data.childFragmentManager.getBackStackEntryCount() == 0) {						
						hasToShowExitDialog++;
					}
				}
			}
		}

		if(hasToShowExitDialog>0) {
			AlertDialog attentionAlert = new AlertDialog.Builder(this).create();
			attentionAlert.setCancelable(true);
			attentionAlert.setCanceledOnTouchOutside(true);
			attentionAlert.setMessage(getString(R.string.exit_app_msg));

			attentionAlert.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Acción para el botón Si
							dialog.cancel();
							// With both stacks empty, myOnBackPressed falls through to the default
							// back handling.
							myOnBackPressed();
						}
					});
			attentionAlert.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Acción para el botón No
							dialog.cancel();
						}
					});
			attentionAlert.show();
		} else {
			myOnBackPressed();
		}

	}
	
	/**
	 * Pops the child stack first while it has entries; otherwise default back handling pops the
	 * activity stack or leaves the activity.
	 */
	private void myOnBackPressed() {
		// Child fragment has precedence over the main activity fragment
		if(data.childFragmentManager != null && data.childFragmentManager.getBackStackEntryCount() > 0) {
			data.childFragmentManager.popBackStack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		
		// Consuming the Menu key stops the hardware key from opening the options menu.
		if(keyCode ==KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	public void addChildBackStack(FragmentManager childFragmentManager) {
		this.data.childFragmentManager = childFragmentManager;
	}
	
	public void clearChildBackStack() {
		if(this.data.childFragmentManager != null) {
			this.data.childFragmentManager = null;
		}
	}
	
	/**
	 * Needs mounted external storage and a folder named after the app under its root, created if
	 * missing. For example, a clock reading of 1234567890123 ms gives pic_1234567890123.jpg. The
	 * path and URI go into data so they survive a rotation while the camera is open. If creating
	 * the file fails, a notice is shown and the camera still starts with that URI.
	 */
	public void startCamera() {
		final String appFolderName = getString(R.string.app_name);

		String storageState = Environment.getExternalStorageState();

		if(storageState.equals(Environment.MEDIA_MOUNTED))  {
			//Storage (in this case, SD card) is mounted and Read/Write enabled
			String appFolderPath = Environment.getExternalStorageDirectory() + File.separator + appFolderName;
			//Use class Environment to access storage directories.  Create app-specific directory if it does not exist
			File dir= new File(appFolderPath);
			boolean wasSuccessful = true;

			if(!dir.exists()) {
				wasSuccessful = dir.mkdir();
			}

			if(wasSuccessful)  {
				String path;
				//Timestamped name ensures that new picture is not written over an older version
				long ms = System.currentTimeMillis();
				path = appFolderPath + File.separator+ "pic_" + String.valueOf(ms) + ".jpg";

				File photo = new  File(path);				

				try {
					if (!photo.exists()) {
						photo.createNewFile();				
					}
				} catch (IOException failure) {
					Crouton.showCrouton(this, "Could not create file "+path, Crouton.STYLE_INFO);
				}

				System.out.println("STARTING CAMERA");

				// Save paths to local variable that will be needed later
				data.mCapturedImagePath = path;
				data.mCapturedImageURI = Uri.fromFile(photo);

				//Intent to be fired in the case where a photo needs to be taken
				Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, data.mCapturedImageURI);
				// The request code is the CAPTURE_PICTURE_INTENT ordinal, which onActivityResult
				// compares against.
				startActivityForResult(i,MainDrawerActivity.Constants.CAPTURE_PICTURE_INTENT.ordinal() );
			} 
			else  {
				// Folder could not be created
				Crouton.showCrouton(this, "Folder could not be created "+appFolderPath, Crouton.STYLE_ALERT);
			}          
		}
		else  {
			//SD card cannot be used due to some other issue with state
			Crouton.showCrouton(this, "External Storeage (SD Card) is required.\n\nCurrent state: " + storageState, Crouton.STYLE_INFO);

		}  
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		System.out.println("ACTIVITY RESULT");
		
		if(data != null) {
			// Stops a later prepareLayout from treating the return from the camera as a first load
			// and showing the notice.
			data.firstLoad = false;
		}
		
		if(requestCode == Constants.CAPTURE_PICTURE_INTENT.ordinal()) {
			if(resultCode == CAPTURE_PICTURE_INTENT_TAKEN) {
				// Move to next section (if available)
				
				data.nextSectionToLoad = Constants.SECTION_MULTIMEDIA;
				loadNextSection();		
				
				// Retrieve the URI of the picture in case it wasn't kept in memory
				if(data == null || data.mCapturedImageURI == null) {
					String lastPicturePath = getLastImagePath();				
					if(lastPicturePath != null) {
						File photo = new  File(lastPicturePath);
						data.mCapturedImageURI = Uri.fromFile(photo);
					}
				}
			}
		}
	}
	
	public void loadNextSection() {
		if(data.nextSectionToLoad != null) {
			selectFragment(data.nextSectionToLoad);
		}
	}
	
	/**
	 * Sorting by _ID descending puts the most recently added image first. The result is null when
	 * the store has no images.
	 */
	private String getLastImagePath() {
		final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
		final Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);

		String fullPath = null;
		if(imageCursor.moveToFirst()){
			fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		imageCursor.close();
		
		return fullPath;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home button toggles the drawer, asking the layout itself whether the drawer is open
		// so a swiped-open drawer also closes. The item still goes on to the superclass.
		if(item.getItemId() == android.R.id.home) {			
			if(mDrawerLayout.isDrawerOpen(mDrawerList)) {
				closeDrawer();
			} else {
				openDrawer();
			}				
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Handed back by getLastCustomNonConfigurationInstance in the next onCreate.
		return data;
	}	
	
	/**
	 * An alert dialog whose body is the connect layout, the same layout showDataAlert uses.
	 */
	public class CustomDialog extends AlertDialog {
		private final View	content;

		public CustomDialog(Context context) {
			super(context);
			content = LayoutInflater.from(context).inflate(R.layout.connect, null);
			this.setView(content);
		}
	}
}
