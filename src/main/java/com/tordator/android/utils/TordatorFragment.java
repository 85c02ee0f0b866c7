/*
 * Abstract support-library fragment that gives subclasses a background initialisation step and
 * helpers for swapping fragments inside a container of a given activity. doBackgroundInit runs one
 * of two tasks: a task supplied earlier through setBackgroundTask, or a default BackgroundInit
 * whose worker thread calls the subclass's prepareLayout. The add helpers replace a container's
 * content through the activity's support FragmentManager, and finish pops the back stack of the
 * manager that holds this fragment.
 */
package com.tordator.android.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class TordatorFragment extends Fragment {

	/**
	 * When the default BackgroundInit is used, this runs on the AsyncTask worker thread, so it
	 * must not touch views, which Android allows only on the UI thread.
	 */
	protected abstract void prepareLayout();

	public abstract void addBundle(Bundle bundle);

	/**
	 * Task run by doBackgroundInit. It is created lazily as a BackgroundInit when none was set,
	 * and kept afterwards.
	 */
	private AsyncTask<Object, Object, Object> backgroundTask;

	/**
	 * Optional argument for the stored task. Null makes doBackgroundInit execute with no
	 * arguments.
	 */
	private Object taskParam;

	/**
	 * An AsyncTask instance executes only once, so calling this again on the same stored task
	 * throws IllegalStateException unless setBackgroundTask supplied a new one first.
	 */
	public void doBackgroundInit() {
		if (backgroundTask == null) {
			backgroundTask = new BackgroundInit();
		}
		if (taskParam == null) {
			backgroundTask.execute();
		} else {
			// The parameter reaches doInBackground as the single varargs element, params[0].
			backgroundTask.execute(taskParam);
		}
	}

	protected void addFragment(FragmentActivity activity, Fragment fragment, int containerId) {
		addFragment(activity, fragment, containerId, false);
	}

	protected void addFragmentWithBack(FragmentActivity activity, Fragment fragment, int containerId) {
		addFragment(activity, fragment, containerId, true);
	}

	/**
	 * replace removes whatever fragments sit in containerId before adding the new one. With
	 * hasBack the transaction is recorded, so Back or a pop restores the previous content. commit
	 * only schedules the change on the main thread.
	 */
	private void addFragment(FragmentActivity activity, Fragment fragment, int containerId, boolean hasBack) {
		FragmentManager fm = activity.getSupportFragmentManager();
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
	 * @param activity
	 *            The activity that holds the fragment to be removed.
	 * 
	 * @param fragment
	 *            The fragment to be removed.
	 */
	protected void removeFragment(FragmentActivity activity, Fragment fragment) {
		FragmentManager mFragmentMgr = activity.getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragmentMgr.beginTransaction();
		mTransaction.remove(fragment);
		mTransaction.commit();
	}

	/**
	 * Vuelve al estado anterior de la pila de fragments.
	 */
	protected void finish() {
		// Pops synchronously on the manager holding this fragment. The result saying whether
		// anything was popped is ignored, so an empty stack simply does nothing.
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Default task: it ignores its parameters and result, and only calls prepareLayout off the UI
	 * thread.
	 */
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
	 * Both values are used by the next doBackgroundInit. The parameter must suit the task's
	 * doInBackground, because the default BackgroundInit ignores it.
	 */
	public void setBackgroundTask(AsyncTask<Object, Object, Object> backgroundTask, Object taskParam) {
		this.backgroundTask = backgroundTask;
		this.taskParam = taskParam;
	}

}
