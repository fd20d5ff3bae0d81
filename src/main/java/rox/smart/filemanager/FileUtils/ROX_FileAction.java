/*
 * Holds one pending copy or move in static fields shared by every screen, so a new selection
 * replaces the old one and nothing here resets them. isRootExplorer answers only from
 * ROX_FileHelper's su check.
 */
package rox.smart.filemanager.FileUtils;

import android.content.Context;

import rox.smart.filemanager.storage.ROX_FileHelper;

/**
 * The pending copy or move the folder browsers and the home screen share: which item (Path and
 * its label Name), whether it is a copy, and whether it started on internal storage.
 */
public class ROX_FileAction {

    public static boolean isCopyPaste = false;
    public static String Name;
    public static String Path;
    public static boolean mCopy;
    public static boolean isInternal;
    public static TYPE type;

    public enum TYPE {
        MOVE
    }

    /**
     * Root-explorer mode is on when the device is rooted.
     */
    public static boolean isRootExplorer(Context context) {
        return ROX_FileHelper.isRooted();
    }
}
