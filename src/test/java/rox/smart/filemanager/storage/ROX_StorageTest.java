/*
 * Checks storage rules on real files in a fresh folder under Robolectric's external storage
 * directory. Covered are type detection by extension, listing, rename, move, copy and delete,
 * encrypted file creation and the grid adapter's sort orders. Also covered are icon binding on
 * reused rows, ROX_FileUtil2's plain-path operations, the storage list and pairs with null
 * elements. setUp gives each test its own folder, named with nanoTime, so tests never see one
 * another's files. The encryption test repeats the AES-CBC and PBKDF2 steps itself to check that
 * the saved bytes decrypt back to the text.
 */
package rox.smart.filemanager.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import rox.smart.filemanager.FileUtils.ROX_FileUtil2;
import rox.smart.filemanager.R;
import rox.smart.filemanager.adapter.ROX_FilesAdapter;
import rox.smart.filemanager.adapter.ROX_GridAdapter;
import rox.smart.filemanager.storage.helpers.ROX_ImmutablePair;
import rox.smart.filemanager.utils.ROX_PreferenceUtils;

/**
 * Storage rules the lists and folder browsers rest on, on real files in external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ROX_StorageTest {

    // Sample AES settings; the folder browsers use secrets made for each install.
    private static final byte[] SALT = "0000111100001111".getBytes();
    /**
     * Used as the CBC IV, which must be 16 bytes for AES; the secret key below is a password for
     * PBKDF2, not a raw key.
     */
    private static final String IVX = "abcdefghijklmnop";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY!";

    private Context context;
    private ROX_Storage storage;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        storage = new ROX_Storage(context);
        // The nanoTime suffix gives a new folder each time; mkdirs returns false if the folder
        // already existed, which fails setUp.
        dir = new File(Environment.getExternalStorageDirectory(), "storage-test-" + System.nanoTime());
        assertTrue(dir.mkdirs());
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void typesAreTakenFromTheExtensionInAnyCase() {
        // Upper, lower and mixed case extensions all match.
        assertTrue(ROX_FileHelper.isPicture("/a/Photo.JPG"));
        assertTrue(ROX_FileHelper.isVideo("/a/clip.mp4"));
        assertTrue(ROX_FileHelper.isAudio("/a/song.Mp3"));
        assertTrue(ROX_FileHelper.isDocs("/a/report.pdf"));
        // A double extension still counts as an archive.
        assertTrue(ROX_FileHelper.isArchive("/a/backup.tar.gz"));
        assertTrue(ROX_FileHelper.isApk("/a/app.APK"));
        assertTrue(ROX_FileHelper.isText("/a/notes.txt"));
        // one category each, and a dot in a folder name does not count
        assertFalse(ROX_FileHelper.isDocs("/a/notes.txt"));
        // The dot belongs to a folder name, and the last part, "cover", has no extension, so it is
        // no picture.
        assertFalse(ROX_FileHelper.isPicture("/a/album.jpg/cover"));
        // An unknown extension, no extension and a dot-file match no category at all.
        for (String unknown : new String[]{"/a/data.xyz", "/a/README", "/a/.nomedia"}) {
            assertFalse(ROX_FileHelper.isPicture(unknown) || ROX_FileHelper.isVideo(unknown)
                    || ROX_FileHelper.isAudio(unknown) || ROX_FileHelper.isDocs(unknown)
                    || ROX_FileHelper.isArchive(unknown) || ROX_FileHelper.isApk(unknown)
                    || ROX_FileHelper.isText(unknown));
        }
    }

    @Test
    public void nestedFilesReachSubFoldersWhileGetFilesListsChildrenOnly() {
        assertTrue(storage.createDirectory(path("a")));
        assertTrue(storage.createDirectory(path("a/b")));
        storage.createFile(path("top.png"), "1");
        storage.createFile(path("a/mid.mp3"), "2");
        storage.createFile(path("a/b/deep.pdf"), "3");

        List<String> nested = new ArrayList<>();
        // getNestedFiles recurses into a and a/b but returns files only: three names and no
        // folders. Sorting makes the check independent of listing order.
        for (File file : storage.getNestedFiles(dir.getPath()))
            nested.add(file.getName());
        nested.sort(null);
        assertEquals(Arrays.asList("deep.pdf", "mid.mp3", "top.png"), nested);
        // getFiles lists direct children only: top.png and folder a. A missing folder gives null
        // rather than an empty list, and creating an existing folder returns false.
        assertEquals(2, storage.getFiles(dir.getPath()).size());
        assertNull(storage.getFiles(path("missing")));
        assertFalse(storage.createDirectory(path("a")));
    }

    @Test
    public void renameMoveCopyAndDeleteFilesAndFoldersWithContents() throws Exception {
        storage.createFile(path("one.txt"), "hello");
        assertTrue(storage.rename(path("one.txt"), path("two.txt")));
        assertTrue(storage.copy(path("two.txt"), path("copy two.txt")));
        assertEquals("hello", read(path("copy two.txt")));
        storage.createDirectory(path("folder"));
        assertTrue(storage.move(path("two.txt"), path("folder/two.txt")));
        assertFalse(new File(path("two.txt")).exists());
        // A folder's size is the sum of its contents: "hello" is 5 bytes, shown as "5.00 B".
        assertEquals("5.00 B", storage.getReadableSize(new File(path("folder"))));

        assertTrue(storage.copy(path("folder"), path("folder copy")));
        assertEquals("hello", read(path("folder copy/two.txt")));
        assertTrue(storage.move(path("folder copy"), path("moved")));
        assertEquals("hello", read(path("moved/two.txt")));
        assertTrue(storage.rename(path("moved"), path("renamed")));
        assertTrue(new File(path("renamed/two.txt")).exists());

        assertTrue(ROX_Storage.deleteFile(path("copy two.txt")));
        // deleteFile refuses a folder with contents, while deleteDirectory removes it with
        // everything inside.
        assertFalse(ROX_Storage.deleteFile(path("renamed")));
        assertTrue(storage.deleteDirectory(path("renamed")));
        assertTrue(ROX_FileHelper.delete(path("folder")));
        assertEquals(0, storage.getFiles(dir.getPath()).size());
        // Renaming a path that does not exist returns false.
        assertFalse(storage.rename(path("gone.txt"), path("other.txt")));
    }

    @Test
    public void createFileEncryptsOnlyWhenConfigured() throws Exception {
        storage.createFile(path("plain.txt"), "secret text");
        assertEquals("secret text", read(path("plain.txt")));

        storage.setEncryptConfiguration(new ROX_EncryptConfiguration.Builder()
                .setEncryptContent(IVX, SECRET_KEY, SALT).build());
        // Once an encrypt configuration is set, createFile writes ciphertext instead of the text.
        assertTrue(storage.createFile(path("locked.txt"), "secret text"));
        byte[] encrypted = Files.readAllBytes(new File(path("locked.txt")).toPath());
        assertNotEquals("secret text", new String(encrypted));
        // "secret text" is 11 bytes, and PKCS5 padding fills it to one 16-byte block. No IV is
        // stored with it, so the file is exactly 16 bytes.
        assertEquals(16, encrypted.length);

        // The key is rebuilt with PBKDF2-HmacSHA1, 1000 iterations and 128 bits; this check holds
        // only while createFile derives its key the same way.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(SECRET_KEY.toCharArray(), SALT, 1000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IVX.getBytes()));
        assertArrayEquals("secret text".getBytes(), cipher.doFinal(encrypted));
    }

    @Test
    public void callbackPutsFoldersFirstThenSortsByTheSavedCriterion() {
        storage.createDirectory(path("zeta"));
        storage.createFile(path("b.jpg"), "12345");
        storage.createFile(path("C.jpg"), "1");
        storage.createFile(path("a.jpg"), "123");
        // Times are set so that b.jpg is oldest, a.jpg is in the middle and C.jpg is newest.
        new File(path("b.jpg")).setLastModified(1000000000L);
        new File(path("C.jpg")).setLastModified(3000000000L);
        new File(path("a.jpg")).setLastModified(2000000000L);

        // pref_sort as the sort dialog saves it: 1 = last modified
        ROX_PreferenceUtils.putInt(context, "pref_sort", 1);
        ROX_GridAdapter adapter = new ROX_GridAdapter(context, true, 0, null);
        adapter.setFiles(new ArrayList<>(Arrays.asList(path("a.jpg"), path("zeta"), path("b.jpg"), path("C.jpg"))));
        // Folders come first, then files by last modified with the oldest first: zeta, b, a, C.
        assertEquals(Arrays.asList("zeta", "b.jpg", "a.jpg", "C.jpg"), names(adapter));

        // Criterion 0 sorts by name ignoring case: a, b, C. A plain case-sensitive order would put
        // C first.
        adapter.update(0);
        assertEquals(Arrays.asList("zeta", "a.jpg", "b.jpg", "C.jpg"), names(adapter));
        // Criterion 2 sorts by size, smallest first: C is 1 byte, a is 3 and b is 5.
        adapter.update(2);
        assertEquals(Arrays.asList("zeta", "C.jpg", "a.jpg", "b.jpg"), names(adapter));

        // After a rename the row takes the new name in place of the old one.
        assertTrue(storage.rename(path("C.jpg"), path("d.jpg")));
        // Replaces the path at position 1 without re-sorting, so d.jpg keeps C.jpg's place.
        adapter.update(1, path("d.jpg"));
        assertEquals(Arrays.asList("zeta", "d.jpg", "a.jpg", "b.jpg"), names(adapter));
    }

    @Test
    public void aRowReboundToAFolderKeepsTheFolderIconWhenTheEarlierFilesIconTaskEnds() throws Exception {
        storage.createFile(path("doc.pdf"), "1");
        storage.createDirectory(path("folder"));
        ROX_GridAdapter grid = new ROX_GridAdapter(context, false, R.layout.rox_card_list, null);
        ROX_GridAdapter.CategoryHolder gridRow = grid.onCreateViewHolder(new FrameLayout(context), 0);
        // Binding the file first starts its icon task; rebinding the same row to a folder must win
        // even when that task ends later.
        gridRow.setIcon(path("doc.pdf"));
        gridRow.setIcon(path("folder"));

        ROX_FilesAdapter files = new ROX_FilesAdapter(context, null);
        // A second list screen's adapter leaves the first one's context alone.
        new ROX_FilesAdapter(context.createConfigurationContext(context.getResources().getConfiguration()), null);
        // A second adapter built with another context leaves this one's context unchanged, so the
        // field belongs to each adapter.
        assertSame(context, files.mContext);
        RecyclerView.ViewHolder filesRow = files.onCreateViewHolder(new FrameLayout(context), 0);
        files.setFiles(Arrays.asList(new File(path("doc.pdf"))));
        files.onBindViewHolder(filesRow, 0);
        files.setFiles(Arrays.asList(new File(path("folder"))));
        files.onBindViewHolder(filesRow, 0);
        int folderPadding = filesRow.itemView.findViewById(R.id.iv_category_icon).getPaddingLeft();

        // 40 rounds of 25 ms real sleep and a main looper idle give background icon tasks about a
        // second to post their results.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10, gridRow.itemView.findViewById(R.id.iv_category_icon).getPaddingLeft());
        // The folder padding read right after binding must survive the file's icon task ending;
        // the grid row's folder icon keeps a padding of 10.
        assertEquals(folderPadding, filesRow.itemView.findViewById(R.id.iv_category_icon).getPaddingLeft());
    }

    /**
     * Row names in the adapter's current order.
     */
    private static List<String> names(ROX_GridAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            names.add(adapter.get(i).getName());
        return names;
    }

    @Test
    public void fileUtil2WorksOnPlainPathsAndRefusesTakenNames() throws Exception {
        File folder = new File(path("made"));
        assertTrue(ROX_FileUtil2.mkdir(folder, context));
        // mkdir returns false for an existing folder, and mkfile refuses an existing file and
        // leaves its content unchanged.
        assertFalse(ROX_FileUtil2.mkdir(folder, context));
        File file = new File(folder, "note.txt");
        assertTrue(ROX_FileUtil2.mkfile(file, "content", context));
        assertFalse(ROX_FileUtil2.mkfile(file, "other", context));
        assertEquals("content", read(file.getPath()));

        File copy = new File(path("note copy.txt"));
        assertTrue(ROX_FileUtil2.copyFile(file, copy, context));
        assertEquals("content", read(copy.getPath()));
        // Copying from a missing source returns false.
        assertFalse(ROX_FileUtil2.copyFile(new File(path("missing.txt")), copy, context));

        File renamed = new File(path("renamed"));
        assertTrue(ROX_FileUtil2.renameFolder(folder, renamed, context));
        assertTrue(new File(renamed, "note.txt").exists());
        // A folder with contents is not removed on its own, and no document tree was granted.
        assertFalse(ROX_FileUtil2.deleteFile(renamed, context));
        assertTrue(ROX_FileUtil2.deleteFile(new File(renamed, "note.txt"), context));
        assertTrue(ROX_FileUtil2.deleteFile(renamed, context));
        // mkdir does not create missing parents, so a path whose parents are absent fails.
        assertFalse(ROX_FileUtil2.mkdir(new File(path("no/such/parent")), context));
    }

    @Test
    public void internalStorageEntryIsTheStorageRoot() {
        // The first storage entry is the external storage root itself.
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                ROX_StorageUtils.getStorageList2(context).get(0).getPath());
    }

    @Test
    public void pairsWithNullElementsCompareAndHash() {
        // Pairs with null elements can be compared and hashed: equal pairs have equal hashes, and
        // a null element differs from a value.
        assertEquals(new ROX_ImmutablePair<>(), new ROX_ImmutablePair<>());
        assertEquals(new ROX_ImmutablePair<>("a", null).hashCode(), new ROX_ImmutablePair<>("a", null).hashCode());
        assertNotEquals(new ROX_ImmutablePair<>("a", null), new ROX_ImmutablePair<>("a", "b"));
    }
}
