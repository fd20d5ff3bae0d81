/*
 * Each operation first tries plain java.io on the path and falls back to the granted document tree
 * through getDocumentFile only when that fails. getDocumentFile turns the path into a path inside
 * the tree and walks it one segment at a time, creating whatever is missing. Because of that, the
 * fallback can make files and folders on its way. getOutputStream joins the two routes for
 * writing, and copyFile and mkfile both write through it. Every public method reports failure as
 * false rather than throwing.
 */
package rox.smart.filemanager.FileUtils;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rox.smart.filemanager.storage.ROX_StorageUtils;
import rox.smart.filemanager.utils.ROX_SP;

/**
 * File operations that try the plain path first and, where it cannot be written (a removable
 * card), go through the document tree the user granted, saved as ROX_SP "URI".
 */
public class ROX_FileUtil2 {

    /**
     * The source opens before the target, so a missing source returns false before any target
     * document is created. An unusable target gives a null stream and false; try-with-resources
     * accepts the null and closes only the streams it opened.
     */
    public static boolean copyFile(File source, File target, Context context) {
        try (InputStream in = new FileInputStream(source); OutputStream out = getOutputStream(target, context)) {
            if (out == null)
                return false;
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop, and each pass writes
            // only the bytes just read.
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file or an empty folder; through the document tree a folder goes with its contents.
     */
    public static boolean deleteFile(File file, Context context) {
        if (file.delete())
            return true;
        // The tree fallback runs only for an item that still exists, so a missing path answers
        // false without touching the tree. For an existing item the walk finds the document
        // instead of creating one.
        DocumentFile document = file.exists() ? getDocumentFile(file, file.isDirectory(), context) : null;
        return document != null && document.delete();
    }

    /**
     * False when the name is already taken, as File.mkdir answers.
     */
    public static boolean mkdir(File file, Context context) {
        if (file.exists())
            return false;
        // The tree walk makes every missing folder on the way, not just the last one, so a path
        // whose parents do not exist yet can still succeed there.
        if (file.mkdir())
            return true;
        DocumentFile document = getDocumentFile(file, true, context);
        return document != null && document.isDirectory();
    }

    /**
     * Makes a new file holding the content; false when the name is already taken.
     */
    public static boolean mkfile(File file, String content, Context context) {
        if (file.exists())
            return false;
        try (OutputStream out = getOutputStream(file, context)) {
            if (out == null)
                return false;
            // getBytes uses the platform default charset. An empty content still leaves an empty
            // file, because opening the stream creates it.
            out.write(content.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames a file or folder within its parent folder. Nothing here uses the root shell, so the
     * declared exception is not thrown.
     */
    public static boolean renameFolder(File source, File target, Context context) throws ROX_ShellNotRunningException {
        if (source.renameTo(target))
            return true;
        // Only the new name is passed to the tree, so on this route the folder part of target is
        // ignored and the item stays where it is.
        DocumentFile document = source.exists() ? getDocumentFile(source, source.isDirectory(), context) : null;
        return document != null && document.renameTo(target.getName());
    }

    private static OutputStream getOutputStream(File target, Context context) throws IOException {
        try {
            // FileOutputStream creates or truncates the file. When the path cannot be opened for
            // writing it throws FileNotFoundException, which is the cue to try the tree.
            return new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            DocumentFile document = getDocumentFile(target, false, context);
            // With isDirectory false the walk creates a missing last segment as an
            // application/octet-stream file. Null means no usable tree, which the callers turn
            // into false.
            return document == null ? null : context.getContentResolver().openOutputStream(document.getUri());
        }
    }

    /**
     * Finds the file in the granted document tree, making the folders and the file that are
     * missing. Null when no tree was granted or the file lies outside it.
     */
    private static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String treeUri = new ROX_SP(context).getString("URI");
        String baseFolder = null;
        // When several storage roots are prefixes of the path, the last one listed wins. The added
        // separator keeps a root such as /storage/AB from matching /storage/ABC/x.
        for (String storage : ROX_StorageUtils.getStorageDirectories(context)) {
            if (file.getAbsolutePath().startsWith(storage + File.separator))
                baseFolder = storage;
        }
        if (treeUri == null || baseFolder == null)
            return null;

        Uri uri = Uri.parse(treeUri);
        // Example: /storage/CARD/Music/a.mp3 under the root /storage/CARD gives Music/a.mp3. A
        // tree id of CARD:Music then trims that to a.mp3, while CARD: leaves it whole.
        String relativePath = file.getAbsolutePath().substring(baseFolder.length() + 1);
        // The tree can be a folder of the card: its id is "<volume>:<folder path>".
        String treeId = DocumentsContract.getTreeDocumentId(uri);
        String treeFolder = treeId.substring(treeId.indexOf(':') + 1);
        if (!treeFolder.isEmpty()) {
            if (!relativePath.startsWith(treeFolder + File.separator))
                return null;
            relativePath = relativePath.substring(treeFolder.length() + 1);
        }

        DocumentFile document = DocumentFile.fromTreeUri(context, uri);
        String[] parts = relativePath.split(File.separator);
        // Each segment is looked up by name in the current folder. Every segment but the last is
        // made as a folder, and the last one as a folder or a file according to isDirectory. A
        // failed create leaves document null, which stops the loop and returns null.
        for (int i = 0; i < parts.length && document != null; i++) {
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                if (i < parts.length - 1 || isDirectory)
                    next = document.createDirectory(parts[i]);
                else
                    next = document.createFile("application/octet-stream", parts[i]);
            }
            document = next;
        }
        return document;
    }
}
