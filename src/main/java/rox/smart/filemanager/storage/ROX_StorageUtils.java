/*
 * Collects storage volumes and their capacity for display. getStorageList2 builds one StorageInfo
 * for the primary external storage root and one per removable volume found by
 * getStorageDirectories. It fills each entry with readable strings from formatSize and raw byte
 * counts from formatSize2. Every size method opens a fresh StatFs on the path and multiplies block
 * size by a block count, so each entry queries the filesystem five times. The methods are static
 * and share no state.
 */
package rox.smart.filemanager.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ROX_StorageUtils {
    private static final String TAG = "ROX_StorageUtils";

    /**
     * Returns a list of available storages
     * (internal storage followed by external SD cards).
     *
     * @param context Application context
     * @return List of available storages
     */
    public static List<StorageInfo> getStorageList2(Context context) {
        // Entries are appended in order: internal first, then each directory in the order
        // getStorageDirectories returns them.
        List<StorageInfo> storageInfoList = new ArrayList<>();

        // Any exception, such as StatFs rejecting a path, ends the loop silently and the entries
        // added so far are returned, so the list may be short or empty.
        try {
            String internalPath;
            // The internal entry is the storage root, on every API level. StatFs
            // reports the whole filesystem that holds it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                internalPath = Environment.getExternalStorageDirectory().getPath();
            else {
                internalPath = Environment.getExternalStorageDirectory().getPath();
            }
            StorageInfo internalInfo = new StorageInfo();
            internalInfo.setName("Internal Storage");
            internalInfo.setPath(internalPath);
            internalInfo.setTotal(getTotalSize(internalInfo.getPath()));
            internalInfo.setFree(getFreeSize(internalInfo.getPath()));
            internalInfo.setUsed(getUsedSize(internalInfo.getPath()));
            // max and available hold raw byte counts (see formatSize2), while total, free and used
            // hold display strings.
            internalInfo.setMax(getTotalSize2(internalInfo.getPath()));
            internalInfo.setAvailable(getFreeSize2(internalInfo.getPath()));
            storageInfoList.add(internalInfo);


            String[] storages = getStorageDirectories(context);
            StorageInfo externalInfo;
            String storage;
            for (int i = 0; i < storages.length; i++) {
                storage = storages[i];
                externalInfo = new StorageInfo();
                // Index 0 gets "SD card"; later ones append i + 1 with no space, so the second
                // card is "SD card2".
                externalInfo.setName(i == 0 ? "SD card" : "SD card" + (i + 1));
                externalInfo.setPath(storage);
                externalInfo.setTotal(getTotalSize(externalInfo.getPath()));
                externalInfo.setFree(getFreeSize(externalInfo.getPath()));
                externalInfo.setUsed(getUsedSize(externalInfo.getPath()));
                externalInfo.setMax(getTotalSize2(externalInfo.getPath()));
                externalInfo.setAvailable(getFreeSize2(externalInfo.getPath()));
                storageInfoList.add(externalInfo);
            }

        }catch (Exception e){}

        return storageInfoList;

    }

    public void SDCardCheck(Context context) {
    }

    /**
     * Total capacity of the filesystem holding path, as a display string from formatSize.
     */
    public static String getTotalSize(String path) {
        StatFs stat = new StatFs(path);
        long blockCount, blockSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        } else {
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        }
        // Both factors are long before multiplying, so large volumes do not overflow int.
        long totalBytes = blockSize * blockCount;

        return formatSize(totalBytes);
    }

    public static float getTotalSize2(String path) {
        StatFs stat = new StatFs(path);
        long blockCount, blockSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        } else {
            blockCount = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        }
        long totalBytes = blockSize * blockCount;

        return formatSize2(totalBytes);
    }

    public static String getFreeSize(String path) {
        StatFs stat = new StatFs(path);
        long blockCount, blockSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            blockCount = stat.getFreeBlocks();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getFreeBlocks();
        }

        // Counts free blocks, which include blocks reserved for the system, unlike getUsedSize,
        // which subtracts only the blocks available to apps.
        long bytesAvailable = blockSize * blockCount;

        return formatSize(bytesAvailable);
    }

    public static float getFreeSize2(String path) {
        StatFs stat = new StatFs(path);
        long blockCount, blockSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            blockCount = stat.getFreeBlocks();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getFreeBlocks();
        }

        long bytesAvailable = blockSize * blockCount;
        return formatSize2(bytesAvailable);
    }

    public static String getUsedSize(String path) {
        StatFs stat = new StatFs(path);
        long blockCount, blockSize, availableBlocks, freeBlocks, free;
        long totalBytes = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
            totalBytes = blockSize * blockCount;
            availableBlocks = stat.getAvailableBlocks();
            free = blockSize * availableBlocks;
            freeBlocks = stat.getFreeBlocks();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
            totalBytes = blockSize * blockCount;
            availableBlocks = stat.getAvailableBlocks();
            free = blockSize * availableBlocks;
            freeBlocks = stat.getFreeBlocks();
        }

        // Used is total minus the blocks available to apps, so reserved blocks count as used; free
        // from getFreeSize plus this value can therefore exceed total by the reserved space.
        long used = totalBytes - free;
        return formatSize(used);
    }

    /**
     * Returns all available external SD-Card roots in the system.
     *
     * @param context
     * @return paths to all available extarnal SD-Card roots in the system.
     */
    public static String[] getStorageDirectories(Context context) {
        String[] storageDirectories;
        // Read once and used by both branches: a substring test on KitKat and up, a split list
        // below it; it may be null.
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> results = new ArrayList<>();

            // Returns one app-specific directory per shared volume, primary first; an entry can be
            // null when a volume is unavailable.
            File[] externalDirs = context.getExternalFilesDirs(null);
            for (File file : externalDirs) {
                String path = null;
                try {
                    // Cuts the path at the first "/Android" to get the volume root, e.g.
                    // "/storage/card/Android/data/app/files" becomes "/storage/card". A null entry
                    // throws here, is caught, and leaves path null so it is skipped.
                    path = file.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // && binds tighter than ||, so a root is kept when it is removable on Lollipop and
                // up, or when SECONDARY_STORAGE contains it as a substring.
                if (path != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                        || rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(path))) {
                    results.add(path);
                }
            }
            storageDirectories = results.toArray(new String[0]);
        } else {
            // A HashSet drops duplicate roots but leaves the returned order unspecified.
            final Set<String> roots = new HashSet<>();

            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(roots, rawSecondaryStorages);
            }
            storageDirectories = roots.toArray(new String[roots.size()]);
        }
        return storageDirectories;
    }

    public static String formatSize(long bytes) {
        // Zero or negative sizes yield the literal "00" rather than a unit string.
        if (bytes <= 0) return "00";
        int unit = 1024;
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the unit from the base-1024 logarithm, truncated. For 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, giving index 1, and 1536 / 1024 formats as "1.50
        // KB".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(unit));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        return decimalFormat.format(bytes / Math.pow(unit, digitGroups)) + " " + units[digitGroups];
    }

    public static long formatSize2(long bytes) {
        // Non-positive sizes return 0.
        if (bytes <= 0) return 0;
        int unit = 1;
        // With unit 1, log10(1) is 0, so the division gives positive infinity and the int cast
        // yields Integer.MAX_VALUE. Math.pow(1, that) is 1, so a positive input comes back
        // unchanged as its byte count.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(unit));
        return (long) (bytes / Math.pow(unit, digitGroups));
    }

    /**
     * Holder for one volume: path and name identify it, total, free and used are formatted
     * strings, and max and available are byte counts stored as float, which can round large
     * values.
     */
    public static class StorageInfo {
        public String path;
        public String total;
        public String free;
        public String used;
        public String name;
        public float max;
        public float available;


        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getFree() {
            return free;
        }

        public void setFree(String free) {
            this.free = free;
        }

        public String getUsed() {
            return used;
        }

        public void setUsed(String used) {
            this.used = used;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getMax() {
            return max;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public float getAvailable() {
            return available;
        }

        public void setAvailable(float available) {
            this.available = available;
        }

    }
}
