/*
 * Classifies files by matching the lower-cased extension of their name against fixed lists. It
 * builds view and share intents that hand files to other apps through this app's FileProvider. The
 * remaining helpers stand alone: a recursive delete, an icon read from a package archive that is
 * not installed, album art looked up in the media store, and a root check by su location.
 */
package rox.smart.filemanager.storage;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File types by extension, and the open, share, delete and icon helpers the lists use.
 */
public class ROX_FileHelper {

    /**
     * Entries are lower case because getExtension lowers the extension before the lookup, so
     * PHOTO.JPG counts as a picture.
     */
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "3gp", "mov", "webm", "flv", "wmv", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid");
    private static final List<String> DOCS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "xz");
    private static final List<String> TEXT = Arrays.asList("txt", "log", "csv", "xml", "json", "md");

    /**
     * Where a `su` binary sits on a rooted Android device.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    /**
     * The extension of the file name in lower case, or "" when it has none.
     */
    private static String getExtension(String path) {
        // Only the last path segment is used, so a dot in a folder name is ignored: /a.b/readme
        // has no extension.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the final dot: x.tar.gz gives gz, and a name ending in a dot gives the
        // empty string, which matches no type list.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isPicture(String path) {
        return PICTURE.contains(getExtension(path));
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(getExtension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(getExtension(path));
    }

    public static boolean isDocs(String path) {
        return DOCS.contains(getExtension(path));
    }

    public static boolean isArchive(String path) {
        return ARCHIVE.contains(getExtension(path));
    }

    public static boolean isApk(String path) {
        return getExtension(path).equals("apk");
    }

    public static boolean isText(String path) {
        return TEXT.contains(getExtension(path));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a folder that cannot be read, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete refuses a non-empty folder. Their
            // results are ignored, so any failure surfaces as false from the parent's delete.
            for (File child : children)
                delete(child.getPath());
        }
        return file.delete();
    }

    public static String getMimeType(String path) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return mimeType != null ? mimeType : "*/*";
    }

    private static Uri getUri(Context context, String path) {
        // The authority must match the provider declared for this package. getUriForFile throws
        // IllegalArgumentException for a path outside the provider's configured folders.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * Opens the file in an app that can view its type, or says that none can.
     */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, path), getMimeType(path));
        // The receiving app can read the content uri only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the type; only this case is caught.
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser itself always resolves, so no app-not-found case arises here.
        context.startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * The icon of the package archive, or null when it cannot be read.
     */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks only for the basic package info, which includes the applicationInfo used
        // below.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null)
            return null;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // The resources are read from the archive itself, which is not installed.
        applicationInfo.sourceDir = path;
        applicationInfo.publicSourceDir = path;
        return applicationInfo.loadIcon(packageManager);
    }

    /**
     * The album-art uri of the audio file from the media store, or null when it has none.
     */
    public static Uri getAudioAlbumImageContentUri(Context context, String path) {
        // Matches the row whose DATA column equals the path exactly, so the path must be spelled
        // the way the media store stores it.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor == null)
            return null;
        Uri uri = null;
        // moveToFirst is false when no row matches, which leaves uri null. Otherwise the first
        // row's album id is appended to the albumart root.
        if (cursor.moveToFirst())
            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(0));
        // Closed on both outcomes before returning.
        cursor.close();
        return uri;
    }

    /**
     * True when a `su` binary is in one of the usual Android system locations.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // Only existence is checked; nothing is executed.
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
