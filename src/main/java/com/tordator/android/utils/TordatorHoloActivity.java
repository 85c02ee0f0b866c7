/*
 * Abstract HoloEverywhere activity base offering background initialisation and fragment-swapping
 * helpers that work on its own support FragmentManager. doBackgroundInit executes one of two
 * tasks: the task set by setBackgroundTask, or a lazily created BackgroundInit that calls
 * prepareLayout on a worker thread. It passes taskParam when one was given.
 */
package com.tordator.android.utils;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.holoeverywhere.app.Activity;

/**
 * Actividad que implementa las funciones comunes de todas las actividades.
 */
public abstract class TordatorHoloActivity extends Activity {

	/**
	 * Called off the UI thread by BackgroundInit, so view work belongs elsewhere.
	 */
	protected abstract void prepareLayout();

	private AsyncTask<Object, Object, Object> backgroundTask;

	private Object taskParam;

	/**
	 * Each stored AsyncTask may run only once. A repeat call without a new task throws
	 * IllegalStateException.
	 */
	public void doBackgroundInit() {
		if (backgroundTask == null) {
			backgroundTask = new BackgroundInit();
		}
		if (taskParam == null) {
			backgroundTask.execute();
		} else {
			// taskParam arrives in doInBackground as params[0].
			backgroundTask.execute(taskParam);
		}
	}

	protected void addFragment(Fragment fragment, int containerId) {
		addFragment(fragment, containerId, false);
	}

	protected void addFragmentWithBack(Fragment fragment, int containerId) {
		addFragment(fragment, containerId, true);
	}

	/**
	 * Replaces the container's content. With hasBack the transaction joins the back stack, so the
	 * Back key undoes it. containerId must belong to this activity's layout, and commit is applied
	 * asynchronously.
	 */
	private void addFragment(Fragment fragment, int containerId, boolean hasBack) {
		FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (hasBack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * Remueve un fragment ya agregado.
	 * 
	 * @param fragment
	 *            The fragment to be removed.
	 */
	protected void removeFragment(Fragment fragment) {
		FragmentManager mFragmentMgr = getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragmentMgr.beginTransaction();
		mTransaction.remove(fragment);
		mTransaction.commit();
	}

	protected class BackgroundInit extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... params) {
			prepareLayout();
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... valor) {

		}

		@Override
		protected void onPostExecute(Object result) {

		}
	}

	public AsyncTask<Object, Object, Object> getBackgroundTask() {
		return backgroundTask;
	}

	public void setBackgroundTask(AsyncTask<Object, Object, Object> backgroundTask) {
		this.backgroundTask = backgroundTask;
	}

	/**
	 * Call before doBackgroundInit. Once a parameter is set, the single-argument overload leaves
	 * it in place for later tasks.
	 */
	public void setBackgroundTask(AsyncTask<Object, Object, Object> backgroundTask, Object taskParam) {
		this.backgroundTask = backgroundTask;
		this.taskParam = taskParam;
	}

}
