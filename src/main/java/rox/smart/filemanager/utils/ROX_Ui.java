/*
 * Converts values given in design pixels into screen pixels as screen size times value divided by
 * the design size, then writes them into a view's layout params or padding. setHeight and
 * setHeightWidth hand the work to ROX_PrivacyPolicyActivity; the other setters compute here with
 * the same SCALE_ constants. The setters change the existing params object in place and never call
 * requestLayout, so a change shows at the view's next layout pass.
 */
package rox.smart.filemanager.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import rox.smart.filemanager.ROX_PrivacyPolicyActivity;

/**
 * Sizes views from a 1080x1920 design. The rule and its SCALE_ constants live in
 * ROX_PrivacyPolicyActivity; widths and left/right values scale by width, heights and
 * top/bottom values by height.
 */
public class ROX_Ui {

    public static void setHeight(Context context, View view, int height) {
        ROX_PrivacyPolicyActivity.setHeight(context, view, height);
    }

    public static void setHeightWidth(Context context, View view, int width, int height) {
        ROX_PrivacyPolicyActivity.setHeightWidth(context, view, width, height);
    }

    public static void setWidth(Context context, View view, int width) {
        // getLayoutParams must be non-null, so the view needs layout params, for example from
        // being inflated into a parent.
        view.getLayoutParams().width = scaleWidth(context, width);
    }

    /**
     * The cast needs MarginLayoutParams, which the parent layout's params must support, or it
     * throws ClassCastException.
     */
    public static void setMarginTop(Context context, View view, int top) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = scaleHeight(context, top);
    }

    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(scaleWidth(context, left),
                scaleHeight(context, top), scaleWidth(context, right), scaleHeight(context, bottom));
    }

    /**
     * The same padding on all four sides: left and right scaled by width, top and bottom by height.
     */
    public static void setPadding(Context context, View view, int padding) {
        // Scaling each axis by its own ratio can make the horizontal and vertical padding differ
        // on screens whose shape differs from the design.
        view.setPadding(scaleWidth(context, padding), scaleHeight(context, padding),
                scaleWidth(context, padding), scaleHeight(context, padding));
    }

    private static int scaleWidth(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps precision in int arithmetic. For a design width of
        // 1080, 100 on a 720-pixel-wide screen gives 72000 / 1080 = 66, the fraction truncated.
        return metrics.widthPixels * width / ROX_PrivacyPolicyActivity.SCALE_WIDTH;
    }

    private static int scaleHeight(Context context, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For a design height of 1920, 50 on a 1280-pixel-high screen gives 64000 / 1920 = 33.
        return metrics.heightPixels * height / ROX_PrivacyPolicyActivity.SCALE_HEIGHT;
    }
}
