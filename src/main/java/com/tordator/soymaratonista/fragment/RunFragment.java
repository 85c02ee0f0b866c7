/*
 * Records a run on a live map and shows its time, distance, speed and calories, or shows a run
 * saved earlier when the arguments carry one. Location fixes from the client arrive in
 * onLocationChanged; while running, each fix is appended to locations, redrawn as a polyline and
 * folded into distance and the speed average. The start, pause and stop buttons drive runningMode,
 * and a 10 ms handler loop redraws the clock from that mode. Stopping a run drops an end marker,
 * and a second later the map is snapshotted, watermarked, written as a JPEG and its record
 * appended to the stored run list, after which sharing is offered.
 */
package com.tordator.soymaratonista.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tordator.android.utils.Crouton;
import com.tordator.android.utils.FileUtils;
import com.tordator.android.utils.GoogleMapFragment;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.CarreraInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Acts as its own location client callback and location listener, so the client built in
 * startLocationTracking reports connection and fixes straight back here.
 */
public class RunFragment extends SupportFragment implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	private static MainDrawerActivity activity;
	private View v;
	private GoogleMap mMap;
	private TextView timeTV, elapsedTimeTV, caloriesTV, velocityTV, distanceTV;
	/**
	 * True until the first fix arrives; that fix zooms the camera and reveals the start button,
	 * and then this is cleared so later fixes leave the camera alone.
	 */
	private boolean firstLoad = true;
	private LocationClient lc;
	/**
	 * Distance summed over the current run, in the units Utils.distance returns; cleared by every
	 * stop press.
	 */
	private double distance = 0;
	/**
	 * Time of the previous fix used for speed; 0 means no fix has been timed yet, so the first fix
	 * gets speed 0.
	 */
	private long lastMeasuredTime = 0;
	private LatLng lastPosition;
	private ArrayList<LatLng> locations;
	private ArrayList<Marker> markers;
	private ImageButton startButton, pauseButton, stopButton;
	/**
	 * Starts true so the clock loop does nothing until onResume clears it.
	 */
	private boolean isFragmentPaused = true;
	/**
	 * Delay in milliseconds between clock redraws.
	 */
	private static final int TIMER_FREQ = 10;
	private static final int RUNNING_STOP = 0;
	private static final int RUNNING_GO = 1;
	private static final int RUNNING_PAUSE = 2;
	/**
	 * One of RUNNING_STOP, RUNNING_GO or RUNNING_PAUSE; the button listeners, the clock, the
	 * location handler and goBack all branch on it.
	 */
	private int runningMode = RUNNING_STOP;
	private String filePath;
	private boolean showShareBtn = false;
	private CarreraInfo carreraInfo;
	/**
	 * Read from integer resources in prepareLayout and handed to both watermark calls.
	 */
	private int VERTICAL_PADDING;
	private int HORIZONTAL_PADDING;
	private Handler mHandler;
	/**
	 * Elapsed time while running is now minus mStartTime plus mAccTime; mAccTime holds time banked
	 * before the last restart of mStartTime, and mDisplayTime is what the clock shows once
	 * stopped.
	 */
	private long mAccTime, mStartTime, mDisplayTime;
	/**
	 * Number of fixes whose speed has been summed into mAccSpeed; the two together give the
	 * average speed at stop.
	 */
	private int measures = 0;
	private double mSpeed, mAccSpeed = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field and used for resources, dialogs and every runOnUiThread call.
		activity = (MainDrawerActivity) getActivity();
		carreraInfo = new CarreraInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// New lists for each created view, so a recreated view starts with no route points and no
		// markers.
		locations = new ArrayList<LatLng>();
		markers = new ArrayList<Marker>();
		try {
			v = inflater.inflate(R.layout.fragment_run, container, false);
			doBackgroundInit();
			return v;
		} catch (RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message), e);
			View v = new View(getActivity());
			return v;
		}
	}

	@Override
	public void prepareLayout() {
		// These two values must be set before any snapshot is saved, as makeScreenShot passes them
		// to the watermark calls.
		VERTICAL_PADDING = activity.getResources().getInteger(R.integer.watermark_padding_vertical);
		HORIZONTAL_PADDING = activity.getResources().getInteger(R.integer.watermark_padding_horizontal);
		// View lookups, the options menu flag and the action bar mode are set on the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				setHasOptionsMenu(true);
				updateDetailFragment();
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		});

		pauseButton = (ImageButton) v.findViewById(R.id.run_button_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Banks the time run so far into mAccTime; the clock then shows mAccTime frozen
				// until start is pressed again.
				runningMode = RUNNING_PAUSE;
				mAccTime = getElapsedTime();
				startButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				showShareBtn(false);
			}
		});

		startButton = (ImageButton) v.findViewById(R.id.run_button_start);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh record is made only when starting from stop; resuming from pause keeps
				// the same record and adds to it.
				if (runningMode == RUNNING_STOP) {
					carreraInfo = new CarreraInfo();
					carreraInfo.setStartTime(System.currentTimeMillis());
				}
				// Adds the client's last known position as a route point, so the route begins
				// where the user stood when pressing start.
				Location l = lc.getLastLocation();
				LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
				locations.add(latLng);
				// Draws the green start marker only when that point is the first one, so a resume
				// after pause adds no new start marker.
				setStartMarker();
				runningMode = RUNNING_GO;
				// Restarts the elapsed clock; with mAccTime kept, e.g. 60000 ms banked at pause
				// plus 30000 ms since this restart gives 90000 ms.
				mStartTime = System.currentTimeMillis();
				// Clearing this stops the first fix after a start or resume from adding the
				// distance from the point where the run was paused.
				lastPosition = null;
				mDisplayTime = 0;
				startButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.VISIBLE);
				showShareBtn(false);
			}
		});

		stopButton = (ImageButton) v.findViewById(R.id.run_button_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From running, the elapsed time is frozen for display, the mean of the per-fix
				// speeds is taken, and the end marker is added, which also starts the snapshot and
				// save.
				if (runningMode == RUNNING_GO) {
					runningMode = RUNNING_STOP;
					mDisplayTime = getElapsedTime();
					// If there were no fixes while running, measures is 0 and the average is 0.
					mSpeed = measures == 0 ? 0 : mAccSpeed / measures;
					mAccSpeed = 0;
					measures = 0;
					// The run's record keeps its average speed and its whole time.
					updateLayout(mSpeed, distance, mDisplayTime);
					setEndMarker();
					startButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
					// The second press comes only once the run is saved.
					stopButton.setVisibility(View.GONE);
				} else if (runningMode == RUNNING_PAUSE) {
					// From pause, the banked time is the final time, since no clock was running;
					// the rest matches the running case.
					runningMode = RUNNING_STOP;
					mDisplayTime = mAccTime;
					mSpeed = measures == 0 ? 0 : mAccSpeed / measures;
					mAccSpeed = 0;
					measures = 0;
					updateLayout(mSpeed, distance, mDisplayTime);
					setEndMarker();
					startButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
				} else {
					// Already stopped: this press clears the finished run from the screen and the
					// map and shows the start button again.
					mDisplayTime = 0;
					startButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					showShareBtn(false);

					updateLayout(0, 0, 0);
					locations.clear();
					mMap.clear();
				}
				// All three branches leave the clock and distance zeroed, ready for the next run.
				mAccTime = 0;
				mStartTime = 0;
				distance = 0;
			}
		});

	}

	/**
	 * E.g. mStartTime 1000, now 6000 and mAccTime 2000 give 7000 ms.
	 */
	private long getElapsedTime() {
		return System.currentTimeMillis() - mStartTime + mAccTime;
	}

	private void makeScreenShot() {
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(final Bitmap snapshot) {
				// File writes and bitmap work happen off the UI thread; the result is the saved
				// file path, or null when nothing was written.
				new AsyncTask<Bitmap, Void, String>() {

					@Override
					protected String doInBackground(Bitmap... params) {
						OutputStream fout = null;
						String path = null;
						try {
							String root = null;
							String extState = Environment.getExternalStorageState();
							// Nothing is saved and null is returned unless external storage is
							// mounted and the folder exists or can be made.
							if (extState.equals(Environment.MEDIA_MOUNTED)) {
								root = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
								File myDir = new File(root);
								boolean created = true;
								if (!myDir.exists()) {
									created = myDir.mkdir();
								}
								if (created) {
									String time = String.valueOf(System.currentTimeMillis());
									// The current time in milliseconds in the name keeps each
									// saved route image distinct.
									String fname = root + File.separator + "ruta_" + time + ".jpg";
									File file = new File(fname);
									fout = new FileOutputStream(file);

									// Two watermark images are drawn in turn; each input bitmap is
									// recycled once the next one exists, and only the final one is
									// compressed.
									Bitmap b1 = com.tordator.soymaratonista.utils.Utils.setWaterMark(params[0],
											BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark_sm), VERTICAL_PADDING,
											HORIZONTAL_PADDING, 200, 0.18f, true);
									params[0].recycle();

									Bitmap b2 = com.tordator.soymaratonista.utils.Utils.setWaterMark(b1,
											BitmapFactory.decodeResource(activity.getResources(), R.drawable.main_samsung_logo), VERTICAL_PADDING,
											HORIZONTAL_PADDING, 100, 0.14f, false);
									b1.recycle();

									// JPEG at quality 90; the stream is flushed and closed before
									// the path is recorded.
									b2.compress(Bitmap.CompressFormat.JPEG, 90, fout);
									fout.flush();
									fout.close();
									path = fname;
									carreraInfo.setPath(fname);
									GsonBuilder gsonb = new GsonBuilder();
									// Lets Gson write NaN or infinite speeds, which arise when two
									// fixes share the same millisecond and the speed division is
									// by zero.
									gsonb.serializeSpecialFloatingPointValues();
									Gson gson = gsonb.create();
									String jsonCInfo = gson.toJson(carreraInfo);
									// The run list is read, this record's JSON appended and the
									// whole list written back, so each saved run adds exactly one
									// entry.
									@SuppressWarnings("unchecked")
									ArrayList<String> prevRuns = (ArrayList<String>) FileUtils.readListFromFile(activity,
											getString(R.string.lista_carreras));
									if (prevRuns == null) {
										prevRuns = new ArrayList<String>();
									}
									prevRuns.add(jsonCInfo);
									FileUtils.writeListToFile(activity, getString(R.string.lista_carreras), prevRuns);

									buildAlertMessageImageSaved();
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Stays null if any step above threw, so onPostExecute then offers no
						// sharing.
						return path;
					}

					@Override
					protected void onPostExecute(String result) {
						// The stop button comes back whether or not the save worked; its next
						// press takes the stopped branch and clears the screen.
						stopButton.setVisibility(View.VISIBLE);
						if (result != null) {
							filePath = result;
							showShareBtn(true);
						}
					}
				}.execute(snapshot);
			}
		};
		mMap.snapshot(callback);
	}

	/**
	 * Setting the flag and invalidating the menu makes onCreateOptionsMenu rebuild the menu with
	 * or without the share item.
	 */
	private void showShareBtn(boolean show) {
		showShareBtn = show;
		activity.supportInvalidateOptionsMenu();
	}

	private void shareRoute() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share.setType("image/*");
		// Shares the file at filePath, set by a successful save or by a saved run's image.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
		startActivity(Intent.createChooser(share, getString(R.string.share_intent_msg)));
	}

	@SuppressLint("SimpleDateFormat")
	private void updateDetailFragment() {
		// Each call looks the text views up again, since the saved-run branch below sets two of
		// them to null.
		timeTV = (TextView) v.findViewById(R.id.run_time_tv);
		elapsedTimeTV = (TextView) v.findViewById(R.id.run_elapsed_time_tv);
		caloriesTV = (TextView) v.findViewById(R.id.run_calories_tv);
		velocityTV = (TextView) v.findViewById(R.id.run_velocity_tv);
		distanceTV = (TextView) v.findViewById(R.id.run_distance_tv);

		Bundle b = getArguments();
		// With saved run JSON in the arguments the fragment shows that run read-only; otherwise it
		// loads a live map.
		if (b != null && b.getString(getString(R.string.bundle_run_info)) != null) {
			((View) timeTV.getParent()).setVisibility(View.GONE);
			// Nulling these two views makes the clock loop skip them, so the saved time set below
			// is never overwritten.
			timeTV = null;
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.serializeSpecialFloatingPointValues();
			Gson gson = gsonb.create();
			CarreraInfo info = gson.fromJson(b.getString(getString(R.string.bundle_run_info)), CarreraInfo.class);
			updateLayout(info.getSpeed(), info.getDistance(), info.getMillis());

			// Formatting milliseconds in UTC shows a duration, e.g. 3723004 ms becomes
			// 01:02:03.004.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String millisString = formatter.format(info.getMillis());
			elapsedTimeTV.setText(millisString);
			elapsedTimeTV = null;

			FrameLayout frame = (FrameLayout) v.findViewById(R.id.map_fragment);
			// The saved snapshot, if its file still exists, fills the map frame as a background
			// and can be shared.
			File file = new File(info.getPath());
			if (file.exists()) {
				frame.setBackgroundDrawable(Drawable.createFromPath(file.getAbsolutePath()));
				filePath = file.getAbsolutePath();
				showShareBtn(true);
			}
		} else {
			GoogleMapFragment mapFragment = GoogleMapFragment.newGoogleMapFragment();
			mapFragment.setOnMapReadyListener(new GoogleMapFragment.OnMapReadyListener() {

				@Override
				public void onMapReady(GoogleMap map) {
					// A null map means the map could not load; only a non-null map gets tracking
					// set up.
					if (map != null) {
						mMap = map;
						setDataOnMap();

						// Only warns when GPS is off; tracking still starts either way.
						LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
							buildAlertMessageNoGps();
					} else {
						displayMapLoadingError();
					}

				}
			});

			addFragment(mapFragment, R.id.map_fragment);
			// Zeroes the speed, distance and calorie views until a run begins.
			updateLayout(0, 0, 0);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void updateTime() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Wall-clock time, shown only in live mode.
				if (timeTV != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
					String dateString = formatter.format(new Date());
					timeTV.setText(dateString);
				}
				if (elapsedTimeTV != null) {
					// Paused shows the banked time, running the live elapsed time, stopped the
					// frozen final time.
					long millisToDisplay = 0;
					if (runningMode == RUNNING_PAUSE)
						millisToDisplay = mAccTime;
					else if (runningMode == RUNNING_GO)
						millisToDisplay = getElapsedTime();
					else if (runningMode == RUNNING_STOP)
						millisToDisplay = mDisplayTime;

					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String millisString = formatter.format(millisToDisplay);
					elapsedTimeTV.setText(millisString);
				}
			}
		});
	}

	private void setDataOnMap() {
		// Tracking starts here, so location fixes can only arrive after the map exists and mMap is
		// set.
		mMap.setMyLocationEnabled(true);
		startLocationTracking();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10.5, -66.8992), 10));
	}

	private void startLocationTracking() {
		// The location client is built and connected only when Play Services reports success;
		// otherwise an alert is shown and no fixes ever arrive.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			lc = new LocationClient(activity, this, this);
			lc.connect();
		} else
			Crouton.showCrouton(activity, "El servicio de tracking no se encuentra disponible en esta versi\u00f3n de android", Crouton.STYLE_ALERT);
	}

	private void displayMapLoadingError() {
		Crouton.showCrouton(activity, "Error: el mapa no ha podido ser cargado", Crouton.STYLE_ALERT);
	}

	private void buildAlertMessageNoGps() {
		AlertDialog gpsAlert = new AlertDialog.Builder(activity).create();
		// The dialog can only be closed by its buttons; yes opens the system location settings.
		gpsAlert.setCancelable(false);
		gpsAlert.setCanceledOnTouchOutside(false);
		gpsAlert.setMessage(getString(R.string.enable_gps_msg));
		gpsAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		gpsAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		gpsAlert.show();
	}

	private void buildAlertMessageImageSaved() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog imageAlert = new AlertDialog.Builder(activity).create();
				imageAlert.setCancelable(true);
				imageAlert.setCanceledOnTouchOutside(true);
				imageAlert.setMessage("Carrera guardada");
				imageAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
				imageAlert.show();
			}
		});
	}

	/**
	 * Each call adds a new polyline through every stored point in order.
	 */
	private void drawPoints() {
		PolylineOptions rectOptions = new PolylineOptions();
		for (LatLng latLng : locations) {
			rectOptions.add(latLng);
		}
		rectOptions.color(0xA0EE5B25);
		mMap.addPolyline(rectOptions);
	}

	private void setStartMarker() {
		System.out.println("size length: " + locations.size());
		// Size 1 means the point just added is the first of the route.
		if (locations.size() == 1) {
			addMarker(locations.get(0), BitmapDescriptorFactory.fromResource(R.drawable.map_verde), false);
		}
	}

	private void setEndMarker() {
		if (!locations.isEmpty()) {
			// The end marker goes on the last route point and asks for a snapshot; with no points
			// there is no end marker and so no save.
			addMarker(locations.get(locations.size() - 1), BitmapDescriptorFactory.fromResource(R.drawable.map_rojo), true);
		}
	}

	private void addMarker(final LatLng latLng, final BitmapDescriptor bd, final boolean makeScreenShot) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The snapshot is delayed one second after the marker is added so the map can draw
				// it before being captured.
				markers.add(mMap.addMarker(new MarkerOptions().position(latLng).icon(bd)));
				if (makeScreenShot)
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							makeScreenShot();
						}
					}, 1000);
			}
		});
	}

	/**
	 * Restarts mStartTime, so callers must bank any running time into mAccTime first, as onResume
	 * does.
	 */
	private void startupTimer() {
		mStartTime = System.currentTimeMillis();
		if (mHandler == null)
			mHandler = new Handler();
		// Removing any pending post first keeps a single redraw chain even when this runs on every
		// resume.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, TIMER_FREQ);
	}

	private final Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// The task reposts itself every 10 ms while resumed; once paused it stops reposting,
			// and startupTimer restarts it.
			if (!isFragmentPaused) {
				updateTime();
				mHandler.postDelayed(this, TIMER_FREQ);
			} else
				mHandler.removeCallbacks(mUpdateTimeTask);
		}
	};

	///////////////// LOCATION METHODS \\\\\\\\\\\\\\\\\

	@Override
	public void onLocationChanged(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Only the first fix moves the camera to zoom 15 and shows the start button, so start is
		// hidden until a fix exists.
		if (firstLoad) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			mMap.animateCamera(cameraUpdate);
			firstLoad = false;
			startButton.setVisibility(View.VISIBLE);
		}

		// Fixes outside a running state only serve the first-fix camera move.
		if (runningMode == RUNNING_GO) {
			locations.add(latLng);
			double elapsedDistance = 0;
			if (lastPosition != null) {
				elapsedDistance = Utils.distance(lastPosition, latLng);
				// Steps under 5 count as no movement, e.g. a step of 4.2 adds 0 to the distance
				// and gives speed 0.
				elapsedDistance = elapsedDistance < 5 ? 0 : elapsedDistance;
				distance = distance + elapsedDistance;
			}
			lastPosition = latLng;

			long actualTime = System.currentTimeMillis();
			double speed = 0;
			// Speed is the step distance per second: a 12-unit step over 4000 ms gives 1000 × 12 /
			// 4000 = 3.
			if (lastMeasuredTime != 0) {
				long elapsedTime = actualTime - lastMeasuredTime;
				speed = ((1000 * elapsedDistance) / (double) elapsedTime);
			}
			lastMeasuredTime = actualTime;
			// The route is redrawn on every running fix.
			drawPoints();
			measures++;
			mAccSpeed += speed;
			// Each fix overwrites the record's speed with the speed of that single step. The
			// average is computed into mSpeed and stored on stop.
			updateLayout(speed, distance, getElapsedTime());
		}
	}

	/**
	 * Updates the views and copies the values into the current record on the UI thread, so the
	 * record holds whatever was shown last.
	 */
	private void updateLayout(final double speed, final double distance, final long millis) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Up to two decimals with trailing zeros dropped: 3.14159 shows as 3.14 and 5.0 as
				// 5.
				DecimalFormat f = new DecimalFormat("#.##");
				velocityTV.setText(f.format(speed));
				// Distance is shown divided by 1000, e.g. 1234.5 shows as 1.23.
				distanceTV.setText(f.format(distance / 1000));
				caloriesTV.setText("" + estimateCalories(speed, millis));
				if (carreraInfo != null) {
					carreraInfo.setDistance(distance);
					carreraInfo.setMillis(millis);
					carreraInfo.setSpeed(speed);
				}
			}
		});
	}

	/**
	 * Weight is fixed at 80 kg. E.g. speed 2.5 m/s over 1800000 ms: 2.5 × 3.6 = 9 km/h and hours =
	 * 0.5. The polynomial comes to about 10.6737, and 80 × 10.6737 × 0.5 ≈ 426.9, rounded up to 427.
	 */
	private int estimateCalories(double speed, long millis) {
		// The × 3.6 turns speed into km/h when speed is in metres per second.
		double kmSpeed = speed * 3.6;
		double kgWeight = 80;
		double hours = (millis / 1000.0) / (60.0 * 60.0);
		double calsDouble = kgWeight * ((0.0215 * Math.pow(kmSpeed, 3)) - (0.1765 * Math.pow(kmSpeed, 2)) + (0.8710 * kmSpeed) + 1.4577) * hours;
		return (int) Math.ceil(calsDouble);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Crouton.showBottomCrouton(activity, "connection failed", Crouton.STYLE_ALERT);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationRequest locationRequest = LocationRequest.create();

		// Zero intervals with high accuracy ask for fixes as often as the client can deliver them.
		locationRequest.setFastestInterval(0);
		locationRequest.setInterval(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		lc.requestLocationUpdates(locationRequest, this);
	}

	@Override
	public void onDisconnected() {
		Crouton.showBottomCrouton(activity, "disconnected", Crouton.STYLE_ALERT);
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		// The menu is rebuilt from scratch on each invalidation, so the share item appears only
		// while showShareBtn is true.
		menu.clear();
		if (showShareBtn) {
			MenuItem callItem = menu.add(Menu.NONE, MainDrawerActivity.Constants.MENU_SHARE.ordinal(), 2, "compartir");
			callItem.setIcon(R.drawable.social_share);
			callItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int selected = item.getItemId();
		// The share item's id is this enum ordinal, matching the id given to it in
		// onCreateOptionsMenu.
		int share = MainDrawerActivity.Constants.MENU_SHARE.ordinal();
		if (selected == android.R.id.home) {
			goBack();
		} else if (selected == share) {
			shareRoute();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Leaves at once when stopped; during a run or pause it asks first, and yes leaves without
	 * saving.
	 */
	private void goBack() {
		if (runningMode == RUNNING_STOP)
			getFragmentManager().popBackStack();
		else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					buildAlertMessageClosing();
				}
			});
		}
	}

	private void buildAlertMessageClosing() {
		AlertDialog closeAlert = new AlertDialog.Builder(activity).create();
		closeAlert.setCancelable(false);
		closeAlert.setCanceledOnTouchOutside(false);
		closeAlert.setMessage(getString(R.string.close_run_msg));
		closeAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				getFragmentManager().popBackStack();
			}
		});
		closeAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		closeAlert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag before startupTimer lets the clock loop run.
		isFragmentPaused = false;
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		supportActionBar.removeAllTabs();
		// While running, the time so far is banked before startupTimer resets mStartTime, so a
		// pause and resume of the fragment loses none of it.
		if (runningMode == RUNNING_GO)
			mAccTime = getElapsedTime();
		startupTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The clock loop sees this on its next tick and stops; location fixes keep arriving.
		isFragmentPaused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The location client belongs to this view's map; a new view makes a new one.
		if (lc != null) {
			// Updates are removed only on a connected client, before it is disconnected.
			if (lc.isConnected()) {
				lc.removeLocationUpdates(this);
			}
			lc.disconnect();
		}
	}
}
