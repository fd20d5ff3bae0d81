/*
 * Robolectric test that drives ROX_MainActivity through its drawer, toolbar, lists, bottom sheets
 * and dialogs, then checks both the screen and the files on disk. setUp builds a fixed tree under
 * external storage before each test, and start sets permissions and creates the activity. Helpers
 * click views, idle the main looper, and poll for lists that load off the main thread. Many checks
 * read static fields such as tvTitle, holder and rvLibrary, so they always see the most recently
 * created activity and fragments. Dialog helpers act on ShadowDialog's latest dialog, so each step
 * must have opened its dialog before the next helper touches it.
 */
package rox.smart.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import rox.smart.filemanager.FileUtils.ROX_FileAction;
import rox.smart.filemanager.adapter.ROX_GridAdapter;
import rox.smart.filemanager.adapter.ROX_LibraryAdapter;
import rox.smart.filemanager.fragment.ROX_FragmentDownload;
import rox.smart.filemanager.fragment.ROX_FragmentHome;
import rox.smart.filemanager.fragment.ROX_FragmentImages;
import rox.smart.filemanager.fragment.ROX_FragmentInternalStorage;
import rox.smart.filemanager.fragment.ROX_FragmentRoot;
import rox.smart.filemanager.fragment.ROX_FragmentVideo;
import rox.smart.filemanager.utils.ROX_PreferenceUtils;
import rox.smart.filemanager.utils.ROX_SP;

/**
 * Jobs 7-13: the main screen, its fragments and dialogs, through ROX_MainActivity, on files the
 * test makes under external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Read and write storage are always granted or denied together.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private File root;
    /**
     * Kept so a test can drive the lifecycle, as job8 does with pause and resume.
     */
    private ActivityController<ROX_MainActivity> controller;
    private ROX_MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Pictures holds a.jpg and b.jpg plus the hidden .h.jpg, each type folder holds one file,
        // data.bin sits at the root, and Download/sub is an empty move target.
        root = Environment.getExternalStorageDirectory();
        // a.jpg at 300 bytes and b.jpg at 10 make the size order the reverse of the name order.
        make("Pictures/a.jpg", 300);
        make("Pictures/b.jpg", 10);
        for (String name : new String[]{"Pictures/.h.jpg", "Movies/clip.mp4", "Music/song.mp3", "Documents/doc.pdf",
                "Download/arch.zip", "Download/app.apk", "Download/dl.bin"}) {
            make(name, 10);
        }
        // 20 bytes is what the info dialog in job13 shows as "20.00 B".
        make("data.bin", 20);
        new File(root, "Download/sub").mkdirs();
        // Static flags outlive a single test within one JVM, so they are cleared before each.
        ROX_FileAction.isCopyPaste = false;
        ROX_MainActivity.isFromSetting = false;
    }

    @Test
    public void job7_drawerSortViewTypeSettingsAndBack() throws Exception {
        start(true);
        ExpandableListView nav = a.findViewById(R.id.navList);
        // The three groups are labelled from the storage_type string array, in order.
        assertEquals(3, nav.getExpandableListAdapter().getGroupCount());
        String[] groups = a.getResources().getStringArray(R.array.storage_type);
        for (int g = 0; g < 3; g++) assertEquals(groups[g], nav.getExpandableListAdapter().getGroup(g));
        assertEquals("Home", title());

        // Group 1, child 0 is the Images list.
        child(nav, 1, 0);
        assertEquals("Images", title());
        ROX_FragmentImages images = (ROX_FragmentImages) shown();
        waitLoaded(images);
        // The default order is by name.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(images.adapter));

        // The sort dialog opens with name marked as the current choice.
        tap(a.ivSort);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rb_name).isSelected());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.rb_size).isSelected());
        // Choosing size stores 2 under pref_sort and re-sorts at once: b.jpg at 10 bytes before
        // a.jpg at 300.
        dialogClick(R.id.linera_size);
        assertEquals(2, ROX_PreferenceUtils.getInteger(a, "pref_sort", 0));
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(images.adapter));

        // The toggle switches to a two-column grid and reloads, hence the wait.
        tap(a.ivViewType);
        waitLoaded(images);
        assertTrue(a.ivViewType.isSelected());
        assertEquals(2, ((GridLayoutManager) ROX_FragmentImages.holder.recyclerView.getLayoutManager()).getSpanCount());
        // Back to the list, the rows get their spacing again.
        tap(a.ivViewType);
        waitLoaded(images);
        // Exactly one decoration, so switching back and forth leaves no extra decoration behind.
        assertEquals(1, ROX_FragmentImages.holder.recyclerView.getItemDecorationCount());

        // getNextStartedActivity reads the recorded intent; no second activity actually runs.
        tap(a.findViewById(R.id.iv_settings));
        assertEquals(ROX_SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The first back goes from Images to Home; the second, on Home, starts HomeScreen and
        // finishes this activity.
        a.onBackPressed();
        idle();
        assertTrue(shown() instanceof ROX_FragmentHome);
        assertEquals("Home", title());
        a.onBackPressed();
        assertEquals(HomeScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void job8_homeStorageLibraryAndPictures() throws Exception {
        start(true);
        // Row 0 of the storage list is internal storage.
        ListView storage = a.findViewById(R.id.listView);
        View row = storage.getAdapter().getView(0, null, storage);
        assertEquals("Internal Storage", text(row, R.id.st_title));
        // Only the shape is checked, since the free and total figures depend on the sandbox.
        assertTrue(text(row, R.id.st_size).matches(".+ free / .+ Total"));
        ImageView icon = row.findViewById(R.id.iv_storage);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.internal_storage, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ROX_FragmentHome home = (ROX_FragmentHome) shown();
        // Tiles and photos load in the background; two photos means the hidden .h.jpg is left out
        // while SHOW_HIDDEN is off.
        waitFor(() -> tiles().size() == 6 && home.photosAdapter != null && home.photosAdapter.getItemCount() == 2);
        assertEquals(Arrays.asList("Images\n(2)", "Video\n(1)", "Audio\n(1)", "Documents\n(1)", "Archive\n(1)", "APK\n(1)"), tiles());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(home.photosAdapter));
        TextView count = new TextView(a);
        // CountTask is run directly on a fresh TextView to show it writes the same tile text
        // without the adapter.
        new ROX_LibraryAdapter.CountTask(0, "Images", null, count).execute();
        waitFor(() -> count.length() > 0);
        assertEquals("Images\n(2)", count.getText().toString());

        // Hidden files count once settings turn SHOW_HIDDEN on and the screen resumes.
        tap(a.findViewById(R.id.iv_settings));
        new ROX_SP(a).save("SHOW_HIDDEN", true);
        // Pausing then resuming runs onResume again, and the counts then include the hidden file.
        controller.pause().resume();
        // Three images now, with .h.jpg counted.
        waitFor(() -> !tiles().isEmpty() && tiles().get(0).endsWith("(3)") && home.photosAdapter.getItemCount() == 3);
        assertEquals("Images\n(3)", tiles().get(0));

        option(ROX_FragmentHome.holder.recyclerView, "a.jpg", R.id.linear_rename);
        // Only "r" is typed, yet the file becomes r.jpg, so rename keeps the extension.
        rename("r");
        assertTrue(new File(root, "Pictures/r.jpg").exists() && !new File(root, "Pictures/a.jpg").exists());
        assertTrue(snackbars().contains("Rename successfully"));
        waitFor(() -> names(home.photosAdapter).contains("r.jpg"));

        // After the delete is confirmed, the adapter shrinks by one without a full reload.
        int before = home.photosAdapter.getItemCount();
        option(ROX_FragmentHome.holder.recyclerView, "b.jpg", R.id.linear_delete);
        dialogClick(R.id.tv_save);
        assertFalse(new File(root, "Pictures/b.jpg").exists());
        assertEquals(before - 1, home.photosAdapter.getItemCount());

        // Tapping the storage row opens the folder browser at the external storage root.
        storage.performItemClick(row, 0, 0);
        assertTrue(shown() instanceof ROX_FragmentInternalStorage);
        assertEquals("Internal Storage", title());
        assertEquals(root.getAbsolutePath(), text(shown().getView(), R.id.path));
        // Back to Home; the tiles are rebuilt before the first one is tapped.
        a.onBackPressed();
        waitFor(() -> tiles().size() == 6);
        // The first library tile opens the Images list.
        rows(ROX_FragmentHome.rvLibrary).get(0).performClick();
        idle();
        assertTrue(shown() instanceof ROX_FragmentImages);
        assertEquals("Images", title());
    }

    @Test
    public void job9_typeListsOpenRenameDeleteInfo() throws Exception {
        start(true);
        ExpandableListView nav = a.findViewById(R.id.navList);
        // Drawer group 1, children 0 to 5: Images, Video, Audio, Documents, Archive and APK, each
        // listing only its own type's files by name.
        String[][] expected = {{"a.jpg", "b.jpg"}, {"clip.mp4"}, {"song.mp3"}, {"doc.pdf"}, {"arch.zip"}, {"app.apk"}};
        for (int i = 0; i < expected.length; i++) {
            child(nav, 1, i);
            waitLoaded(shown());
            assertEquals(Arrays.asList(expected[i]), names(shown()));
        }

        child(nav, 1, 1);
        ROX_FragmentVideo video = (ROX_FragmentVideo) shown();
        waitLoaded(video);
        RecyclerView rv = ROX_FragmentVideo.holder.recyclerView;
        // Tapping a video starts ACTION_VIEW with a content URI under the app's package +
        // ".provider" authority.
        rowNamed(rv, "clip.mp4").performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(a.getPackageName() + ".provider", open.getData().getAuthority());

        option(rv, "clip.mp4", R.id.linear_info);
        assertEquals("clip.mp4", dialogText(R.id.tv_name));
        // Share is wrapped in a chooser, so EXTRA_INTENT holds the inner share intent, whose MIME
        // type must match the open intent's.
        option(rv, "clip.mp4", R.id.linear_share);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getType(), share.getType());
        option(rv, "clip.mp4", R.id.linear_rename);
        // The rename makes the list reload, hence the wait that follows.
        rename("clip2.mp4");
        assertTrue(new File(root, "Movies/clip2.mp4").exists());
        waitLoaded(video);
        assertEquals(Arrays.asList("clip2.mp4"), names(video.adapter));
        option(rv, "clip2.mp4", R.id.linear_delete);
        dialogClick(R.id.tv_save);
        assertFalse(new File(root, "Movies/clip2.mp4").exists());
        // Deleting the only video leaves the list empty.
        assertEquals(0, video.adapter.getItemCount());

        // Saved directly, without the settings screen; reopening Images picks it up.
        new ROX_SP(a).save("SHOW_HIDDEN", true);
        child(nav, 1, 0);
        waitLoaded(shown());
        // ".h.jpg" sorts first because '.' comes before letters.
        assertEquals(Arrays.asList(".h.jpg", "a.jpg", "b.jpg"), names(shown()));
    }

    @Test
    public void job9_setAsWallpaper() throws Exception {
        // setUp wrote zero bytes, so a real 4x4 JPEG is written so the image can be decoded.
        File pic = new File(root, "Pictures/a.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start(true);
        child(a.findViewById(R.id.navList), 1, 0);
        waitLoaded(shown());
        option(ROX_FragmentImages.holder.recyclerView, "a.jpg", R.id.linear_setas);
        // The result snackbar may arrive later, so the test polls for it.
        waitFor(() -> snackbars().contains("Wallpaper set successfully.."));
        assertTrue(snackbars().contains("Wallpaper set successfully.."));
    }

    @Test
    public void job10_folderBrowser() throws Exception {
        start(true);
        ROX_FragmentInternalStorage fs = browse();
        RecyclerView rv = fs.getView().findViewById(R.id.rv_files);
        // Folders first, then files, each group by name.
        assertEquals(Arrays.asList("Documents", "Download", "Movies", "Music", "Pictures", "data.bin"), names(rv));
        // Tapping a folder navigates inside the same list, and back returns to the parent instead
        // of leaving the fragment.
        rowNamed(rv, "Documents").performClick();
        assertEquals(Arrays.asList("doc.pdf"), names(rv));
        a.onBackPressed();
        assertEquals(root.getAbsolutePath(), text(fs.getView(), R.id.path));

        // The fab opens an options sheet; new folder opens the name dialog.
        fs.getView().findViewById(R.id.fab).performClick();
        dialogClick(R.id.linear_new_folder);
        Dialog d = ShadowDialog.getLatestDialog();
        // Save stays disabled until a name is typed.
        assertFalse(d.findViewById(R.id.tv_save).isEnabled());
        ((EditText) d.findViewById(R.id.new_name)).setText("NewDir");
        assertTrue(d.findViewById(R.id.tv_save).isEnabled());
        dialogClick(R.id.tv_save);
        assertTrue(new File(root, "NewDir").isDirectory());

        fs.getView().findViewById(R.id.fab).performClick();
        dialogClick(R.id.linear_new_file);
        newFile("n.txt", false);
        // A plain write holds exactly the typed text.
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "n.txt").toPath())));
        fs.getView().findViewById(R.id.fab).performClick();
        dialogClick(R.id.linear_new_file);
        newFile("e.txt", true);
        byte[] encrypted = Files.readAllBytes(new File(root, "e.txt").toPath());
        // With encryption checked, the typed text no longer appears in the file's bytes.
        assertFalse(new String(encrypted).contains("hello"));
        // Another install makes its own secrets, so the same text encrypts differently there.
        a.getSharedPreferences("J_pref", 0).edit().clear().commit();
        fs.getView().findViewById(R.id.fab).performClick();
        dialogClick(R.id.linear_new_file);
        newFile("e2.txt", true);
        // The same text gives different bytes once that preferences file has been cleared.
        assertFalse(Arrays.equals(encrypted, Files.readAllBytes(new File(root, "e2.txt").toPath())));
        // New entries appear in the list without leaving the folder.
        assertTrue(names(rv).containsAll(Arrays.asList("NewDir", "n.txt")));

        option(rv, "n.txt", R.id.linear_rename);
        rename("m.txt");
        assertTrue(new File(root, "m.txt").exists());
        option(rv, "m.txt", R.id.linear_delete);
        dialogClick(R.id.tv_save);
        assertFalse(new File(root, "m.txt").exists());

        // Copying a file into NewDir keeps the original.
        paste(fs, "data.bin", R.id.linear_copy, "NewDir");
        assertTrue(new File(root, "NewDir/data.bin").exists() && new File(root, "data.bin").exists());
        // Copying a folder brings its contents along; paste waits for the background task.
        paste(fs, "Music", R.id.linear_copy, "NewDir");
        assertTrue(new File(root, "NewDir/Music/song.mp3").exists() && new File(root, "Music/song.mp3").exists());
        paste(fs, "data.bin", R.id.linear_move, "Documents");
        assertTrue(new File(root, "Documents/data.bin").exists() && !new File(root, "data.bin").exists());
        // Moving a folder removes the source folder.
        paste(fs, "Movies", R.id.linear_move, "Documents");
        assertTrue(new File(root, "Documents/Movies/clip.mp4").exists() && !new File(root, "Movies").exists());

        // Starting a copy shows the accept bar; declining hides it and clears the static
        // isCopyPaste.
        option(rv, "Pictures", R.id.linear_copy);
        View bar = fs.getView().findViewById(R.id.moving_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.decline_move).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(ROX_FileAction.isCopyPaste);

        rowNamed(rv, "Documents").performClick();
        // Tapping the path text opens a popup menu.
        fs.getView().findViewById(R.id.path).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's recorded listener is called with the go_up item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.go_up));
        assertEquals(root.getAbsolutePath(), text(fs.getView(), R.id.path));
    }

    @Test
    public void job11_download() throws Exception {
        start(true);
        // Group 2, child 0 is Download.
        child(a.findViewById(R.id.navList), 2, 0);
        assertEquals("Download", title());
        ROX_FragmentDownload dl = (ROX_FragmentDownload) shown();
        RecyclerView rv = dl.getView().findViewById(R.id.rv_files);
        // The folder sub comes first, then the files by name.
        assertEquals(Arrays.asList("sub", "app.apk", "arch.zip", "dl.bin"), names(rv));

        // Accepting in the same folder makes a copy with a "copy " prefix instead of overwriting.
        option(rv, "dl.bin", R.id.linear_copy);
        dl.getView().findViewById(R.id.accept_move).performClick();
        assertTrue(new File(root, "Download/copy dl.bin").exists());
        // The move is accepted inside sub; back then returns to Download.
        option(rv, "dl.bin", R.id.linear_move);
        rowNamed(rv, "sub").performClick();
        dl.getView().findViewById(R.id.accept_move).performClick();
        assertTrue(new File(root, "Download/sub/dl.bin").exists() && !new File(root, "Download/dl.bin").exists());
        a.onBackPressed();

        option(rv, "arch.zip", R.id.linear_rename);
        rename("arch2.zip");
        option(rv, "app.apk", R.id.linear_delete);
        dialogClick(R.id.tv_save);
        assertFalse(new File(root, "Download/app.apk").exists());
        // The list shows the rename and the delete, still with the folder first and the files by
        // name.
        assertEquals(Arrays.asList("sub", "arch2.zip", "copy dl.bin"), names(rv));

        // A plain file after an encrypted one is written plain.
        dl.onClickHandle(R.id.linear_new_file, null);
        // onClickHandle was called directly with a null path, skipping the fab sheet.
        newFile("e.txt", true);
        dl.onClickHandle(R.id.linear_new_file, null);
        newFile("p.txt", false);
        // p.txt holds plain text even though the write before it was encrypted.
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "Download/p.txt").toPath())));
    }

    @Test
    public void job12_root() throws Exception {
        start(true);
        // Group 2, child 1 is Root.
        child(a.findViewById(R.id.navList), 2, 1);
        assertEquals("Root", title());
        assertTrue(shown() instanceof ROX_FragmentRoot);
        // The rooted check fails in this environment, so the fragment shows this message.
        assertEquals("Your phone is not rooted!", text(shown().getView(), R.id.tv_root));
    }

    @Test
    public void job13_dialogs() throws Exception {
        start(true);
        RecyclerView rv = browse().getView().findViewById(R.id.rv_files);
        // The sheet for a folder offers copy but hides set-as.
        longPress(rv, "Documents");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.linear_copy).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.linear_setas).getVisibility());
        dialogClick(R.id.linear_info);
        assertEquals("Documents", dialogText(R.id.tv_name));
        assertEquals(new File(root, "Documents").getAbsolutePath(), dialogText(R.id.tv_path));
        // For a folder the label reads "Items : " and tv_size holds the count, here 1 for doc.pdf.
        assertEquals("Items : ", dialogText(R.id.tv_item));
        assertEquals("1", dialogText(R.id.tv_size));
        // The date follows the dd MMM yyyy, hh:mm a shape after "Created on :"; the month and
        // AM/PM marker depend on the locale.
        assertTrue(dialogText(R.id.tv_date).matches("Created on :\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d .+"));
        option(rv, "data.bin", R.id.linear_info);
        assertEquals("data.bin", dialogText(R.id.tv_name));
        assertEquals("20.00 B", dialogText(R.id.tv_size));

        // Clearing the name disables save, and cancel closes the dialog without renaming.
        option(rv, "data.bin", R.id.linear_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_name)).setText("");
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).isEnabled());
        dialogClick(R.id.tv_cancel);

        option(rv, "data.bin", R.id.linear_delete);
        // Delete asks for confirmation first, and cancel keeps the file.
        assertEquals("You are about to delete the file?", dialogText(R.id.tv_msg));
        dialogClick(R.id.tv_cancel);
        assertTrue(new File(root, "data.bin").exists());

        // Home's pictures get no copy/move; set-as shows for pictures only.
        child(a.findViewById(R.id.navList), 0, 0);
        // Drawer group 0, child 0 returns to Home.
        ROX_FragmentHome home = (ROX_FragmentHome) shown();
        waitFor(() -> home.photosAdapter != null && home.photosAdapter.getItemCount() == 2);
        longPress(ROX_FragmentHome.holder.recyclerView, "a.jpg");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_copy).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_move).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linear_setas).getVisibility());
    }

    @Test
    public void errorPaths() throws Exception {
        // Without storage permission nothing loads, and sorting asks for it with code 100.
        start(false);
        // With permission denied, the library list is never given an adapter.
        assertNull(ROX_FragmentHome.rvLibrary.getAdapter());
        // Picking a sort option without permission triggers a request instead of a sort.
        tap(a.ivSort);
        dialogClick(R.id.linera_name);
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);

        // A card path without a document-tree grant shows the guide; OK asks for the tree (code 3)
        // and the granted tree is saved as URI.
        start(true);
        // A folder outside the external storage root, which the app handles as a card path.
        File card = new File(a.getCacheDir(), "card");
        card.mkdirs();
        new FileOutputStream(new File(card, "x.bin")).close();
        new File(card, "d").mkdir();
        new FileOutputStream(new File(card, "d/f.bin")).close();
        // mkdirs turns t/d/f.bin into a folder, so moving d into t meets a folder where d's file
        // would go.
        new File(card, "t/d/f.bin").mkdirs();
        // commitNow puts the browser on screen at once, without idling.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ROX_FragmentInternalStorage.newInstance(card.getAbsolutePath())).commitNow();
        // The delete is refused for lack of a tree grant: the file stays and the guide dialog
        // appears.
        option(shown().getView().findViewById(R.id.rv_files), "x.bin", R.id.linear_delete);
        dialogClick(R.id.tv_save);
        assertTrue(new File(card, "x.bin").exists());
        // OK on the guide starts the document-tree picker for a result.
        dialogClick(R.id.ok);
        Intent tree = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        Uri granted = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // receiveResult returns the chosen tree as if the user had granted it, and the app stores
        // it under "URI".
        shadowOf(a).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(granted));
        assertEquals(granted.toString(), new ROX_SP(a).getString("URI"));
        assertTrue(snackbars().contains("Permission Granted Successfully.."));

        // Moving card folder d into t, where a folder holds the name of d's file, fails and keeps
        // the source.
        paste((ROX_FragmentInternalStorage) shown(), "d", R.id.linear_move, "t");
        // The failure snackbar names the file that could not be copied.
        assertTrue(snackbars().contains("Cannot copy " + new File(card, "d/f.bin")));
        assertTrue(new File(card, "d/f.bin").isFile());

        // Set-as on a non-image (the sheet hides the row, the handler still refuses) and a paste
        // onto the file's own folder.
        ROX_FragmentInternalStorage fs = browse();
        // onClickHandle is called directly with a path, which the sheet would not offer.
        fs.onClickHandle(R.id.linear_setas, new File(root, "data.bin").getAbsolutePath());
        assertTrue(snackbars().contains("Invalid file format"));
        // Move is accepted without opening another folder, so the target is the file's own folder.
        option(fs.getView().findViewById(R.id.rv_files), "data.bin", R.id.linear_move);
        fs.getView().findViewById(R.id.accept_move).performClick();
        assertTrue(snackbars().contains("The file is already here"));
        assertTrue(new File(root, "data.bin").exists());
    }

    // ---- helpers ----

    private void make(String name, int size) throws Exception {
        // Makes the parent folders, then fills the file with size zero bytes.
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private void start(boolean granted) {
        // Permissions are set on the application before the activity is built, since setup runs
        // its creation and resume.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        controller = Robolectric.buildActivity(ROX_MainActivity.class).setup();
        a = controller.get();
        // Runs the main-thread work that setup posted, such as fragment transactions.
        idle();
    }

    /**
     * Group 0, child 1 is the folder browser at the storage root.
     */
    private ROX_FragmentInternalStorage browse() {
        child(a.findViewById(R.id.navList), 0, 1);
        return (ROX_FragmentInternalStorage) shown();
    }

    private Fragment shown() { return a.getSupportFragmentManager().findFragmentById(R.id.container); }

    /**
     * tvTitle is static, so this reads the title of the most recently created activity.
     */
    private static String title() { return ROX_MainActivity.tvTitle.getText().toString(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lists load on AsyncTask threads: idle the main looper until done, for up to 30 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of 25 ms, about 30 s. On timeout it returns quietly and the
        // following assertion reports the failure.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static void waitLoaded(Fragment f) throws InterruptedException {
        // A hidden progress bar marks a finished load.
        waitFor(() -> f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Toolbar buttons ignore taps within a second of the last one. */
    private static void tap(View v) {
        // idleFor moves Robolectric's clock past the one-second guard without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        idle();
    }

    private static void child(ExpandableListView nav, int group, int child) {
        // Expanding first gives the child a flat position; getFlatListPosition has none for a
        // child of a collapsed group.
        nav.expandGroup(group);
        nav.performItemClick(null, nav.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    /**
     * Searches the dialog window's decor view for the TextView.
     */
    private static String dialogText(int id) { return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id); }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Names in the type lists' adapter order. */
    private static List<String> names(ROX_GridAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.get(i).getName());
        return names;
    }

    private static List<String> names(Fragment f) {
        // The type-list fragments keep a ROX_GridAdapter on rv_files.
        return names((ROX_GridAdapter) ((RecyclerView) f.getView().findViewById(R.id.rv_files)).getAdapter());
    }

    /** Lays the list out tall enough for every row and returns the rows. */
    private static List<View> rows(RecyclerView rv) {
        idle();
        // A RecyclerView creates row views only during layout; a 20000-pixel height makes every
        // row a child, not just those that would fit on screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) texts.add(text(row, id));
        return texts;
    }

    private static List<String> names(RecyclerView rv) { return texts(rv, R.id.tv_name); }

    private static List<String> tiles() { return texts(ROX_FragmentHome.rvLibrary, R.id.tv_text); }

    /** The row's click target: the row itself in folder lists, its card in the type lists. */
    private static View rowNamed(RecyclerView rv, String name) {
        for (View row : rows(rv)) {
            if (text(row, R.id.tv_name).equals(name)) {
                // The row itself when it has a click listener; otherwise the cardview inside it.
                return row.hasOnClickListeners() ? row : row.findViewById(R.id.cardview);
            }
        }
        // The failure message lists the names that were found.
        throw new AssertionError(name + " not listed in " + names(rv));
    }

    private static void longPress(RecyclerView rv, String name) {
        rowNamed(rv, name).performLongClick();
        idle();
    }

    /** Long-presses the row and taps an option of the sheet. */
    private static void option(RecyclerView rv, String name, int optionId) {
        longPress(rv, name);
        // After the long press, the sheet is the latest dialog.
        dialogClick(optionId);
    }

    /** Fills the new-file dialog with "hello" and saves it. */
    private static void newFile(String name, boolean encrypt) {
        // The checkbox decides whether the file is written encrypted.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.new_name)).setText(name);
        ((EditText) d.findViewById(R.id.file_content)).setText("hello");
        ((CheckBox) d.findViewById(R.id.cb_encrypt)).setChecked(encrypt);
        dialogClick(R.id.tv_save);
    }

    private static void rename(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_name)).setText(name);
        dialogClick(R.id.tv_save);
    }

    /** Copy or move through the accept bar: pick the option, open the target folder, accept. */
    private void paste(ROX_FragmentInternalStorage fs, String name, int optionId, String target) throws Exception {
        RecyclerView rv = fs.getView().findViewById(R.id.rv_files);
        // Checked before acting, because a move removes the source folder afterwards.
        boolean folder = new File(text(fs.getView(), R.id.path), name).isDirectory();
        option(rv, name, optionId);
        // The paste goes into whatever folder is open when accept is tapped.
        rowNamed(rv, target).performClick();
        fs.getView().findViewById(R.id.accept_move).performClick();
        // Folders are copied by a background task that hides the progress bar when done.
        if (folder) waitFor(() -> fs.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Back returns from the target to its parent so the next step sees the original listing.
        a.onBackPressed();
        idle();
    }

    /** Texts of the snackbars on screen. */
    private List<String> snackbars() {
        // Advancing the clock lets queued snackbar shows run before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Any view with the Material snackbar_text id counts, so earlier snackbars still on screen
        // match too.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        // Recurses through every descendant of a ViewGroup; other views end the walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
