/*
 * Runs a Callable, passed as the first execute argument, on the AsyncTask worker thread and sends
 * its return value, or null if call threw, to the constructor's Handler as the obj of a Message
 * from Message.obtain.
 */
package com.tordator.android.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;

public class CallableAsyncTask extends AsyncTask<Object, Object, Object> {
	
	Handler mHandler;
	
	public CallableAsyncTask(Handler handler){
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(Object result) {
		Message m = Message.obtain();
		m.obj = result;
		mHandler.sendMessage(m);
	}	
	
	@Override
	protected Object doInBackground(Object... params) {
		Callable<?> c = (Callable<?>)params[0];		
		Object o = null;
		
		try {			
			o = c.call();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return o;
	}
}
