/*
 * Forwards the design-unit width and height unchanged to ROX_PrivacyPolicyActivity.setHeightWidth,
 * the same scaling other screens use.
 */
package rox.smart.filemanager;

import android.content.Context;
import android.view.View;

/**
 * Sizing of views inside a LinearLayout, from 1080x1920 design units.
 */
public class ResizeUtils {

    public static void SetUILinear(Context context, View view, int w, int h) {
        ROX_PrivacyPolicyActivity.setHeightWidth(context, view, w, h);
    }
}
