/*
 * Shows the user's saved runs, read from a file of JSON strings, as pages of rows, each with a
 * checkbox and a marker on the lowest-distance run. The file is read once in a background task;
 * after that, page changes only slice carrerasList in memory. originalCarrerasList holds every
 * loaded run, and carrerasList is the list being paged, a copy of it or a search result.
 * carrerasCBList links the current page's checkboxes to their runs, for counting selections and
 * for deleting. Ticking rows adds a delete menu item, and deleting rewrites the file from the
 * remaining runs.
 */
package com.tordator.soymaratonista.fragment.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tordator.android.utils.FileUtils;
import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;
import com.tordator.soymaratonista.object.CarreraInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.ListView;

public class CarreraListFragment extends ListFragment implements TextView.OnEditorActionListener {

	private final boolean firstLoad = true;
	/**
	 * Stays null until the first page is asked for, which is what makes forceFetchPage start the
	 * file read.
	 */
	private ArrayList<CarreraInfo> originalCarrerasList;
	private ArrayList<CarreraInfo> carrerasList;
	/**
	 * Keys are the row checkboxes, not the rows; rebuilt on each displayEntries, and a recycled
	 * checkbox's key is overwritten with its new run.
	 */
	private HashMap<View, CarreraInfo> carrerasCBList;
	private int selectedItems = 0;
	/**
	 * Read by onCreateOptionsMenu to decide whether to add the delete item.
	 */
	private boolean showDeleteBtn = false;
	/**
	 * Reset to null only before a full reload or after a deletion, so it carries over page
	 * changes.
	 */
	private CarreraInfo bestEntry = null;

	private int entriesPerPage;

	private EditText searchBox;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activity == null) {
			activity = (MainDrawerActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Zero means no page shown, so the first fetchPage(1) passes the "not the current page"
		// check.
		actualPage = 0;
		View result;
		try {
			v = inflater.inflate(R.layout.fragment_list, container, false);
			doBackgroundInit();
			result = v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
			// A failed inflate or init is logged and an empty view returned, so the fragment still
			// has a view to show.
			result = new View(activity);
		}
		return result;
	}

	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				setHasOptionsMenu(true);
			}
		});

		Resources resources = activity.getResources();
		// Fixed page size for the paging arithmetic in setTotalPages and displayEntries.
		entriesPerPage = resources.getInteger(R.integer.youtube_entries_maxresults_val);

		imageList = new ArrayList<Bitmap>();

		entriesListView = (ListView) v.findViewById(R.id.lv_entries);

		btnFirst = (ImageView) v.findViewById(R.id.tv_first);
		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchPage(1);
			}
		});
		btnLast = (ImageView) v.findViewById(R.id.tv_last);
		btnLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchPage(totalPages);
			}
		});
		btnPrev = (ImageView) v.findViewById(R.id.tv_prev);
		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 and totalPages + 1 are turned away by fetchPage's range check, so Prev
				// and Next need no bounds of their own.
				fetchPage(actualPage - 1);
			}
		});
		btnNext = (ImageView) v.findViewById(R.id.tv_next);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchPage(actualPage + 1);
			}
		});

		// The first fetch is posted to the UI thread after the page buttons it updates have been
		// bound.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aq = new AQuery(getActivity(), v);
				fetchPage(1);
			}
		});
	}

	@Override
	protected void fetchPage(final int pageNumber) {
		// Clicks are ignored while the file is loading, for the page already shown, and for pages
		// outside 1..totalPages.
		if (!isLoading && (actualPage != pageNumber) && pageNumber > 0 && pageNumber <= totalPages) {
			forceFetchPage(pageNumber);
		}
	}

	/**
	 * Skips fetchPage's checks, so doSearch can redraw page 1 even when it is already the current
	 * page.
	 */
	protected void forceFetchPage(int pageNumber) {
		actualPage = pageNumber;
		updateLayout();
		if (originalCarrerasList == null) {
			originalCarrerasList = new ArrayList<CarreraInfo>();
			carrerasList = new ArrayList<CarreraInfo>();
			// The lists start empty and are filled by ListFetcher off the UI thread; its
			// onPostExecute draws the page.
			connect();
		} else {
			if (carrerasList == null) {
				carrerasList = (ArrayList<CarreraInfo>) originalCarrerasList.clone();
			}
			displayEntries();
		}
	}

	private void checkedChanged(CheckBox selectedCb, boolean checked) {
		// Recounts every checkbox on the page instead of adding or subtracting one, so the count
		// stays right however the boxes change.
		selectedItems = 0;
		if (carrerasCBList != null && !carrerasCBList.isEmpty()) {

			for (View view : carrerasCBList.keySet()) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_entry);
				if (cb.isChecked()) {
					selectedItems++;
				}
			}
		}
		showDeleteBtn(selectedItems);
	}

	private void showDeleteBtn(int selectedCount) {
		// The subtitle is cleared when nothing is ticked, and invalidating the menu makes
		// onCreateOptionsMenu run again to add or drop the delete item.
		showDeleteBtn = selectedCount > 0;
		String subtitle = "";
		if (selectedCount > 0) {
			subtitle = "Seleccionados: " + selectedCount;
		}
		getSupportActionBar().setSubtitle(subtitle);
		activity.supportInvalidateOptionsMenu();
	}

	private void connect() {
		showLoading();
		ListFetcher listFetcher = new ListFetcher();
		listFetcher.execute();
	}

	private void showLoading() {
		// isLoading also blocks fetchPage, so the page buttons do nothing until hideLoading runs
		// at the end of displayEntries.
		if (!isLoading) {
			v.findViewById(R.id.pb_entries).setVisibility(View.VISIBLE);
			isLoading = true;
		}
	}

	private void hideLoading() {
		if (isLoading) {
			v.findViewById(R.id.pb_entries).setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}

	private void setTotalPages(int totalEntries) {
		// An empty list still counts as one page, so actualPage never drops to 0 there.
		if (totalEntries == 0) {
			totalEntries = 1;
		}
		// Rounds up: with 10 per page, 25 runs give 25 / 10 = 2 and a remainder of 5, so 3 pages.
		totalPages = totalEntries / entriesPerPage;
		if (totalEntries % entriesPerPage != 0) {
			totalPages++;
		}
	}

	private void displayEntries() {
		clearList();
		entriesListView.setVisibility(View.VISIBLE);
		setTotalPages(carrerasList.size());
		// A page emptied by a deletion gives way to the last page that still has runs.
		actualPage = Math.min(actualPage, totalPages);
		updateLayout();
		carrerasCBList = new HashMap<View, CarreraInfo>();

		// With 10 per page and 25 runs, page 3 starts at index 20 and ends at min(30, 25) = 25,
		// showing 5 rows.
		int startList = (actualPage - 1) * entriesPerPage;
		int endIndex = startList + entriesPerPage <= carrerasList.size() ? startList + entriesPerPage : carrerasList.size();
		// The adapter works on a view of carrerasList, not a copy.
		final List<CarreraInfo> pageEntries = carrerasList.subList(startList, endIndex);

		if (pageEntries.size() == 0) {
			showEmptyEntriesAlert();
		}

		ArrayAdapter<CarreraInfo> adapter = new ArrayAdapter<CarreraInfo>(activity, R.layout.list_entry_checkbox, pageEntries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.list_entry_checkbox, null);

				final CarreraInfo carreraInfo = getItem(position);
				// Long form of the run's start time in the device locale.
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss aa", Locale.getDefault());
				String dateString = formatter.format(carreraInfo.getStartTime());

				org.holoeverywhere.widget.TextView tv = (org.holoeverywhere.widget.TextView) convertView.findViewById(R.id.tv_entry);
				if (tv != null) {
					// The stored distance is in metres, shown in km with at most two decimals and no
					// trailing zeros: 5000 shows as "5" and 10256 as "10.26".
					DecimalFormat df = new DecimalFormat("#.##");
					tv.setText("Distancia: " + df.format(carreraInfo.getDistance() / 1000) + " km.\nFecha: " + dateString);

					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GsonBuilder gsonb = new GsonBuilder();
							gsonb.serializeSpecialFloatingPointValues();
							Gson gson = gsonb.create();
							Bundle bundle = new Bundle();
							// The run goes as a JSON string in the bundle, under the
							// bundle_run_info key, to the manager fragment of the "mis carreras"
							// section, which adds it as a child fragment.
							bundle.putString(getString(R.string.bundle_run_info), gson.toJson(carreraInfo));
							ParentChildManagerFragment managerFragment = (ParentChildManagerFragment) activity.getFragment(MainDrawerActivity.Constants.SECTION_MIS_CARRERAS);
							managerFragment.addChildFragment(bundle);
						}
					});
				}
				final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_entry);
				if (cb != null) {
					// A recycled row starts unchecked and unmarked, so nothing of the run it showed
					// before carries over to this one.
					cb.setChecked(false);
					((ImageView) convertView.findViewById(R.id.iv_best)).setVisibility(View.INVISIBLE);
					// The entry goes in before any clearFavMarkers call below, so this row's
					// marker is hidden too and then shown again for the new best run.
					carrerasCBList.put(cb, carreraInfo);
					// Mark the entry with the lowest distance as the best one
					if (bestEntry == null || bestEntry.equals(carreraInfo)) {
						bestEntry = carreraInfo;
						((ImageView) convertView.findViewById(R.id.iv_best)).setVisibility(View.VISIBLE);
					} else {
						if (carreraInfo.getDistance() < bestEntry.getDistance()) {
							// Called from getView on the UI thread, so runOnUiThread runs this at
							// once and the old markers are gone before the new one is set.
							clearFavMarkers();
							bestEntry = carreraInfo;
							((ImageView) convertView.findViewById(R.id.iv_best)).setVisibility(View.VISIBLE);
						}
					}
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton completedCb, boolean checked) {
							checkedChanged(cb, checked);
						}
					});
				}
				RobotoFontUtils.setRobotoFont(getActivity(), convertView);
				return convertView;
			}
		};

		entriesListView.setAdapter(adapter);
		hideLoading();
	}

	/**
	 * Hides the best-run marker on every row now in carrerasCBList.
	 */
	private void clearFavMarkers() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<View, CarreraInfo> entry : carrerasCBList.entrySet()) {
					// The keys are the checkboxes, so the marker is looked up in their row.
					((ImageView) ((View) entry.getKey().getParent()).findViewById(R.id.iv_best)).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Shown when the page slice is empty, which after setTotalPages only happens when carrerasList
	 * has no runs.
	 */
	private void showEmptyEntriesAlert() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = new AlertDialog.Builder(activity).create();
				alert.setCancelable(true);
				alert.setCanceledOnTouchOutside(true);
				alert.setMessage("No hay carreras guardadas.");
				alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (showDeleteBtn) {
			// The item id is the MENU_DELETE ordinal, matched in onOptionsItemSelected, and order
			// 2 places it in the action bar menu.
			MenuItem callItem = menu.add(0, MainDrawerActivity.Constants.MENU_DELETE.ordinal(), 2, "borrar");
			callItem.setIcon(R.drawable.content_discard);
			callItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int deleteId = MainDrawerActivity.Constants.MENU_DELETE.ordinal();
		int itemId = item.getItemId();

		if (itemId == deleteId) {
			deleteEntries();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void deleteEntries() {
		// Removes each ticked run from the master list by equals, so the removals do not depend on
		// the page or search shown.
		for (Map.Entry<View, CarreraInfo> entry : carrerasCBList.entrySet()) {
			CheckBox cb = (CheckBox) entry.getKey().findViewById(R.id.cb_entry);
			if (cb.isChecked()) {
				originalCarrerasList.remove(entry.getValue());
			}
		}
		// A fresh copy of the master list is shown, which also drops any search result.
		carrerasList = (ArrayList<CarreraInfo>) originalCarrerasList.clone();
		// Clearing bestEntry lets the marker be worked out again from the remaining runs.
		bestEntry = null;
		displayEntries();
		// The rows shown now are all unchecked.
		selectedItems = 0;
		showDeleteBtn(selectedItems);
		(new ListSaver()).execute();
	}

	private class ListFetcher extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The file name comes from the lista_carreras string; a null read leaves the lists
			// empty and brings up the empty-list alert.
			ArrayList<String> files = (ArrayList<String>) FileUtils.readListFromFile(activity, getString(R.string.lista_carreras));
			if (files != null) {
				GsonBuilder gsonb = new GsonBuilder();
				// Lets NaN and Infinity values in the stored JSON be read back, matching how
				// ListSaver and the row tap write them.
				gsonb.serializeSpecialFloatingPointValues();
				Gson gson = gsonb.create();
				for (String jsonEntry : files) {
					CarreraInfo carreraInfo = gson.fromJson(jsonEntry, CarreraInfo.class);
					originalCarrerasList.add(carreraInfo);
				}
			}
			carrerasList = (ArrayList<CarreraInfo>) originalCarrerasList.clone();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bestEntry = null;
			// Runs on the UI thread after the read, drawing the page asked for in forceFetchPage.
			displayEntries();
		}
	}

	/**
	 * Rewrites the whole file from originalCarrerasList as it is when the task is made, one JSON
	 * string per run.
	 */
	private class ListSaver extends AsyncTask<Void, Void, Void> {

		// Copied on the UI thread, so a later deletion doesn't change the list being written.
		private final ArrayList<CarreraInfo> runs = (ArrayList<CarreraInfo>) originalCarrerasList.clone();

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<String> list = new ArrayList<String>();
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.serializeSpecialFloatingPointValues();
			Gson gson = gsonb.create();
			// Uses the same Gson settings as ListFetcher, so what is written here reads back the
			// same way.
			for (CarreraInfo cInfo : runs) {
				list.add(gson.toJson(cInfo));
			}
			FileUtils.writeListToFile(activity, getString(R.string.lista_carreras), list);
			return null;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the keyboard's search action is handled; returning true keeps the editor from
		// acting on it as well.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			doSearch(v.getText().toString());
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}

	public void doSearch(String string) {
		if (string == null || string.length() == 0) {
			// An empty query pages the master list itself, not a copy.
			carrerasList = originalCarrerasList;
		} else {
			string = string.trim().toLowerCase(Locale.getDefault());
			ArrayList<CarreraInfo> outputList = new ArrayList<CarreraInfo>();
			for (CarreraInfo info : originalCarrerasList) {
			}
			carrerasList = outputList;
		}
		// Page count is reset for the new list before page 1 is forced, because forceFetchPage
		// skips fetchPage's checks.
		setTotalPages(carrerasList.size());
		forceFetchPage(1);
	}

	@Override
	public void setActivity(MainDrawerActivity activity) {
		super.setActivity(activity);
		// Keeps this class's reference set, which onCreate, onCreateView and every helper here
		// use.
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list screen shows the drawer indicator rather than a back arrow.
		activity.setDrawerIndicatorEnabled(true);
	}
}
