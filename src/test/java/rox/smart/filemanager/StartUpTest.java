/*
 * Drives the app's start-up screens under Robolectric and checks which activity each step starts
 * and what gets saved. A MockWebServer stands at the host and port of the ad-config URL resource,
 * so Splash's request reaches it unchanged. Helpers advance the main looper, wait for Splash to
 * hand over, click after the screens' one-second guard and answer the storage permission request.
 * Static ad settings are reset before every test because tests change them and read them back. A
 * test must call serve before building Splash, and awaitHandOver after.
 */
package rox.smart.filemanager;

import static android.content.Context.MODE_PRIVATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rox.smart.filemanager.utils.ROX_Application;
import rox.smart.filemanager.utils.ROX_SP;

/** Jobs 1-6 and 14: launch, ROX_Splash, HomeScreen, Exit, privacy, settings, application start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Expected inside the share text; the market link below is what the rate buttons start.
     */
    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=rox.smart.filemanager";
    private static final String MARKET_LINK = "market://details?id=rox.smart.filemanager";
    /**
     * The cast holds only while the manifest's application class is MyApplication; the Job 14 test
     * also checks that it is the ROX_Application instance.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that do not serve, which is why both stopServer and awaitHandOver check
     * it.
     */
    private MockWebServer server;

    @Before
    public void resetStatics() {
        // Baselines the config tests compare against. For example, a non-numeric gap entry must
        // leave ads_CountGap at 4 and an empty entry must leave oneMinAds_TimeGap at 60000.
        Splash.appopen = "11";
        Splash.appopenSplashtime = 30;
        HelperResizer.ads_CountGap = 4;
        HelperResizer.oneMinAds_TimeGap = 60000;
        // False means no other full-screen ad is up; the Job 14 test sets it true to check that
        // coming back to the foreground then asks for nothing.
        MyApplication.needToShow = false;
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.shutdown();
    }

    /** Plays the ad-config server at R.string.urlstring with one answer. */
    private void serve(MockResponse answer) throws Exception {
        // The server binds to the exact host and port of R.string.urlstring, so the app needs no
        // change to reach it.
        Uri url = Uri.parse(app.getString(R.string.urlstring));
        server = new MockWebServer();
        server.enqueue(answer);
        server.start(InetAddress.getByName(url.getHost()), url.getPort());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the launched Splash run (OkHttp answers on its own thread) until it starts a screen. */
    private Intent awaitHandOver() throws Exception {
        // Blocks up to 5 s of real time for Splash's request, so the polling below does not start
        // before the network call; it fails if no request ever arrives.
        if (server != null) assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // 400 rounds of 5 ms real sleep and 100 ms virtual time allow up to 40 s virtual, past
        // both the 30 s baseline splash time and the 20 s a config may set. It returns null if
        // nothing starts.
        for (int i = 0; i < 400; i++) {
            Intent next = nextStarted();
            if (next != null) return next;
            Thread.sleep(5);
            idle(100);
        }
        return null;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // An intent only names its component, so class names are compared rather than classes.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps a view as a user would, after the screens' one-second double-tap guard has passed. */
    private static void tap(Activity activity, int id) {
        // One second of virtual time passes first; without it a second click inside the guard is
        // dropped, as the refusals test shows.
        idle(1000);
        activity.findViewById(id).performClick();
    }

    /** Answers the storage permission request the way the system's permission screen does. */
    private void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Requesting a permission also starts the permission screen, so that intent is popped
        // here; otherwise a later nextStarted would return it instead of the screen under test.
        nextStarted(); // the permission screen itself
        // The grant is given before the callback runs, so code that checks the permission inside
        // it sees it granted.
        if (result == PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static int shownStar(Activity activity, int id) {
        // Reads the drawable resource id the ImageView's drawable was made from, which tells a
        // pressed star from an unpressed one.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Job 1: the config is parsed and saved, the app open ad reports no fill, HomeScreen opens.
    @Test
    public void splashReadsAdConfigAndOpensHome() throws Exception {
        // Entries are split by '#' and each key from its value by '$'. Ad ids such as banner_main
        // end up in the bdcPref preferences, while appopenSplashtime and ads_CountGap go into
        // static fields (20 and 7 here).
        serve(new MockResponse().setBody("banner_main$ca-banner#appopen$ca-open#appopen_Splash$ca-splash#appopenSplashtime$20#ads_CountGap$7"));
        long start = SystemClock.elapsedRealtime();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        assertOpens(HomeScreen.class, awaitHandOver());
        // Splash holds a wake lock while it runs, and destroying it must release the lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        splash.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        SharedPreferences prefs = app.getSharedPreferences("bdcPref", MODE_PRIVATE);
        assertEquals("ca-banner", prefs.getString("banner_main", null));
        assertEquals("ca-splash", prefs.getString("appopen_Splash", null));
        assertEquals(20, Splash.appopenSplashtime);
        assertEquals(7, HelperResizer.ads_CountGap);
        // The failed app open load ends the wait before the 20 s timer does.
        assertTrue(SystemClock.elapsedRealtime() - start < 20000);
    }

    @Test
    public void splashGoesOnWhenTheConfigServerFailsOrSendsBadEntries() throws Exception {
        // No server at all.
        Robolectric.buildActivity(Splash.class).setup();
        assertOpens(HomeScreen.class, awaitHandOver());
        // A server error saves nothing.
        serve(new MockResponse().setResponseCode(500).setBody("banner_main$ca-banner"));
        Robolectric.buildActivity(Splash.class).setup();
        assertOpens(HomeScreen.class, awaitHandOver());
        assertNull(app.getSharedPreferences("bdcPref", MODE_PRIVATE).getString("banner_main", null));
        // The first server is shut down before serve replaces the field, because @After only stops
        // the last one.
        server.shutdown();
        // A non-numeric gap and entries without a value keep the earlier values; the rest is read.
        serve(new MockResponse().setBody("ads_CountGap$many#pubid#oneMinAds_TimeGap$#banner_main$ca-banner"));
        Robolectric.buildActivity(Splash.class).setup();
        assertOpens(HomeScreen.class, awaitHandOver());
        assertEquals(4, HelperResizer.ads_CountGap);
        assertEquals(60000, HelperResizer.oneMinAds_TimeGap);
        assertEquals("ca-banner", app.getSharedPreferences("bdcPref", MODE_PRIVATE).getString("banner_main", null));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void splashAsksForConsentOnceInTheEea() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpens(HomeScreen.class, awaitHandOver());
        assertTrue(app.getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false));

        // The second launch finds isDone saved, shows no new dialog, and the shown-dialog count
        // stays at 1.
        Robolectric.buildActivity(Splash.class).setup();
        assertOpens(HomeScreen.class, awaitHandOver());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Job 2
    @Test
    public void roxSplashOpensMainScreenThreeSecondsAfterTheGrant() {
        ROX_Splash splash = Robolectric.buildActivity(ROX_Splash.class).setup().get();
        answer(splash, PERMISSION_GRANTED);
        // 2900 ms then 200 ms of virtual time bracket the three-second delay after the grant:
        // nothing has started before it, and the main screen has started after it.
        idle(2900);
        assertNull(nextStarted());
        idle(200);
        assertOpens(ROX_MainActivity.class, nextStarted());
        assertTrue(splash.isFinishing());
    }

    // Job 3
    @Test
    public void homeScreenButtonsOpenTheirScreens() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        tap(home, R.id.btnstart);
        answer(home, PERMISSION_GRANTED);
        assertOpens(ROX_MainActivity.class, nextStarted());

        tap(home, R.id.btnshare);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PLAY_LINK));

        tap(home, R.id.btnrate);
        assertEquals(MARKET_LINK, nextStarted().getDataString());

        tap(home, R.id.btnprivacy);
        assertOpens(ROX_PrivacyPolicyActivity.class, nextStarted());

        // Back on HomeScreen opens the Exit screen rather than just finishing.
        home.onBackPressed();
        assertOpens(Exit.class, nextStarted());
    }

    @Test
    public void refusalsMissingMarketAndQuickSecondTaps() {
        ROX_Splash splash = Robolectric.buildActivity(ROX_Splash.class).setup().get();
        answer(splash, PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("You Didn't allow the Important permission"));
        assertTrue(splash.isFinishing());

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        tap(home, R.id.btnprivacy);
        // Both clicks fall inside the one-second guard after the privacy tap, so only the privacy
        // screen starts and nothing follows it.
        home.findViewById(R.id.btnprivacy).performClick();
        home.findViewById(R.id.btnshare).performClick();
        assertOpens(ROX_PrivacyPolicyActivity.class, nextStarted());
        assertNull(nextStarted());

        // With activity checks on, starting an intent nothing resolves throws, and the market
        // intent takes this path; that exception is what shows the toast. The checks are switched
        // off again so later starts succeed.
        shadowOf(app).checkActivities(true);
        tap(home, R.id.btnrate);
        assertEquals("couldn't launch the market", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        tap(home, R.id.btnstart);
        // Refusing the permission from HomeScreen finishes that screen, as it does on ROX_Splash.
        answer(home, PERMISSION_DENIED);
        assertTrue(home.isFinishing());

        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        // Rate now without a chosen star only shows a toast and starts nothing.
        tap(exit, R.id.ratenow);
        assertEquals("Please choose proper rating before rate now", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // Job 4
    @Test
    public void exitRatesWithAStarAndCloses() {
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        // 2.6 s of virtual time pass before the taps, which also covers the one-second guard.
        idle(2600);
        exit.findViewById(R.id.star5).performClick();
        assertEquals(R.drawable.star_pressed, shownStar(exit, R.id.star5));
        exit.findViewById(R.id.ratenow).performClick();
        assertEquals(MARKET_LINK, nextStarted().getDataString());
        // After rating, the chosen star is shown unpressed again.
        assertEquals(R.drawable.star_unpressed, shownStar(exit, R.id.star5));

        exit.findViewById(R.id.notnow).performClick();
        assertTrue(exit.isFinishing());
    }

    // Job 5
    @Test
    public void privacyScreenShowsTheBundledPolicy() throws Exception {
        ROX_PrivacyPolicyActivity privacy = Robolectric.buildActivity(ROX_PrivacyPolicyActivity.class).setup().get();
        WebView web = privacy.findViewById(R.id.wv_privacy_policy);
        // The policy comes from the bundled asset; the next line checks that the asset exists and
        // is not empty.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(app.getAssets().open("privacy_policy.html").read() != -1);
    }

    // Job 6
    @Test
    public void settingsKeepsShowHiddenAndOpensItsLinks() {
        ActivityController<ROX_SettingsActivity> first = Robolectric.buildActivity(ROX_SettingsActivity.class).setup();
        CheckBox hidden = first.get().findViewById(R.id.cb_hidden);
        assertFalse(hidden.isChecked());
        // The click saves SHOW_HIDDEN right away; a fresh settings screen then reads it back as
        // checked.
        hidden.performClick();
        assertTrue(new ROX_SP(app).getBoolean("SHOW_HIDDEN"));
        first.pause().stop().destroy();

        ROX_SettingsActivity settings = Robolectric.buildActivity(ROX_SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_hidden)).isChecked());
        tap(settings, R.id.linear_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PLAY_LINK));
        tap(settings, R.id.linear_rate);
        assertEquals(MARKET_LINK, nextStarted().getDataString());
        tap(settings, R.id.linear_pp);
        assertOpens(ROX_PrivacyPolicyActivity.class, nextStarted());
    }

    // Job 14: ROX_Application's set-up ran; ON_START reaches onMoveToForeground through the adapter.
    @Test
    public void applicationSetsUpAndAsksForAppOpenAdBackInForeground() {
        assertSame(app, ROX_Application.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        // Running this provider's set-up makes ProcessLifecycleOwner follow the activities, so
        // ON_START reaches the application when HomeScreen comes back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // A non-empty ad unit id, so a load can be requested at all.
        Splash.appopen = "ca-open";
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();

        // While another full-screen ad is up, coming back asks for nothing.
        home.pause().stop();
        // ProcessLifecycleOwner reports the stop only after its delay, so a second passes before
        // the CREATED state is checked.
        idle(1000);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The flag is cleared so only a load made during this step could set it again.
        app.appOpenAdManager.isFailedLoadingAd = false;
        MyApplication.needToShow = true;
        home.restart().resume();
        idle(100);
        assertFalse(app.appOpenAdManager.isFailedLoadingAd());

        // Otherwise no ad is at hand, so one is requested and the stand-in reports no fill.
        home.pause().stop();
        idle(1000);
        MyApplication.needToShow = false;
        home.restart().resume();
        idle(100);
        // No ad was loaded, so coming back requests one; the no-fill answer sets the failed flag.
        assertTrue(app.appOpenAdManager.isFailedLoadingAd());
    }
}
