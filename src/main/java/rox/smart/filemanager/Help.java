/*
 * Static screen helpers shared by the start-up screens. setSize and setMargin first apply the
 * shared design-unit scaling. With byWidth they then overwrite the vertical values so those scale
 * with the screen width instead of the height. loadInterstitial fills the static interstitialAd
 * asynchronously, so readers see whatever it held before until a load callback runs.
 */
package rox.smart.filemanager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import rox.smart.filemanager.utils.ROX_Ui;

/**
 * Screen helpers of the start-up screens: full screen, design-size scaling and the preloaded
 * interstitial. Sizes are in the 1080x1920 design units of ROX_PrivacyPolicyActivity's SCALE_
 * constants.
 */
public class Help {

    /**
     * Display size in pixels, set by the screens from their display metrics.
     */
    public static int width, height;
    /**
     * The preloaded interstitial, or null while none is loaded.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Hides the status and navigation bars; they come back for a while on a swipe.
     */
    public static void FS(Activity activity) {
        // The LAYOUT_ flags let the content draw under the bars so it does not jump when they
        // reappear. setSystemUiVisibility replaces any flags set on the window before.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Sizes the view from design units. With byWidth the height follows the screen width too, so
     * the view keeps its design shape (350x350 stays square on any screen).
     */
    public static void setSize(View view, int w, int h, boolean byWidth) {
        // This must run first: it sets both sides from the design units, and the byWidth branch
        // then overwrites only the height.
        ROX_PrivacyPolicyActivity.setHeightWidth(view.getContext(), view, w, h);
        if (byWidth) {
            // Integer math truncates. On a 720-pixel-wide screen with the 1080-unit design, h =
            // 350 gives 720 * 350 / 1080 = 233 pixels.
            view.getLayoutParams().height = view.getResources().getDisplayMetrics().widthPixels * h / ROX_PrivacyPolicyActivity.SCALE_WIDTH;
        }
    }

    /**
     * Sets the margins from design units: left and right against the width, top and bottom
     * against the height, or against the width as well with byWidth.
     */
    public static void setMargin(View view, int l, int t, int r, int b, boolean byWidth) {
        ROX_Ui.setMargins(view.getContext(), view, l, t, r, b);
        if (byWidth) {
            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            // The view's layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Left and right keep the scaling ROX_Ui.setMargins gave them; only top and bottom are
            // redone from the width.
            params.topMargin = screenWidth * t / ROX_PrivacyPolicyActivity.SCALE_WIDTH;
            params.bottomMargin = screenWidth * b / ROX_PrivacyPolicyActivity.SCALE_WIDTH;
        }
    }

    /**
     * Preloads an interstitial into interstitialAd with the fullscreen_preload id. "11" means no
     * ad, so nothing is loaded; a failed load leaves interstitialAd null.
     */
    public static void loadInterstitial(Context context) {
        // equalsIgnoreCase throws NullPointerException if fullscreen_preload is still null, so
        // Splash must have set it before this is called.
        if (Splash.fullscreen_preload.equalsIgnoreCase("11")) {
            return;
        }
        InterstitialAd.load(context, Splash.fullscreen_preload, ConsentSDK.getAdRequest(context),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The callbacks run later, so interstitialAd keeps any earlier ad until
                        // one of them fires.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }
}
