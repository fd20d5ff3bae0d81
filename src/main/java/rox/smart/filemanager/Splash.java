/*
 * Shows a full-screen splash with a loading animation, loads ad settings, and then opens
 * HomeScreen. onCreate sizes the views and calls onSuccess. onSuccess may show a consent dialog,
 * then calls getOnlineIds. getOnlineIds reads cached settings from the "bdcPref" preferences and,
 * when online, fetches a '#'-separated key$value list over HTTP, stores the parsed values back,
 * and always ends in next on the UI thread. next repeats the consent check and calls goToMain,
 * which starts an app open ad load and either waits two seconds or runs a countdown that may show
 * the ad before NextActivity leaves. The public static fields expose the loaded settings outside
 * this activity.
 */
package rox.smart.filemanager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Splash extends AppCompatActivity {

    Context context;
    ImageView text,logo;
    private ConsentSDK consentSDK;
    public static ArrayList<String> packArr2;

    /**
     * Startup defaults only: getOnlineIds overwrites every one of these string fields with the
     * stored value, or "11" when the key is missing, so ads_CountGap becomes "11", not "4", on a
     * first launch.
     */
    public static String ads_loading_flg = "1";
    public static String ads_loading_flg_all = "1";
    public static String banner_main = "11";
    public static String fullscreen_preload = "11";
    public static String fullscreen_home = "11";
    public static String ads_CountGap = "4";
    public static String oneMinAds_TimeGap = "60000";
    public static String appopen = "11";
    public static String appopen_Splash = "11";
    public static String pubid = "11";

    /**
     * Whole seconds left in the ad countdown, set on each tick and reset to 0 by goToMain and
     * onFinish.
     */
    private long secondsRemaining;
    SharedPreferences sharedPreferences;
    public static boolean isFromPlayStore;
    SharedPreferences.Editor myEdit;
    private PowerManager.WakeLock wakeLock;
    /**
     * Length of the ad countdown in seconds, passed to createTimer. It is replaced by the fetched
     * appopenSplashtime value, or by 15 when that value is not an integer. It is not written to
     * preferences, so each launch starts from 30 until a fetch succeeds.
     */
    public static long appopenSplashtime = 30;
    public static boolean packageisLoad2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must run before setContentView; the platform throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Keep the CPU running while the splash screen loads; onDestroy releases it.
        PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock with no timeout; it stays held until onDestroy releases it.
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();

        context = Splash.this;

        Help.FS(this);

        // Screen size in pixels is stored on Help before the setSize calls below.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        logo = findViewById(R.id.gif);
        text = findViewById(R.id.loader);

        try {
            // A Glide failure is swallowed so the splash flow still goes on without the animation.
            Glide.with(Splash.this).load(R.drawable.sloading).into(text);
        } catch (Exception ignored) {
        }

        Help.setSize(logo, 1080, 1193, false);
        Help.setSize(text, 350, 350, true);


        // Starts the consent and settings flow at once from onCreate.
        onSuccess();


    }

    /**
     * On API 23 and up, asks for three runtime permissions with request code 123; the answer comes
     * back through onRequestPermissionsResult.
     */
    private void permission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                };

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    requestPermissions(PERMISSIONS, 123);
                } else {
                    onSuccess();
                }
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to request code 123 are handled. An empty grantResults array, as when the
        // request is interrupted, is treated the same as a denial.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                // Any denied permission closes the app.
                for (int grantRes : grantResults) {
                    if (grantRes == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(context, " First   You Didn't allow the Important permission !", Toast.LENGTH_SHORT).show();
                        closeNow();
                        return;
                    }
                }

                // Reached only when every requested permission was granted.
                onSuccess();

            } else {
                Toast.makeText(context, " First   You Didn't allow the Important permission !", Toast.LENGTH_SHORT).show();
                closeNow();
            }
        }
    }

    /**
     * finishAffinity also finishes the activities below this one in the same task; before API 16
     * only this activity is finished.
     */
    private void closeNow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        else {
            finish();
        }
    }

    // Back is disabled on the splash screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isHeld check avoids the exception release throws when the lock is no longer held.
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    public void onSuccess() {
        isFromPlayStore = isStoreVersion(Splash.this);

        isFromPlayStore = true;

        // Builds consentSDK before checkConsent below uses it.
        initConsentSDK(Splash.this);

        // The consent dialog is shown only when no earlier consent is recorded, a network is up
        // and ConsentSDK reports an EEA location. Its callback records consent, dismisses the
        // builder's dialog and then continues the same way as the else branch.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    getOnlineIds();
                }
            });
        } else {
            getOnlineIds();
        }
    }
    private void getOnlineIds() {
        // Cached values from the last successful fetch; a key that is absent, as on first launch,
        // reads as "11".
        sharedPreferences = this.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        ads_loading_flg = sharedPreferences.getString("ads_loading_flg", "11");
        ads_loading_flg_all = sharedPreferences.getString("ads_loading_flg_all", "11");
        banner_main = sharedPreferences.getString("banner_main", "11");
        fullscreen_preload = sharedPreferences.getString("fullscreen_preload", "11");
        fullscreen_home = sharedPreferences.getString("fullscreen_home", "11");
        ads_CountGap = sharedPreferences.getString("ads_CountGap", "11");
        oneMinAds_TimeGap = sharedPreferences.getString("oneMinAds_TimeGap", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        appopen_Splash = sharedPreferences.getString("appopen_Splash", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // Offline, the cached values stay in place and the flow goes on without waiting.
        if (!isNetworkAvailable()) {
            next();
            return;
        }
        try {
            OkHttpClient client = new OkHttpClient();
            String url = getResources().getString(R.string.urlstring);
            Request request = new Request.Builder().url(url).build();
            // enqueue runs the request off the main thread, and its callbacks run on an OkHttp
            // worker thread, so each path switches back with runOnUiThread before calling next.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            next();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // A non-2xx answer saves nothing and goes on to next(), as onFailure does.
                    if (response.isSuccessful()) {
                        Headers responseHeaders = response.headers();

                        for (int i = 0; i < responseHeaders.size(); ++i) {
                            // Writes each response header to standard output; nothing else reads
                            // them.
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }

                        // body().string() reads the whole body into memory, and a body can be read
                        // this way only once.
                        String responseData = response.body().string();

                        responseData = responseData.trim();

                        // Entries are separated by '#', each as key$value.
                        String[] arrofidbanner = responseData.split("#");

                        for (int b = 0; b < arrofidbanner.length; b++) {
                          try {
                            // The key is the text before the first '$' and the value is the second
                            // piece of the split. For example, " pubid$xy " gives key "pubid" and
                            // value "xy". An entry with no '$' throws when index 1 is read and is
                            // skipped. Unknown keys match no case and change nothing. A key that
                            // appears twice keeps its later value.
                            switch (arrofidbanner[b].split("\\$")[0].trim()) {
                                case "ads_loading_flg":
                                    ads_loading_flg = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg_all":
                                    ads_loading_flg_all = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "banner_main":
                                    banner_main = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_preload":
                                    fullscreen_preload = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_home":
                                    fullscreen_home = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "ads_CountGap":
                                    // ads_CountGap and oneMinAds_TimeGap go straight into
                                    // HelperResizer as longs; a non-numeric value keeps the earlier one.
                                    // The string fields with the same names are not set from the
                                    // response and keep their stored values.
                                    HelperResizer.ads_CountGap = Long.parseLong(arrofidbanner[b].split("\\$")[1].trim());
                                    break;
                                case "oneMinAds_TimeGap":
                                    HelperResizer.oneMinAds_TimeGap = Long.parseLong(arrofidbanner[b].split("\\$")[1].trim());
                                    break;
                                case "appopen":
                                    appopen = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "appopen_Splash":
                                    appopen_Splash = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "pubid":
                                    pubid = arrofidbanner[b].split("\\$")[1].trim();
                                    break;
                                case "appopenSplashtime":
                                    try {
                                        // Parsed as an int and widened to the long field.
                                        appopenSplashtime = Integer.parseInt(arrofidbanner[b].split("\\$")[1].trim());
                                    } catch (Exception ignored) {
                                        appopenSplashtime = 15;
                                    }
                                    break;
                            }
                          } catch (Exception ignored) {
                              // An entry with no value or a non-numeric gap is skipped.
                          }
                        }
                        // Only the ten string fields are saved. The values parsed into
                        // HelperResizer and appopenSplashtime are kept in memory only for this
                        // run.
                        myEdit.putString("banner_main", banner_main);
                        myEdit.putString("ads_loading_flg", ads_loading_flg);
                        myEdit.putString("ads_loading_flg_all", ads_loading_flg_all);
                        myEdit.putString("fullscreen_preload", fullscreen_preload);
                        myEdit.putString("fullscreen_home", fullscreen_home);
                        myEdit.putString("ads_CountGap", ads_CountGap);
                        myEdit.putString("oneMinAds_TimeGap", oneMinAds_TimeGap);
                        myEdit.putString("appopen", appopen);
                        myEdit.putString("appopen_Splash", appopen_Splash);
                        myEdit.putString("pubid", pubid);
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the worker thread.
                        myEdit.commit();

                    }
                    // Runs for both successful and unsuccessful responses.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            next();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers failures before the call is queued, such as Request.Builder rejecting a
            // malformed URL.
            next();
        }
    }

    void next() {
        // If consent was recorded during onSuccess, isConsentDone is now true and this goes
        // straight to goToMain.
        initConsentSDK(getApplicationContext());
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }

    }

    public void goToMain() {
        secondsRemaining = 0L;
        // When an ad is already available, removeAppOpenContext is called before loadAd starts a
        // new load.
        if (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.removeAppOpenContext();
        }

        ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);

        // Any appopen_Splash other than "11" (ignoring case) runs the ad countdown. "11" is also
        // the value when nothing was stored or fetched, and in that case the splash just waits
        // 2000 ms before leaving.
        if (!appopen_Splash.equalsIgnoreCase("11")) {
            createTimer(appopenSplashtime);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NextActivity();
                }
            }, 2000);
        }
    }

    /**  Create the countdown timer, which counts down to zero and show the app open ad.  */
    private void createTimer(long seconds) {
        // Ticks once a second over seconds * 1000 ms. With 30 seconds, the first tick sees about
        // 29990 ms, so secondsRemaining is 29 + 1 = 30, which is not below 30. The checks
        // therefore start on the second tick, giving the ad load about a second before a failure
        // or a missing network ends the wait.
        CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division rounds down, so adding 1 makes 29990 ms count as 30
                        // seconds.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                        // ****************************** No network.. Then Ignore.. ******************************
                        if (secondsRemaining < seconds && !isNetworkAvailable()) {
                            MyApplication.needToShow = false;
                            NextActivity();
                            // cancel stops later ticks and onFinish, so NextActivity runs only
                            // once from this timer.
                            cancel();
                        }
                        // ****************************** For X seconds.. FAILED Then Ignore.. ******************************
                        else if (secondsRemaining < seconds && ((MyApplication) getApplication()).appOpenAdManager.isFailedLoadingAd()) {
                            MyApplication.needToShow = false;
                            ((MyApplication) getApplication()).appOpenAdManager.isFailedLoadingAd = false;
                            NextActivity();
                            cancel();
                        }
                        // ****************************** For X seconds.. Loaded.. Show It.. ******************************
                        else if (secondsRemaining < seconds && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()){
                            Application application = getApplication();

                            // If the application is not an instance of MyApplication,
                            // move on without showing the app open ad.
                            if (!(application instanceof MyApplication)) {
                                MyApplication.needToShow = false;
                                NextActivity();
                                cancel();
                                return;
                            }

                            ((MyApplication) application).showAdIfAvailable(Splash.this, new MyApplication.OnShowAdCompleteListener() {
                                @Override
                                public void onShowAdComplete() {
                                    MyApplication.needToShow = false;
                                    NextActivity();
                                }
                            });
                            // The timer stops here; NextActivity runs later from the listener once
                            // the ad is done.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached only when no tick cancelled the timer. It tries to show the ad
                        // one last time and moves on from the completion listener.
                        secondsRemaining = 0;
                        Application application = getApplication();

                        // If the application is not an instance of MyApplication,
                        // move on without showing the app open ad.
                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow = false;
                            NextActivity();
                            return;
                        }

                        ((MyApplication) application).showAdIfAvailable(Splash.this, new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                MyApplication.needToShow = false;
                                NextActivity();
                            }
                        });
                    }
                };
        countDownTimer.start();
    }

    private void NextActivity() {
        // Starts an interstitial load with the application context before this activity finishes.
        // finish keeps the splash off the back stack, so Back on HomeScreen does not return here.
        HelperResizer.loadInterstitial(getApplicationContext());
        startActivity(new Intent(Splash.this, HomeScreen.class));
        finish();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void initConsentSDK(Context context) {

        // Builds a new ConsentSDK on each call, using this activity as the builder's context.
        consentSDK = new ConsentSDK.Builder(this).addCustomLogTag("CUSTOM_TAG")
                .build();

    }

    void setPref() {
        // apply saves to disk in the background, but the in-memory value changes at once, so
        // isConsentDone sees it straight away.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install counts as not yet consented.
        return prefs.getBoolean("isDone", false);
    }

    /**
     * Returns true only when the installer package name is non-empty and matches one of the two
     * listed names. A null installer or any exception from the lookup gives false.
     */
    public static boolean isStoreVersion(final Context context) {
        final List<String> validInstallerPackages = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        boolean valid = false;
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installer) && validInstallerPackages.contains(installer)) {
                valid = true;
            }
        } catch (final Exception ex) {
        }
        return valid;
    }

}
