/*
 * Abstract HoloEverywhere fragment base that runs subclass initialisation in the background and
 * manages fragments nested inside itself. doBackgroundInit has two paths: it either starts a
 * throwaway BackgroundInit that calls prepareLayout on a worker thread, or executes a task given
 * through setBackgroundTask, with taskParam if set. The add and remove helpers act on the child
 * FragmentManager, while finish pops the manager that holds this fragment.
 */
package com.tordator.android.utils;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.holoeverywhere.app.Fragment;

/**
 * Fragmento que implementa las funciones comunes de todas las actividades.
 */
public abstract class TordatorHoloFragment extends Fragment {

	protected abstract void prepareLayout();

	private AsyncTask<Object, Object, Object> backgroundTask;

  private Object taskParam;

	public void doBackgroundInit() {
		if (backgroundTask == null) {
			// The default task is not stored, so each call starts a fresh one, getBackgroundTask
			// stays null, and taskParam is not passed.
			new BackgroundInit().execute();
		}else{
      if (taskParam == null) {
        // A stored task can execute only once. Calling again without setting a new one throws
        // IllegalStateException.
        backgroundTask.execute();
      } else {
        backgroundTask.execute(taskParam);
      }
    }
	}

	protected void addFragment(android.support.v4.app.Fragment fragment, int containerId) {
		addFragment(fragment, containerId, false);
	}

	protected FragmentManager addFragmentWithBack(android.support.v4.app.Fragment fragment, int containerId) {
		return addFragment(fragment, containerId, true);
	}

	/**
	 * Returns the child manager, so callers can keep working with the nested back stack.
	 */
	protected FragmentManager addFragment(android.support.v4.app.Fragment fragment, int containerId, boolean hasBack) {
		// Nested fragments live in this fragment's child manager, so containerId must be a view
		// inside this fragment's own layout.
		FragmentManager fm = getChildFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (hasBack) {
			ft.addToBackStack(null);
		}
		// Unlike commit, this does not throw when state was already saved. Such a change may be
		// lost if the fragment is later restored.
		ft.commitAllowingStateLoss();
    return fm;
	}

	/**
	 * Remueve un fragment ya agregado.
	 * 
	 * @param fragment
	 *            The fragment to be removed.
	 */
	protected void removeFragment(android.support.v4.app.Fragment fragment) {
		FragmentManager mFragmentMgr = getChildFragmentManager();
		FragmentTransaction mTransaction = mFragmentMgr.beginTransaction();
		mTransaction.remove(fragment);
		// A plain commit here throws IllegalStateException if called after the state has been
		// saved.
		mTransaction.commit();
	}

  /**
   * Vuelve al estado anterior de la pila de fragments.
   */
  protected void finish() {
    // Uses the parent manager, not the child one, so this pops the stack this fragment belongs to
    // rather than the nested stack filled by addFragmentWithBack.
    getFragmentManager().popBackStackImmediate();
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

	public void setBackgroundTask(AsyncTask<Object, Object, Object> backgroundTask, Object taskParam) {
		this.backgroundTask = backgroundTask;
		this.taskParam = taskParam;
	}

}
