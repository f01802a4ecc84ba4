/*
 * Process-wide singleton that runs offer sessions and interstitial banners for whichever activity
 * last called onCreate. onCreate opens a 10 MB disk cache and builds a backend helper.
 * startSession then fetches a session on a cached thread pool; the result is stored and announced
 * to observers, followed by any completed offers. cacheInterstitial waits on that session future,
 * preloads an anchor's images and reports the result back. showInterstitial opens a banner and
 * triggers that caching, or completes the offer directly when it is finishing. Backend work runs
 * through WelberexAsyncTask, and every event is delivered from its onPostExecute.
 */
package com.welberex.offerlib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.model.WelberexSession;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.BackendHelper;
import com.welberex.offerlib.utils.DeviceUtils;
import com.welberex.offerlib.utils.ObjectUtils;
import com.welberex.offerlib.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WelberexFramework {
	
	/**
	 * Created lazily in sharedFramework and never cleared, so the cache, session and observers
	 * outlive any single activity.
	 */
	private static WelberexFramework instance = null;
	private Activity activity;
	/**
	 * Guarded by synchronizing on the list itself; session, anchor-cached and anchor-completed
	 * dispatch iterate a copy, so an observer can unregister inside its callback.
	 */
	private List<WelberexObserver> observers = new ArrayList<WelberexObserver>();
	/**
	 * A thread for each waiting task, so any number of anchor cachings can wait on the session
	 * future while the session request itself still runs.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private BackendHelper backend;
	/**
	 * Set by fireSessionEvent and by cacheInterstitial's background callable, and read across
	 * threads, hence volatile; it is null before the first result and after a failed one.
	 */
	private volatile WelberexSession session;
	/**
	 * Future of the latest startSession request, replaced by each call and waited on by anchor
	 * caching and offer completion.
	 */
	private volatile Future<WelberexSession> future;
	private BannerDialog currentBanner;
	private String appId;
	private String appSignature;
	private SimpleDiskCache cache;
	private Context application;
	private String currentAnchorId;

	private WelberexFramework() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized WelberexFramework sharedFramework() {
		if (instance == null) {
			instance = new WelberexFramework();
		}
		
		return instance;
	}

	public void onCreate(final Activity context, final String appId, final String appSignature) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");		
		WelberexLog.i("onCreate()");
		
        // When a different activity takes over, the previous one gets the stop hook before this
        // one is stored.
        if(activity != null && activity != context) {
			onStop(activity);
		}
		
        // The cache is opened only once per process; a failed open is logged and leaves it null,
        // which clearCache checks for.
        if (cache == null) {
            try {
                final boolean externalStorageWriteable;
                final String state = Environment.getExternalStorageState();
                // External files are used only in the MEDIA_MOUNTED state; read-only or missing
                // media fall back to internal app storage.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    externalStorageWriteable = true;
                } else {
                    externalStorageWriteable = false;
                }

                final File cacheDir;
                if (externalStorageWriteable) {
                    cacheDir = context.getExternalFilesDir("welberex_cache");
                } else {
                    cacheDir = new File(context.getFilesDir(), "welberex_cache");
                }
                // 10 MB
                cache = SimpleDiskCache.open(cacheDir, 1, 10485760L);
            } catch (final IOException e) {
                WelberexLog.e("Unable to instantiate cache");
            }
        }
		
        // The application context is used for network checks and preferences because it stays
        // valid after the activity is dropped in onDestroy.
        application = context.getApplicationContext();
        activity = context;
        this.appId = appId;
        this.appSignature = appSignature;
		// A new backend helper is built on every onCreate, bound to the latest activity and the
		// shared cache.
		backend = new BackendHelper(activity, cache);
	}

	public void onStart(final Activity context) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
        WelberexLog.i("onStart()");

        // If a banner is still showing on return to the foreground, its anchor is requested again
        // so the banner gets fresh data.
        if (currentBanner != null && currentBanner.isShowing()) {
            cacheInterstitial(currentAnchorId);
        }
    }

    public void onStop(final Activity context) {
        ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
        WelberexLog.i("onStop()");
    }

    public void onDestroy(final Activity context) {
        ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
        WelberexLog.i("onDestroy()");
        // Once the activity is dropped, startSession fails its check until the next onCreate, and
        // cached anchors no longer re-show the banner.
        activity = null;
        if (currentBanner != null) {
            currentBanner.dismiss();
            currentBanner = null;
        }
    }
	
	/**
	 * Has no UI-thread check, because cacheInterstitial's background callable also calls it.
	 */
	public void startSession() {
		ObjectUtils.check(activity != null, "No context found, method startSession() must be called after onCreate()");
		ObjectUtils.check(!TextUtils.isEmpty(appId), "App ID must be set before calling startSession()");
		ObjectUtils.check(!TextUtils.isEmpty(appSignature), "App signature must be set before calling startSession()");
		
		final Callable<WelberexSession> request = new Callable<WelberexSession>() {
			
			@Override
			public WelberexSession call() throws Exception {
				return backend.startSession(appId, appSignature);
			}

		};
		
		final WelberexAsyncTask.Callback<WelberexSession> callback = new WelberexAsyncTask.Callback<WelberexSession>() {

			@Override
			public void callback(final WelberexSession result, final WelberexException exception) {
				fireSessionEvent(result, exception);
			}
		};
		
		// Overwrites any earlier future, so waiters that check the field afterwards wait on this
		// newest request.
		future = executeAsync(request, callback);
	}

	
	public boolean registerObserver(final WelberexObserver observer) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(observer != null, "Observer must not be null");
		
		boolean result = false;
        synchronized (observers) {
            // ArrayList accepts duplicates, so an observer registered twice receives each event
            // twice.
            result = observers.add(observer);
        }
		
		return result;
	}
	
	public boolean unregisterObserver(final WelberexObserver observer) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(observer != null, "Observer must not be null");
		
		boolean result = false;
        synchronized (observers) {
            // Removes one occurrence and returns false if the observer was not registered.
            result = observers.remove(observer);
        }
		
		return result;
	}
	
	public void cacheInterstitial(final String anchorId) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(!TextUtils.isEmpty(anchorId), "Anchor should not be null or empty");
		final Callable<WelberexAnchor> request = new Callable<WelberexAnchor>() {
			
			@Override
			public WelberexAnchor call() throws Exception {
				WelberexAnchor anchor = null;
				// Without a network, the callable works only if a session is already held; with
				// neither, it returns null and the callback treats that as missing data.
				if (DeviceUtils.isNetworkAvailable(application) || session != null) {
					if (session == null) {
						// Checked under the framework lock, so a new request starts only when none
						// exists or the last one has finished, and concurrent cachings share one
						// pending request.
						synchronized (WelberexFramework.this) {
							if (future == null || future.isDone()) {
								startSession();
							}
						}
						// Blocks this pool thread until the session arrives; a failed request
						// surfaces here as ExecutionException, which the task wraps in
						// WelberexException.
						session = future.get();
					}
					final Map<String, WelberexAnchor> anchors = session.getAnchors(); 

					// An id missing from the map is logged and yields null, as does a key mapped
					// to null.
					if (!anchors.containsKey(anchorId)) {
						WelberexLog.e("Anchor " + anchorId + " is undefined");
					} else {

						anchor = anchors.get(anchorId);

                        if (anchor != null && anchor.getMedia() != null) {
                            final WelberexMedia media = anchor.getMedia();
                            // Each orientation's image is cached only when its URL is set, and is
                            // passed its hash, which clearCache later uses as the cache key.
                            if (!TextUtils.isEmpty(media.getLandscapeImageUrl())) {
                                backend.cacheImage(media.getLandscapeImageUrl(), media.getLandscapeImageHash());
                            }
                            if (!TextUtils.isEmpty(media.getPortraitImageUrl())) {
                                backend.cacheImage(media.getPortraitImageUrl(), media.getPortraitImageHash());
                            }
                        }
					}
				}

				return anchor;
			}

		};
		
		final WelberexAsyncTask.Callback<WelberexAnchor> callback = new WelberexAsyncTask.Callback<WelberexAnchor>() {

			@Override
			public void callback(final WelberexAnchor result, final WelberexException exception) {
				fireAnchorCachedEvent(anchorId, result, exception);
			}
		};
		
		executeAsync(request, callback);
	}


	public void showInterstitial(final String anchorId) {
		ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
		ObjectUtils.check(!TextUtils.isEmpty(anchorId), "Anchor should not be null or empty");

        // Asking again for the anchor already on screen does nothing, while a different anchor
        // cancels and replaces the showing banner.
        if (currentBanner != null && currentBanner.isShowing()) {
            if (TextUtils.equals(anchorId, currentAnchorId)) {
                return;
            } else {
                currentBanner.cancel();
                currentBanner = null;
            }
        }

        // Cleared first so that any path below that shows nothing leaves no current anchor for
        // late cache results to match.
        currentAnchorId = null;

		// Nothing happens without a session; this method never starts one itself.
		if (session != null) {
			final Map<String, WelberexAnchor> anchors = session.getAnchors();

			if (!anchors.containsKey(anchorId)) {		
				WelberexLog.e("Anchor " + anchorId + " is undefined");
			} else {
				final WelberexAnchor anchor = anchors.get(anchorId);
                // Anchors that preferences record as completed are not shown again.
                if (anchor != null && !PreferenceUtils.isAnchorCompleted(application, anchor)) {

					// A finishing offer skips the banner and goes straight to registration with
					// the backend.
					if (anchor.getOffer() != null && anchor.getOffer().isFinishing()) {
						completeOffer(anchorId);
					} else {
                        currentAnchorId = anchorId;
						// The banner appears at once and receives its anchor data later, when
						// fireAnchorCachedEvent handles the cache result.
						currentBanner = new BannerDialog(activity);
						currentBanner.show();
						
						cacheInterstitial(anchorId);
					}
				}
			}
		} else if (!DeviceUtils.isNetworkAvailable(application)) {
        }
	}

	void completeOffer(final String anchorId) {
		final Callable<WelberexAnchor> callable = new Callable<WelberexAnchor>() {

			@Override
			public WelberexAnchor call() throws Exception {
				// Waits on the latest session future and sends its token; if that request failed
				// or none was started, the call fails and observers get an error.
				return backend.registerAnchor(anchorId, future.get().getToken());
			}
			
		};
		
		final WelberexAsyncTask.Callback<WelberexAnchor> callback = new WelberexAsyncTask.Callback<WelberexAnchor>() {

			@Override
			public void callback(final WelberexAnchor result,	final WelberexException exception) {
                fireAnchorCompletedEvent(anchorId, result, exception);
			}
			
		};
		
		executeAsync(callable, callback);
	}
    
    SimpleDiskCache getCache() {
        return cache;
    }
    

    /**
     * Removes only the images referenced by the current session's anchors, so entries from earlier
     * sessions stay cached. An IOException for one anchor is printed, and the loop moves on to the
     * next.
     */
    public void clearCache() {
        ObjectUtils.check(isUiThread(), "This method must be called from the UI thread");
        if (cache == null || session == null) {
            return;
        }

        for (WelberexAnchor anchor : session.getAnchors().values()) {
            if (anchor != null) {
                try {
                    if (anchor.getMedia() != null) {
                        final WelberexMedia media = anchor.getMedia();
                        final String landscapeImageHash = media.getLandscapeImageHash();
                        final String portraitImageHash = media.getPortraitImageHash();

                        if (!TextUtils.isEmpty(landscapeImageHash) && cache.contains(landscapeImageHash)) {
                            cache.remove(landscapeImageHash);
                        }

                        if (!TextUtils.isEmpty(portraitImageHash) && cache.contains(portraitImageHash)) {
                            cache.remove(portraitImageHash);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	private <T>Future<T> executeAsync(final Callable<T> request, final WelberexAsyncTask.Callback<T> callback) {
		final WelberexAsyncTask<T> task = new WelberexAsyncTask<T>(request, callback);
		// From Honeycomb on, tasks run on the cached pool, so one task blocked waiting for the
		// session does not hold up the others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor, new Void[]{});
		}
		else {
			task.execute(new Void[]{});
		}
		
		// The returned future wraps the same task, so get rethrows its failure.
		return task.createFuture();
	}
	
	
	private void fireCompletedOffersEvent(final Collection<WelberexCompletedOffer> completed, final WelberexException exception) {
        WelberexLog.i("fireCompletedOffersEvent " + completed);
		boolean result = false;

		// Each offer not yet marked in preferences goes to every observer; the loop does not stop
		// at the first true, and any true marks the offer.
		if (exception == null) {
			for (final WelberexCompletedOffer offer : completed) {
				if (!PreferenceUtils.isOfferCompleted(application, offer.getId())) {
					synchronized (observers) {
                        for (final WelberexObserver observer : observers) {
                            result = observer.onOfferCompleted(offer);

                            if (result) {
                                PreferenceUtils.setOfferCompleted(application, offer.getId(), true);
                            }
                        }
                    }
				}
			}
		} else {
			synchronized (observers) {
                for (final WelberexObserver observer : observers) {
                    observer.onError(exception);
                }
            }
		}
	}
	
	private void fireSessionEvent(final WelberexSession session, final WelberexException exception) {
        WelberexLog.i("fireSessionEvent " + (session != null ? session.getToken() : null));
		// Stored before observers are notified, so they can already call showInterstitial; a
		// failed request stores null.
		this.session = session;
		
		synchronized (observers) {
            for (final WelberexObserver observer : new ArrayList<WelberexObserver>(observers)) {

                if (exception == null) {
                    observer.onSessionStarted(session);
                } else {
                    observer.onError(exception);
                }
            }
        }
        // Completed offers are handed out only after a successful session event.
        if (exception == null && session != null) {
            fireCompletedOffersEvent(session.getCompletedOffers(), null);
        }
	}
	
	private void fireAnchorCachedEvent(final String anchorId, final WelberexAnchor anchor, final WelberexException exception) {
        WelberexLog.i("fireAnchorCachedEvent " + anchorId);

        // A null anchor means no data came back, so a visible banner is cancelled.
        if (anchor == null && currentBanner != null && currentBanner.isShowing()) {
            //cancel dialog if no anchor data received
            currentBanner.cancel();
        }
		// An offer found finishing at caching time is registered right away, and its banner is
		// closed.
		if (anchor != null && anchor.getOffer() != null && anchor.getOffer().isFinishing()) {
            completeOffer(anchorId);
            //complete offer visually immediately
            if (currentBanner != null && currentBanner.isShowing()) {
                currentBanner.cancel();
            }
        }

        // Only the result for the banner's current anchor updates it and notifies observers;
        // results for anchors that have since been replaced are ignored.
        if (currentBanner != null && TextUtils.equals(anchorId, currentAnchorId)) {
            currentBanner.setAnchor(anchor);

            if (anchor != null) {
                if (exception != null) {
                    currentBanner.cancel();
                } else if (activity != null && !activity.isFinishing() && !currentBanner.isShowing()) {
                    currentBanner.setOwnerActivity(activity);
                    if (!currentBanner.getOwnerActivity().isFinishing()) {
                        currentBanner.show();
                    }
                }
            } else {
                currentBanner.cancel();
            }

            synchronized (observers) {
                for (final WelberexObserver observer : new ArrayList<WelberexObserver>(observers)) {

                    if (exception == null) {
                        observer.onAnchorShown(anchorId, anchor);
                    } else {
                        observer.onError(exception);
                    }
                }
            }
        }
	}
	
	private void fireAnchorCompletedEvent(final String anchorId, final WelberexAnchor anchor, final WelberexException exception) {
        WelberexLog.i("fireAnchorCompletedEvent " + anchorId);

        // Only a non-null result is recorded as completed in preferences; observers hear about the
        // outcome either way.
        if (anchor != null) {
            PreferenceUtils.setAnchorCompleted(application, anchorId, true);
        }
		synchronized (observers) {
			for (final WelberexObserver observer : new ArrayList<WelberexObserver>(observers)) {	
				if (exception == null) {
					observer.onAnchorCompleted(anchorId, anchor);
				} else {
					observer.onError(exception);
				}
			}
		}
	}
	
	void removeBanner() {
		// Only drops the reference; the dialog itself is not dismissed here.
		currentBanner = null;
	}
	
	private static boolean isUiThread() {
	    // True when the calling thread's looper is the main looper.
	    return Looper.myLooper() == Looper.getMainLooper();
	}

}
