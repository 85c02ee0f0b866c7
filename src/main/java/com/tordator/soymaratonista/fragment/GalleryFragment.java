/*
 * Shows the gallery images in a fixed-width grid with action bar items for the camera, delete and
 * share. On each resume it checks for a camera and rebuilds the grid from a fresh file list,
 * sizing the columns to the screen width. The selection comes in through showDeleteBtn, and two
 * flags decide which menu items onCreateOptionsMenu adds. Each flag change invalidates the menu so
 * it is rebuilt. A tap to open an image goes through startFullScreen to the parent manager
 * fragment, and the host activity sits in a static field shared by all instances.
 */
package com.tordator.soymaratonista.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.manager.GalleryManagerFragment;
import com.tordator.soymaratonista.utils.AppConstant;
import com.tordator.soymaratonista.utils.GalleryUtils;
import com.tordator.soymaratonista.utils.GridViewImageAdapter;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Toast;

public class GalleryFragment extends SupportFragment {

	private GridViewImageAdapter adapter;
	private View v;
	private GridView gridView;
	private int columnWidth;
	private GalleryUtils utils;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Null until the first non-empty selection. When the selection later empties it keeps the old
	 * list, but showDeleteBtn hides the items that would read it.
	 */
	private ArrayList<String> imagesToShareDelete;
	private boolean showDeleteBtn = false;
	private boolean hasCamera = false;

	/**
	 * Static and shared by all instances; each onCreate overwrites it.
	 */
	private static MainDrawerActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity)this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {                
		try {
			v = inflater.inflate(R.layout.fragment_gallery, container, false);
			doBackgroundInit();
			return v;
		}
		catch(RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message), e);
			return new View(this.getActivity());
		}                 
	}

	@Override
	public void prepareLayout () {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.initCommonViewParams(activity, v);
				activity.setDrawerIndicatorEnabled(true);
				setHasOptionsMenu(true);
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);                
			}
		} );
	}

	/**
	 * init the image grid
	 */
	private void init() {
		gridView = (GridView) v.findViewById(R.id.grid_view);
		utils = new GalleryUtils(activity);

		// Initilizing Grid View
		initilizeGridLayout();		
		// initilizeGridLayout has already set columnWidth, which the adapter constructor takes;
		// building the adapter first would pass the field's initial 0.
		imagePaths = utils.getFilePaths();
		// Gridview adapter
		adapter = new GridViewImageAdapter(this, imagePaths, columnWidth);
		// setting grid view adapter
		gridView.setAdapter(adapter);        
	}

	/**
	 * Method to decide gridview column numbers and width
	 */
	private void initilizeGridLayout() {
		Resources r = getResources();
		// Converts GRID_PADDING from dp to pixels for this screen's density, so the gaps keep the
		// same physical size on every device.
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING,
				r.getDisplayMetrics());

		// 3 columns with padding on both sides and between them
		columnWidth = (int) ((utils.getScreenWidth() - (4 * padding)) / AppConstant.NUM_OF_COLUMNS);

		// Worked example with three columns, a screen width of 1080 and a padding of 16 px: (1080
		// - 64) / 3 = 338.67, and the cast gives 338.
		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps each column at exactly columnWidth, so the pixels lost to the int cast
		// are not spread into the columns.
		gridView.setStretchMode(GridView.NO_STRETCH);
		// The same pixel padding is used for the edges and the spacing as in the width formula
		// above, so the columns and gaps add up to the screen width.
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}   

	/**
	 * trigger full screen view
	 * @param position
	 */
	public void startFullScreen(int position){
		Bundle bundle = new Bundle ();
		// The cast fails unless the parent is a GalleryManagerFragment. If there is no parent, the
		// call throws NullPointerException.
		bundle.putInt("position", position);                
		((GalleryManagerFragment)getParentFragment()).addChildFragment(bundle);
	}

	/**
	 * Keeps a reference to the caller's list, not a copy, then invalidates the menu so
	 * onCreateOptionsMenu adds or drops the delete and share items.
	 */
	public void showDeleteBtn (ArrayList<String> imgsToDel) {
		if (!imgsToDel.isEmpty()) {
			String title = "Seleccionados: " + imgsToDel.size();
			imagesToShareDelete = imgsToDel;
		}
		showDeleteBtn = !imgsToDel.isEmpty();
		activity.supportInvalidateOptionsMenu();
	}

	private void initCameraButtons () {
		// FEATURE_CAMERA is checked at each resume, and the menu is rebuilt to match.
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			hasCamera = false;
		} else {
			hasCamera = true;
		}
		activity.supportInvalidateOptionsMenu();
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (hasCamera) {
		// The item ids are ordinals of MainDrawerActivity.Constants, the same values
		// onOptionsItemSelected compares against.
		MenuItem action = menu.add(Menu.NONE, MainDrawerActivity.Constants.MENU_PICTURE.ordinal(), 2, "cámara");
		action.setIcon(R.drawable.camera_ico);
		action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (showDeleteBtn) {
		MenuItem eliminar = menu.add(Menu.NONE, MainDrawerActivity.Constants.MENU_DELETE.ordinal(), 2, "borrar");
		eliminar.setIcon(R.drawable.content_discard);
		eliminar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem compartir = menu.add(Menu.NONE, MainDrawerActivity.Constants.MENU_SHARE.ordinal(), 2, "compartir");
		compartir.setIcon(R.drawable.social_share);
		compartir.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returns true for the four items handled here and defers everything else to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		int selected = item.getItemId();
		// Respond to the action bar's Up/Home button
		if (selected == android.R.id.home) {
			goBack();
		} else if (selected == MainDrawerActivity.Constants.MENU_SHARE.ordinal()) {
			shareRoutes();
		} else if (selected == MainDrawerActivity.Constants.MENU_DELETE.ordinal()) {
			deleteImages();
		} else if (selected == MainDrawerActivity.Constants.MENU_PICTURE.ordinal()) {
			activity.startCamera();
		} else {
			bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;

	}

	private void deleteImages() {
		int deletedImages = imagesToShareDelete.size();
		// Example: 3 selected gives "3 " followed by the deleting_multiple_images text; 1 selected
		// gives the singular text instead.
		if (deletedImages > 1) {
			Toast.makeText(activity, deletedImages + " " + getString(R.string.deleting_multiple_images), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, getString(R.string.deleting_single_image), Toast.LENGTH_SHORT).show();
		}

		// Paths are removed from the adapter's own list and the grid is refreshed before the files
		// are deleted. File.delete's result is not checked, so a file that stays on disk leaves
		// the grid until the next onResume reloads the paths.
		for (String path : imagesToShareDelete) {
			adapter.getBaseList().remove(path);
		}

		adapter.notifyDataSetChanged();

		for (String path: imagesToShareDelete) {
			File file = new File(path);
			file.delete();
		}

		adapter.uncheckButtons();

	}

	//================= INNER METHODS ================= //

	private void goBack() {
		this.getFragmentManager().popBackStack();
	}   

	private void shareRoutes() {
		// Any count other than one uses ACTION_SEND_MULTIPLE. The Uri list put on EXTRA_STREAM
		// below replaces the single Uri set here under the same key.
		if (imagesToShareDelete.size() != 1) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);            
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_msg));
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagesToShareDelete.get(0))));

			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String newImage : imagesToShareDelete) {        
				File fileIn = new File(newImage);
				Uri image = Uri.fromFile(fileIn);
				uris.add(image);
			}
			sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_intent_msg)));
		} else {
			// With exactly one image, ACTION_SEND carries one stream and puts the message in
			// EXTRA_TEXT rather than EXTRA_SUBJECT.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                   
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagesToShareDelete.get(0))));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_msg));

			// createChooser asks the user to pick a target app every time, even if a default is
			// set.
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_intent_msg)));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();
		// The camera check runs before init, and both run on every resume, so the grid also picks
		// up photos taken with the camera action.
		initCameraButtons();
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter is null until the first onResume has run init.
		if (adapter != null) {
			adapter.frameStopped();
		}
	}

}
