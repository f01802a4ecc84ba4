/*
 * Runs a Callable on an AsyncTask and hands its result and any failure together to an optional
 * callback on the UI thread. doInBackground stores a thrown exception in a volatile field,
 * wrapping any that is not a WelberexException, and returns null in that case. onPostExecute then
 * passes both values to the callback. createFuture gives a Future view over the same task whose
 * get rethrows the stored failure.
 */
package com.welberex.offerlib;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class WelberexAsyncTask<Result> extends AsyncTask<Void, Void, Result> {
	public interface Callback<Result> {
		void callback(final Result result, final WelberexException exception);
	}
	
	private class WelberexFuture implements Future<Result> {
		
		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			return WelberexAsyncTask.this.cancel(mayInterruptIfRunning);
		}
		
		@Override
		public boolean isCancelled() {
			return WelberexAsyncTask.this.isCancelled();
		}
		
		@Override
		public Result get() throws InterruptedException, ExecutionException {
			final Result result = WelberexAsyncTask.this.get();
			// The task catches the exception and returns null, so this field is the only sign of
			// failure; get turns it into the standard ExecutionException.
			if(exception != null) {
				throw new ExecutionException(exception);
			}
			
			return result;
		}
		
		@Override
		public Result get(final long timeout, final TimeUnit unit)
				throws InterruptedException, ExecutionException,
				TimeoutException {
			final Result result = WelberexAsyncTask.this.get(timeout, unit);
			if(exception != null) {
				throw new ExecutionException(exception);
			}
			
			return result;
		}

		@Override
		public boolean isDone() {
			return WelberexAsyncTask.this.getStatus() == Status.FINISHED;
		}		
	}

	private final Callable<Result> callable;
	private final Callback<Result> callback;
	/**
	 * Written on the background thread and read by get callers or by onPostExecute; volatile makes
	 * the write visible to those threads.
	 */
	private volatile WelberexException exception;
	
	public WelberexAsyncTask(final Callable<Result> callable, final Callback<Result> callback) { 
		this.callable = callable;
		this.callback = callback;
	}
	
	public Future<Result> createFuture() {
		return new WelberexFuture();
	}
	
	@Override
	protected Result doInBackground(final Void... params) {
		Result result = null;
		
		try {
			result = callable.call();
		} catch (final WelberexException e) {
			exception = e;
		} catch (final Exception e) {
			exception = new WelberexException(e);
		}
		
		return result;
	}	
	
	@Override
	protected void onPostExecute(final Result result) {
		if (callback != null) {
			callback.callback(result, exception);
		}
	}


}
