/*
 * Holds the ad pacing values Splash writes from its config. Its preload call goes through Help, so
 * both entry points fill the same Help.interstitialAd.
 */
package rox.smart.filemanager;

import android.content.Context;

/**
 * Ad pacing values from the ad config (Splash sets them) and the interstitial preload.
 */
public class HelperResizer {

    /**
     * Ad pacing values from the ad config. They start at Splash's defaults and keep their value
     * when the config gives no number.
     */
    public static long ads_CountGap = 4;
    public static long oneMinAds_TimeGap = 60000;

    /**
     * The same preload as Help's.
     */
    public static void loadInterstitial(Context context) {
        Help.loadInterstitial(context);
    }
}
