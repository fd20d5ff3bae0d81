// Stand-in for Google Mobile Ads' InitializationStatus: handed to the initialisation callback.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the library's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
