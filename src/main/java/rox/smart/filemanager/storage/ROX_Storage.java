/*
 * Turns path strings into java.io.File calls and reports the outcome as booleans or lists. copy
 * walks folders recursively and hands each plain file to ROX_FileUtil2.copyFile. move tries a
 * rename first and falls back to copy followed by ROX_FileHelper.delete. The only mutable state is
 * mConfiguration, which createFile reads on every call, so it must be set before the write it
 * should affect; passing null to setEncryptConfiguration makes later writes plain again.
 */
package rox.smart.filemanager.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rox.smart.filemanager.FileUtils.ROX_FileUtil2;

/**
 * File and folder operations on plain paths for the lists, dialogs and folder browsers.
 */
public class ROX_Storage {

    private final Context mContext;
    /**
     * Null until setEncryptConfiguration is called; while null, createFile writes the bytes
     * unchanged.
     */
    private ROX_EncryptConfiguration mConfiguration;

    public ROX_Storage(Context context) {
        mContext = context;
    }

    /**
     * From now on createFile writes the content encrypted with this configuration.
     */
    public void setEncryptConfiguration(ROX_EncryptConfiguration configuration) {
        mConfiguration = configuration;
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getInternalFilesDirectory() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    public File getFile(String path) {
        return new File(path);
    }

    /**
     * Returns the direct children of the folder, or null when it cannot be listed.
     */
    public List<File> getFiles(String dir) {
        // listFiles gives null both for a path that is not a folder and for a folder it cannot
        // read, so callers see null there and an empty list for an empty folder.
        File[] files = new File(dir).listFiles();
        if (files == null)
            return null;
        // Arrays.asList alone is fixed-size, so the copy into an ArrayList lets callers sort, add
        // or remove.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Returns every file below the folder, at any depth. Folders themselves are not listed, and
     * folders that cannot be listed are skipped.
     */
    public List<File> getNestedFiles(String dir) {
        List<File> nestedFiles = new ArrayList<>();
        List<File> files = getFiles(dir);
        // Unlike getFiles, an unlistable folder gives an empty list here, so the recursion below
        // never meets null.
        if (files == null)
            return nestedFiles;
        for (File file : files) {
            // Recursion goes as deep as the folder tree; only leaves that are not folders are
            // added.
            if (file.isDirectory())
                nestedFiles.addAll(getNestedFiles(file.getPath()));
            else
                nestedFiles.add(file);
        }
        return nestedFiles;
    }

    /**
     * The size as text, for example "1.50 KB". A folder counts everything below it.
     */
    public String getReadableSize(File file) {
        return ROX_StorageUtils.formatSize(getSize(file));
    }

    private long getSize(File file) {
        // listFiles is null for a plain file, which ends the recursion with its own length. A
        // folder holding files of 10 and 20 bytes sums to 30.
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += getSize(child);
        return size;
    }

    public boolean rename(String fromPath, String toPath) {
        // renameTo reports failure as false rather than throwing.
        return new File(fromPath).renameTo(new File(toPath));
    }

    /**
     * Renames when both paths are on one file system, else copies and deletes the source.
     */
    public boolean move(String fromPath, String toPath) {
        // Short-circuiting keeps the order: copy runs only when the rename failed, and the source
        // is deleted only after copy returned true, so a failed copy never removes the source.
        return rename(fromPath, toPath) || (copy(fromPath, toPath) && ROX_FileHelper.delete(fromPath));
    }

    /**
     * Copies a file, or a folder with everything in it.
     */
    public boolean copy(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        // Anything that is not a folder, including a path that does not exist, goes to the
        // single-file copy.
        if (!from.isDirectory())
            return ROX_FileUtil2.copyFile(from, to, mContext);

        // Listed before the target is made, so a copy inside the folder itself is not copied again.
        File[] children = from.listFiles();
        // mkdirs returns false when the folder already exists, so isDirectory lets copying into an
        // existing folder go on; an existing plain file at the target makes it fail.
        if (children == null || !(to.mkdirs() || to.isDirectory()))
            return false;
        // Stops at the first child that fails and returns false; children copied before it stay at
        // the target.
        for (File child : children) {
            if (!copy(child.getPath(), new File(to, child.getName()).getPath()))
                return false;
        }
        return true;
    }

    public boolean createDirectory(String path) {
        // mkdir makes only the last path segment and returns false when the parent is missing or
        // the folder already exists.
        return new File(path).mkdir();
    }

    /**
     * Writes the content, encrypted when an encrypt configuration is set.
     */
    public boolean createFile(String path, String content) {
        try {
            // getBytes uses the platform default charset.
            byte[] bytes = content.getBytes();
            if (mConfiguration != null)
                bytes = mConfiguration.encrypt(bytes);
            // FileOutputStream creates or truncates the file, and try-with-resources closes it
            // even when write throws.
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(bytes);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    public boolean deleteDirectory(String path) {
        return ROX_FileHelper.delete(path);
    }

    /**
     * Static, unlike the other operations; File.delete returns false for a folder that still holds
     * entries.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
