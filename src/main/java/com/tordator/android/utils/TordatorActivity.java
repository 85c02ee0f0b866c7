/*
 * Base activity that can run the subclass's prepareLayout on an AsyncTask worker thread and swap
 * fragments into container views. doBackgroundInit executes the stored task, creating a
 * BackgroundInit when none was set through setBackgroundTask, and passes the stored parameter when
 * there is one.
 */
package com.tordator.android.utils;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/** Abstract super class for Tordator activities */
public abstract class TordatorActivity extends FragmentActivity {
	
	private AsyncTask<Object, Object, Object> backgroundTask;
	private Object taskParam;
	protected abstract void prepareLayout();
	
	/**
	 * An AsyncTask instance runs only once, and the task stays in the field, so a second call
	 * throws IllegalStateException unless a new task is set first.
	 */
	public void doBackgroundInit(){
		if(backgroundTask == null){
			backgroundTask = new BackgroundInit();
		}
		if(taskParam == null){
			backgroundTask.execute();
		}else{
			backgroundTask.execute(taskParam);
		}
	}
	
	protected class BackgroundInit extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {      
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread, so prepareLayout must not touch views directly.
			prepareLayout();
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... valor) {
           
        }
		
		@Override
		protected void onPostExecute(Object result) {}

	}
	
	protected void addFragment(Fragment fragment, int container){
		addFragment(fragment, container, false);
	}
	
	protected void addFragmentWithBack(Fragment fragment, int container){
		addFragment(fragment, container, true);
	}
	
	private void addFragment(Fragment fragment, int container, boolean back){
		FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// replace removes whatever fragment the container held; with back set, the back key undoes
    	// the transaction.
    	ft.replace(container, fragment);
    	if(back)
    		ft.addToBackStack(null);
    	// commit only schedules the transaction; it is not applied before this method returns.
    	ft.commit();		
	}
	
	protected void removeFragment(Fragment fragment){
		FragmentManager mFragmentMgr = getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragmentMgr.beginTransaction();
		mTransaction.remove(fragment);
		mTransaction.commit();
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
