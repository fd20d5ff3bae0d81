// Stand-in for Google Mobile Ads' LoadAdError: why an ad did not load (here always "no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The code a load reports when there is no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
