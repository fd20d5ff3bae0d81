/*
 * Tracks the current started activity through the activity callbacks and, on each return to the
 * foreground, shows the app open ad over it unless needToShow blocks it. AppOpenAdManager keeps at
 * most one loaded ad plus its loading and showing flags. Every show, whether dismissed or failed
 * to show, drops the ad and starts loading the next one, so a fresh ad is ready for the following
 * return. Other screens set needToShow and read isFailedLoadingAd.
 */
package rox.smart.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import rox.smart.filemanager.utils.ROX_Application;

/**
 * The app's Application. ROX_Application's set-up runs first; on top of it this holds the app open
 * ad, which the splash waits for and which shows again whenever the app returns to the foreground.
 * The process lifecycle reaches onMoveToForeground through MyApplication_LifecycleAdapter.
 */
public class MyApplication extends ROX_Application
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "MyApplication";

    /**
     * True while another full-screen ad is up, so the app open ad is not shown over it on return
     * to the foreground. Whoever sets it puts it back to false when that ad is gone.
     */
    public static boolean needToShow;
    /**
     * Created in onCreate, so it is null until the Application has been created.
     */
    public AppOpenAdManager appOpenAdManager;
    /**
     * The started activity the app open ad is shown over.
     */
    private Activity currentActivity;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * Runs on ON_START of the process, i.e. when the first activity starts after the app was in the
     * background (or at launch).
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // When every started activity has been destroyed, currentActivity is null and no ad is
        // shown. The empty listener means nothing waits on this show.
        if (!needToShow && currentActivity != null) {
            showAdIfAvailable(currentActivity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }
    }

    /**
     * Shows the app open ad over the activity if one is loaded; the listener runs when it is gone.
     * Without an ad the listener runs at once and a new ad is requested.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener listener) {
        appOpenAdManager.showAdIfAvailable(activity, listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The activity under a showing ad stays the current one.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity is cleared, so destroying an older activity in the back stack
        // keeps the current reference, and a destroyed activity is never held.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Loads and shows the app open ad of the Splash.appopen unit; "11" means no ad.
     */
    public class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        /**
         * onActivityStarted reads this as well: while it is true, the ad's own activity starting
         * does not become currentActivity.
         */
        private boolean isShowingAd = false;
        /**
         * Set when a load fails; the splash reads it to stop waiting and sets it back to false.
         */
        public boolean isFailedLoadingAd = false;

        public void loadAd(Context context) {
            // Returns without loading while a request is in flight or an ad is already held. The
            // equalsIgnoreCase call needs Splash.appopen to be set first, or it throws
            // NullPointerException.
            if (isLoadingAd || isAdAvailable() || Splash.appopen.equalsIgnoreCase("11")) {
                return;
            }
            // Set before the asynchronous load, so calls made before a callback arrives are turned
            // away.
            isLoadingAd = true;
            AppOpenAd.load(context, Splash.appopen, ConsentSDK.getAdRequest(context),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // A success clears a failure flag left over from an earlier attempt.
                            isFailedLoadingAd = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(LOG_TAG, "App open ad failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                            isLoadingAd = false;
                            // isLoadingAd is dropped on failure too, so the next loadAd call can
                            // retry. appOpenAd stays as it was.
                            isFailedLoadingAd = true;
                        }
                    });
        }

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public boolean isFailedLoadingAd() {
            return isFailedLoadingAd;
        }

        /**
         * Drops the loaded ad, so the next loadAd fetches a fresh one.
         */
        public void removeAppOpenContext() {
            appOpenAd = null;
        }

        void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener listener) {
            // A call made while an ad is showing returns without ever calling its own listener.
            // Only the listener of the call that showed the ad runs on dismissal.
            if (isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                // The listener runs before the load starts, so a caller waiting on it continues at
                // once, and the new ad only serves a later call.
                listener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // The callback is attached before show, so neither a dismissal nor a failure to show
            // is missed. Both paths drop the ad, since an app open ad shows once, and start the
            // next load with the activity as its context.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    listener.onShowAdComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    listener.onShowAdComplete();
                    loadAd(activity);
                }
            });
            // Set before show, so when the ad's activity starts, onActivityStarted leaves
            // currentActivity alone.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
