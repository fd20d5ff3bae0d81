/*
 * Static comparisons over java.io.File, each returning a negative, zero or positive int in the
 * shape a Comparator lambda needs.
 */
package rox.smart.filemanager.storage;

import java.io.File;

/**
 * The sort criteria of ROX_Callback, each in ascending order.
 */
public class ROX_FileUtils {

    /**
     * By name, ignoring case.
     */
    public static int compareName(File lhs, File rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }

    /**
     * By last-modified time, oldest first.
     */
    public static int compareDate(File lhs, File rhs) {
        // Long.compare avoids the overflow that subtracting two longs and casting the difference
        // to int could give.
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }

    /**
     * By length in bytes, smallest first.
     */
    public static int compareSize(File lhs, File rhs) {
        return Long.compare(lhs.length(), rhs.length());
    }
}
