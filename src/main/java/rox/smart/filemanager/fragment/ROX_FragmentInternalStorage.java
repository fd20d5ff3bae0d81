/*
 * Shows the folders and files under one storage root and runs file actions on them: browsing,
 * opening, creating, renaming, deleting, sharing, and a two-step move or copy. The text of
 * mPathView is the current directory; showFiles writes it and every action reads it back through
 * getCurrentPath. A move or copy starts in onClickHandle, which records the source in mMovingPath
 * and in the static ROX_FileAction fields and shows the paste bar. The accept button then copies
 * single files on the spot and hands folders to CopyTask. For roots other than the internal one,
 * every change needs the tree URI saved under "URI"; without it the activity's guideDialogForLEXA
 * is shown instead.
 */
package rox.smart.filemanager.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rox.smart.filemanager.FileUtils.ROX_FileAction;
import rox.smart.filemanager.FileUtils.ROX_FileUtil2;
import rox.smart.filemanager.FileUtils.ROX_ShellNotRunningException;
import rox.smart.filemanager.R;
import rox.smart.filemanager.ROX_MainActivity;
import rox.smart.filemanager.adapter.ROX_FilesAdapter;
import rox.smart.filemanager.dialogs.ROX_AddItem;
import rox.smart.filemanager.dialogs.ROX_ConfirmDelete;
import rox.smart.filemanager.dialogs.ROX_DialogListener;
import rox.smart.filemanager.dialogs.ROX_FileInfo;
import rox.smart.filemanager.dialogs.ROX_NewFile;
import rox.smart.filemanager.dialogs.ROX_NewFolder;
import rox.smart.filemanager.dialogs.ROX_Rename;
import rox.smart.filemanager.dialogs.ROX_UpdateItem;
import rox.smart.filemanager.storage.ROX_EncryptConfiguration;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_AppHelper;
import rox.smart.filemanager.utils.ROX_Permission;
import rox.smart.filemanager.utils.ROX_RVGridSpacing;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_SortingArray;
import rox.smart.filemanager.utils.ROX_WallpaperHelper;

/**
 * Hosted by ROX_MainActivity, which mContext is cast to. onBackPressed and resume are plain public
 * methods rather than Fragment callbacks, so they run only when the host calls them.
 */
public class ROX_FragmentInternalStorage extends Fragment {
    /**
     * Set to the activity in onViewCreated. It is static so the static copyFolder2 can pass it to
     * ROX_FileUtil2.copyFile, and the most recently created instance overwrites it.
     */
    static Context mContext;

    /**
     * Root to list, taken from the title argument. It is compared with the external storage
     * directory to set ROX_FileAction.isInternal, and checkPermission falls back to
     * mStorage.getExternalStorageDirectory() when it is null.
     */
    String storage_path;
    private static final String KEY_TITLE = "key_title";
    /**
     * Passed only to requestPermissions; onRequestPermissionsResult ignores the code and checks
     * the permissions again directly.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    ROX_SP sp;
    String[] app_permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Counts taps into subfolders so back presses can climb the same number of levels. The "go up"
     * menu entry resets it to 0.
     */
    private int mTreeSteps = 0;
    /**
     * Chooses which of go_internal and go_external the path menu shows. It starts false, so the
     * first menu offers only go_internal.
     */
    private boolean mInternal = false;
    private TextView mPathView;
    private TextView tvEmpty;
    private RecyclerView mRecyclerView;
    private ROX_FilesAdapter mFilesAdapter;
    public static Uri treeUri;

    private ROX_Storage mStorage;
    private View mMovingLayout;
    private TextView mMovingText;
    /**
     * Absolute path of the pending move or copy source, where null means nothing is pending. It is
     * cleared on decline, after a single-file copy and at the end of CopyTask.
     */
    private String mMovingPath;
    /**
     * Paste destination, built as the current path plus the source name. CopyTask reads it on its
     * background thread, so it is set before execute is called.
     */
    String toPath;

    ProgressBar progressBar;

    // Names of this install's random secrets, see ROX_EncryptConfiguration.installSecret.
    private static final String SALT = "ENCRYPT_SALT";
    private static final String IV = "ENCRYPT_IV";
    private static final String SECRET_KEY = "ENCRYPT_KEY";

    /**
     * The "title" argument is used as the root path to list, not as display text.
     */
    public static ROX_FragmentInternalStorage newInstance(String title) {
        ROX_FragmentInternalStorage fragment = new ROX_FragmentInternalStorage();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_fragment_internal_storage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before anything else in this method because sp, mStorage, the adapter and all
        // dialogs take it.
        mContext = getActivity();
        setHasOptionsMenu(true);
        sp = new ROX_SP(mContext);
        mStorage = new ROX_Storage(mContext);

        // Views are bound first because the listeners set below dereference mMovingLayout and the
        // other fields.
        ui(view);

        // Paste handler with four branches: internal move, internal copy, other-root move and
        // other-root copy. A single file is handled right away; a directory goes to CopyTask. For
        // example, source /storage/emulated/0/A/b.txt pasted while /storage/emulated/0/C is shown
        // gives toPath /storage/emulated/0/C/b.txt.
        mMovingLayout.findViewById(R.id.accept_move).setOnClickListener(v -> {
            // Cleared first so that a fragment created later does not show the paste bar again
            // from the static flag.
            ROX_FileAction.isCopyPaste = false;
            mMovingLayout.setVisibility(View.GONE);

            if (ROX_FileAction.isInternal) {
                if (mMovingPath != null) {

                    if (!ROX_FileAction.mCopy) {

                        ROX_FileAction.type = ROX_FileAction.TYPE.MOVE;
                        toPath = getCurrentPath() + File.separator + mStorage.getFile(mMovingPath).getName();
                        // Pasting into the folder the item came from makes source and destination
                        // equal, so that case only shows a message.
                        if (!mMovingPath.equals(toPath)) {
                            // Files are moved with mStorage.move. Directories go through CopyTask,
                            // which copies the tree and then deletes the source when the copy
                            // succeeds.
                            if (new File(mMovingPath).isFile()) {
                                if (mStorage.move(mMovingPath, toPath)) {
                                    ROX_AppHelper.showSnackbar(mContext, "Moved");
                                } else {
                                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                                }
                                showFiles(getCurrentPath());
                            } else new CopyTask(ROX_FileAction.isInternal, ROX_FileAction.mCopy).execute();
                        } else {
                            ROX_AppHelper.showSnackbar(mContext, "The file is already here");
                        }
                    } else {

                        // The copy branch uses ROX_FileUtil2.copyFile with the context, leaving
                        // the source in place.
                        toPath = getCurrentPath() + File.separator + mStorage.getFile(mMovingPath).getName();

                        if (!mMovingPath.equals(toPath)) {
                            if (new File(mMovingPath).isFile()) {
                                File sourceLocation = new File(mMovingPath);
                                File targetLocation = new File(toPath);

                                if (ROX_FileUtil2.copyFile(sourceLocation, targetLocation, mContext)) {
                                    ROX_AppHelper.showSnackbar(mContext, "Copied");

                                } else {
                                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                                }
                                showFiles(getCurrentPath());
                                mMovingPath = null;
                            } else new CopyTask(ROX_FileAction.isInternal, ROX_FileAction.mCopy).execute();
                        } else {
                            ROX_AppHelper.showSnackbar(mContext, "The file is already here");
                        }
                    }
                }
            } else {
                // Other roots need the tree URI that onActivityResult stores under "URI". Without
                // it, the activity's guideDialogForLEXA is shown with the source path and nothing
                // is copied.
                if (sp.getString("URI") == null) {
                    ((ROX_MainActivity) mContext).guideDialogForLEXA(mMovingPath);
                } else {
                    if (mMovingPath != null) {

                        if (!ROX_FileAction.mCopy) {
                            // Concatenating a File uses its path string, so this builds the same
                            // destination as the internal branch.
                            toPath = new File(getCurrentPath()) + File.separator + mStorage.getFile(mMovingPath).getName();
                            File sourceLocation = new File(mMovingPath);
                            File targetLocation = new File(toPath);
                            if (new File(mMovingPath).isFile()) {

                                // On these roots a move is a copy followed by a delete through
                                // ROX_FileUtil2, and the source is deleted only when the copy
                                // returned true.
                                if (ROX_FileUtil2.copyFile(sourceLocation, targetLocation, mContext)) {
                                    ROX_FileUtil2.deleteFile(new File(mMovingPath), mContext);
                                    ROX_AppHelper.showSnackbar(mContext, "Moved");
                                } else {
                                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                                }
                                showFiles(getCurrentPath());
                            } else new CopyTask(ROX_FileAction.isInternal, ROX_FileAction.mCopy).execute();
                        } else {
                            toPath = new File(getCurrentPath()) + File.separator + mStorage.getFile(mMovingPath).getName();
                            File sourceLocation = new File(mMovingPath);
                            File targetLocation = new File(toPath);

                            if (new File(mMovingPath).isFile()) {
                                if (ROX_FileUtil2.copyFile(sourceLocation, targetLocation, mContext)) {
                                    ROX_AppHelper.showSnackbar(mContext, "Copied");
                                } else {
                                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                                }
                                showFiles(getCurrentPath());
                                mMovingPath = null;
                            } else new CopyTask(ROX_FileAction.isInternal, ROX_FileAction.mCopy).execute();
                        }
                    }
                }
            }
        });
        // Cancels the pending action by clearing the shared flag and mMovingPath; no files are
        // touched.
        mMovingLayout.findViewById(R.id.decline_move).setOnClickListener(v -> {
            ROX_FileAction.isCopyPaste = false;
            mMovingLayout.setVisibility(View.GONE);
            mMovingPath = null;
        });

        // A grid with a span of 1 lays items out as a single-column list.
        mRecyclerView.addItemDecoration(new ROX_RVGridSpacing(1, 5, true));
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(layoutManager);

        // Tapping a folder increments mTreeSteps and lists it, while tapping a file opens it
        // through ROX_FileHelper. A long press opens ROX_UpdateItem, whose chosen option and file
        // path go to onClickHandle.
        mFilesAdapter = new ROX_FilesAdapter(mContext, new ROX_FilesAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file) {
                if (file.isDirectory()) {
                    mTreeSteps++;
                    showFiles(file.getAbsolutePath());
                } else {
                    ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
                }
            }

            @Override
            public void onLongClick(File file) {
                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), true, new ROX_UpdateItem.DialogListener() {
                    @Override
                    public void onOptionClick(int id, String path) {

                        ROX_FragmentInternalStorage.this.onClickHandle(id, path);

                    }
                });
            }
        });
        mRecyclerView.setAdapter(mFilesAdapter);

        // The floating button opens ROX_AddItem, and its choice is sent through the same
        // onClickHandle dispatch as the long-press options.
        view.findViewById(R.id.fab).setOnClickListener(v -> ROX_AddItem.add(mContext, new ROX_DialogListener() {
            @Override
            public void onOptionClick(int id, String path) {
                onClickHandle(id, path);
            }
        }));

        mPathView.setOnClickListener(v -> showPathMenu());

        // The root argument is compared case-insensitively with the external storage directory. A
        // match sets the static ROX_FileAction.isInternal to true, which every action method
        // reads; for example, "/storage/emulated/0" matches, while a removable-card root does not.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        storage_path = getArguments().getString(KEY_TITLE);

        if (storage_path.equalsIgnoreCase(path)) {

            ROX_FileAction.isInternal = true;
        } else {

            ROX_FileAction.isInternal = false;
        }

        // Lists the root right away if the permissions are already held; otherwise the first
        // listing happens in onRequestPermissionsResult.
        checkPermission();

        // Restores a move or copy started in another instance of this fragment from the static
        // ROX_FileAction fields, so the paste bar reappears with the same name and source.
        if (ROX_FileAction.isCopyPaste) {

            mMovingText.setText(ROX_FileAction.Name);
            mMovingLayout.setVisibility(View.VISIBLE);
            mMovingPath = ROX_FileAction.Path;
        }

    }

    private void ui(View view) {
        mRecyclerView = view.findViewById(R.id.rv_files);
        progressBar = view.findViewById(R.id.progressBar);
        mPathView = view.findViewById(R.id.path);
        tvEmpty = view.findViewById(R.id.no_data);
        mMovingLayout = view.findViewById(R.id.moving_layout);
        mMovingText = mMovingLayout.findViewById(R.id.moving_file_name);
    }

    /**
     * go_internal and go_external switch the root and flip mInternal. go_up lists the parent and
     * resets mTreeSteps to 0, so a later back press does not climb any further.
     */
    private void showPathMenu() {
        final PopupMenu menu = new PopupMenu(mContext, mPathView);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.path_menu, menu.getMenu());
        menu.getMenu().findItem(R.id.go_internal).setVisible(!mInternal);
        menu.getMenu().findItem(R.id.go_external).setVisible(mInternal);
        menu.show();
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.go_internal:
                    showFiles(mStorage.getInternalFilesDirectory());
                    mInternal = true;
                    break;
                case R.id.go_external:
                    showFiles(mStorage.getExternalStorageDirectory());
                    mInternal = false;
                    break;
                case R.id.go_up:
                    showFiles(getPreviousPath());
                    mTreeSteps = 0;
                    break;
            }
            return true;
        });
    }

    /**
     * Writes the path into mPathView first, which makes it the current path for later
     * getCurrentPath calls. It then lists the folder, drops names starting with "." unless
     * SHOW_HIDDEN is set, sorts folders and files separately with ROX_SortingArray, and puts
     * folders first. For example, [b.txt, .cfg, A, .git] with hidden off becomes [A, b.txt].
     */
    private void showFiles(String path) {
        mPathView.setText(path);
        List<File> files = mStorage.getFiles(path);

        if (files != null) { /* sorting a list */
            // Natural File ordering compares pathnames. Both groups are sorted again below with
            // ROX_SortingArray, which sets the final order.
            Collections.sort(files); /* sorting a list */
        }

        // Read on every listing, so a changed setting takes effect at the next refresh.
        showHidden = sp.getBoolean("SHOW_HIDDEN");

        ArrayList<File> directoriesOnly = new ArrayList<>();
        ArrayList<File> filesOnly = new ArrayList<>();

        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).isDirectory()) {
                    if (files.get(i).getName().startsWith(".")) {
                        if (showHidden)
                            directoriesOnly.add(files.get(i));
                    } else {
                        directoriesOnly.add(files.get(i));
                    }
                } else {
                    if (files.get(i).getName().startsWith(".")) {
                        if (showHidden)
                            filesOnly.add(files.get(i));
                    } else {
                        filesOnly.add(files.get(i));
                    }
                }
            }

            Collections.sort(directoriesOnly, new ROX_SortingArray());
            Collections.sort(filesOnly, new ROX_SortingArray());

            directoriesOnly.addAll(filesOnly);
        }
        // The adapter always gets a list; it is empty when the listing was null or empty.
        mFilesAdapter.setFiles(directoriesOnly);
        mFilesAdapter.notifyDataSetChanged();
        // The empty label depends on the raw listing, not the filtered one. A folder that holds
        // only hidden entries, with hidden off, shows no rows and no label.
        if (files == null || files.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true when the press was used to go up one level and false when the host should
     * handle it. With mTreeSteps 2, two presses climb two levels and the third returns false.
     */
    public boolean onBackPressed() {
        if (mTreeSteps > 0) {
            showFiles(getPreviousPath());
            mTreeSteps--;
            return true;
        }
        return false;
    }


    /**
     * The path label's text is the only record of the current directory.
     */
    private String getCurrentPath() {

        return mPathView.getText().toString();
    }

    /**
     * Cuts the path at its last separator, so "/storage/emulated/0/A" gives "/storage/emulated/0".
     * With no separator, the path stays as it is and a message is shown.
     */
    private String getPreviousPath() {
        String path = getCurrentPath();
        int lastSlash = path.lastIndexOf(File.separator);
        if (lastSlash < 0) {
            ROX_AppHelper.showSnackbar(mContext, "Can't go anymore");
            return getCurrentPath();
        }
        return path.substring(0, lastSlash);
    }

    /**
     * Dispatches on the option view id chosen in ROX_UpdateItem or ROX_AddItem; path is the item's
     * absolute path.
     */
    public void onClickHandle(int id, String path) {
        switch (id) {
            case R.id.linear_new_file:
                ROX_NewFile.file(mContext, new ROX_NewFile.DialogListener() {
                    @Override
                    public void onNewFile(String name, String content, boolean encrypt) {
                        newFile(name, content, encrypt);
                    }
                });
                break;

            case R.id.linear_new_folder:
                ROX_NewFolder.folder(mContext, new ROX_NewFolder.DialogListener() {
                    @Override
                    public void onNewFolder(String name) {
                        newFolder(name);
                    }
                });
                break;

            // Records the move source in both this fragment and the static ROX_FileAction, so the
            // paste bar survives switching to another instance. mCopy false marks it as a move for
            // the accept handler.
            case R.id.linear_move: {

                if (ROX_FileAction.isInternal) {
                    ROX_FileAction.isCopyPaste = true;
                    ROX_FileAction.Name = getString(R.string.moving_file, mStorage.getFile(path).getName());
                    mMovingText.setText(ROX_FileAction.Name);
                    mMovingPath = path;
                    ROX_FileAction.Path = path;
                    ROX_FileAction.mCopy = false;
                    mMovingLayout.setVisibility(View.VISIBLE);
                } else {
                    // Other roots need the saved "URI" grant before a move can be staged;
                    // otherwise the guide dialog is shown.
                    if (sp.getString("URI") != null) {
                        ROX_FileAction.isCopyPaste = true;
                        ROX_FileAction.Name = getString(R.string.moving_file, mStorage.getFile(path).getName());
                        mMovingText.setText(ROX_FileAction.Name);
                        mMovingPath = path;
                        ROX_FileAction.Path = path;
                        ROX_FileAction.mCopy = false;
                        mMovingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ROX_MainActivity) mContext).guideDialogForLEXA(path);
                    }
                }
                break;
            }
            // Same staging as a move, but with the copy_file label and mCopy set to true.
            case R.id.linear_copy: {

                if (ROX_FileAction.isInternal) {

                    ROX_FileAction.Name = getString(R.string.copy_file, mStorage.getFile(path).getName());
                    mMovingText.setText(ROX_FileAction.Name);
                    mMovingPath = path;
                    ROX_FileAction.Path = path;
                    ROX_FileAction.isCopyPaste = true;
                    ROX_FileAction.mCopy = true;
                    mMovingLayout.setVisibility(View.VISIBLE);
                } else {
                    if (sp.getString("URI") != null) {
                        ROX_FileAction.Name = getString(R.string.copy_file, mStorage.getFile(path).getName());
                        mMovingText.setText(ROX_FileAction.Name);
                        mMovingPath = path;
                        ROX_FileAction.Path = path;
                        ROX_FileAction.isCopyPaste = true;
                        ROX_FileAction.mCopy = true;
                        mMovingLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((ROX_MainActivity) mContext).guideDialogForLEXA(path);
                    }
                }


                break;
            }
            // Nothing is deleted until the ROX_ConfirmDelete dialog calls back with the path.
            case R.id.linear_delete:
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String path) {
                        confirmDelete(path);
                    }
                });
                break;

            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    @Override
                    public void onRename(String from, String to) {
                        rename(from, to);
                    }
                });
                break;
            // Only paths that ROX_FileHelper.isPicture accepts are handed to the wallpaper helper.
            case R.id.linear_setas:
                if (ROX_FileHelper.isPicture(path)) {
                    ROX_WallpaperHelper.setWallpaper(mContext, path);
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Invalid file format");
                }
                break;
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;

        }
    }

    /**
     * Creates the folder in the current directory through ROX_FileUtil2.mkdir and relists only
     * when that returns true.
     */
    public void newFolder(String name) {
        String path = getCurrentPath();

        String newDir = path + File.separator + name;

        if (ROX_FileUtil2.mkdir(new File(newDir), mContext)) {

            showFiles(path);
            ROX_AppHelper.showSnackbar(mContext, "New folder created: " + name);
        } else {
            ROX_AppHelper.showSnackbar(mContext, "Failed create folder: " + name);
        }
    }


    /**
     * Encrypted files are written by mStorage.createFile after an encrypt configuration is built
     * from three per-install secrets. Plain files are written by ROX_FileUtil2.mkfile with the
     * context.
     */
    public void newFile(String name, String content, boolean encrypt) {
        String path = getCurrentPath() + File.separator + name;

        if (encrypt) {
            mStorage.setEncryptConfiguration(new ROX_EncryptConfiguration.Builder()
                    .setEncryptContent(ROX_EncryptConfiguration.installSecret(mContext, IV),
                            ROX_EncryptConfiguration.installSecret(mContext, SECRET_KEY),
                            ROX_EncryptConfiguration.installSecret(mContext, SALT).getBytes())
                    .build());
        }

        // The encrypt flag chooses the writer, and either writer's boolean decides which message
        // is shown.
        if (encrypt ? mStorage.createFile(path, content) : ROX_FileUtil2.mkfile(new File(path), content, mContext)) {
            showFiles(getCurrentPath());
            ROX_AppHelper.showSnackbar(mContext, "New file created: " + name);
        } else {
            ROX_AppHelper.showSnackbar(mContext, "Failed file created: " + name);
        }
    }

    /**
     * Internal roots delete through ROX_Storage, choosing the directory or file method by type.
     * Other roots use ROX_FileUtil2.deleteFile for both kinds and need the saved "URI" grant.
     */
    public void confirmDelete(String path) {
        if (ROX_FileAction.isInternal) {
            if (mStorage.getFile(path).isDirectory()) {
                mStorage.deleteDirectory(path);
                ROX_AppHelper.showSnackbar(mContext, "Folder was deleted");
            } else {
                ROX_Storage.deleteFile(path);
                ROX_AppHelper.showSnackbar(mContext, "File was deleted");
            }
            showFiles(getCurrentPath());
        } else {
            if (sp.getString("URI") != null) {
                if (mStorage.getFile(path).isDirectory()) {
                    ROX_FileUtil2.deleteFile(new File(path), mContext);

                    ROX_AppHelper.showSnackbar(mContext, "Folder was deleted");
                } else {
                    ROX_FileUtil2.deleteFile(new File(path), mContext);
                    ROX_AppHelper.showSnackbar(mContext, "File was deleted");
                }
                showFiles(getCurrentPath());
            } else {
                ((ROX_MainActivity) mContext).guideDialogForLEXA(path);
            }
        }

    }

    /**
     * Internal roots rename through mStorage. Other roots use ROX_FileUtil2.renameFolder, which
     * can throw ROX_ShellNotRunningException; its message is shown as a toast, and result stays
     * false, so "Failed" also appears.
     */
    public void rename(String from, String to) {
        if (ROX_FileAction.isInternal) {
            if (mStorage.rename(from, to)) {
                showFiles(getCurrentPath());
                ROX_AppHelper.showSnackbar(mContext, "Renamed");
            } else {
                ROX_AppHelper.showSnackbar(mContext, "Failed");
            }

        } else {
            if (sp.getString("URI") != null) {
                boolean result = false;
                try {
                    result = ROX_FileUtil2.renameFolder(new File(from), new File(to), mContext);
                } catch (ROX_ShellNotRunningException e) {
                    Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (result) {
                    showFiles(getCurrentPath());
                    ROX_AppHelper.showSnackbar(mContext, "Renamed");
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                }
            } else {
                ((ROX_MainActivity) mContext).guideDialogForLEXA(from);
            }
        }
    }

    /**
     * Lists storage_path only when both storage permissions are held, falling back to the external
     * storage directory if no root was given.
     */
    private void checkPermission() {

        /* CHECK PERMISSIONS */

        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            if (storage_path == null) {
                storage_path = mStorage.getExternalStorageDirectory();
            }
            showFiles(storage_path);
        } else {
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Checks the permissions again instead of reading grantResults, so listing starts only when
     * both permissions are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            showFiles(storage_path);
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }


    /**
     * Lists the current directory again to pick up changes made elsewhere.
     */
    public void resume() {
        showFiles(getCurrentPath());
    }

    /**
     * Handles only request code 3 with RESULT_OK. The returned tree URI is stored under "URI",
     * which unlocks actions on other roots. takePersistableUriPermission keeps the read and write
     * grant across restarts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Uri treeData = data.getData();
            if (treeData != null) {
                sp.save("URI", treeData.toString());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mContext.getContentResolver().takePersistableUriPermission(treeData,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            ROX_AppHelper.showSnackbar(mContext, "Permission Granted Successfully..");
        }
    }

    /**
     * Recursive java.io copy used by CopyTask on the internal root. A missing target directory is
     * created, then each child is copied into it; a file is streamed to dest. It throws
     * IOException when a directory cannot be listed.
     */
    public static void copyFolder(File src, File dest)
            throws IOException {

        if (src.isDirectory()) {

            //if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdir();
                System.out.println("Directory copied from "
                        + src + "  to " + dest);
            }

            //list all the directory contents
            String files[] = src.list();
            // File.list returns null when the directory cannot be read, so that case becomes an
            // IOException and CopyTask records it as a failure.
            if (files == null)
                throw new IOException("Cannot read " + src);

            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder(srcFile, destFile);
            }

        } else {
            //if file, then copy it
            //Use bytes stream to support all file types
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {

                // Copies in 1024-byte chunks. read returns -1 at the end, which stops the loop; a
                // 2500-byte file takes reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            System.out.println("File copied from " + src + " to " + dest);
        }
    }

    /**
     * Walks the tree in the same way as copyFolder but copies each file with
     * ROX_FileUtil2.copyFile and the static mContext. A false result becomes an IOException, so
     * CopyTask reports it as a failure.
     */
    public static void copyFolder2(File src, File dest)
            throws IOException {

        if (src.isDirectory()) {

            //if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdir();
                System.out.println("Directory copied from "
                        + src + "  to " + dest);
            }

            //list all the directory contents
            String files[] = src.list();
            if (files == null)
                throw new IOException("Cannot read " + src);

            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder2(srcFile, destFile);
            }

        } else {
            //if file, then copy it
            if (!ROX_FileUtil2.copyFile(src, dest, mContext))
                throw new IOException("Cannot copy " + src);
            System.out.println("File copied from " + src + " to " + dest);
        }
    }

    /**
     * Deletes children before their parent, since File.delete only removes a directory once it is
     * empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }


    /**
     * Same depth-first walk as deleteRecursive, deleting each entry through
     * ROX_FileUtil2.deleteFile with the context.
     */
    void deleteRecursive2(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive2(child);

        ROX_FileUtil2.deleteFile(fileOrDirectory, mContext);
    }


    /**
     * Copies the directory tree from mMovingPath to toPath off the UI thread, then on the UI
     * thread deletes the source for a move, shows the result, relists the folder and clears
     * mMovingPath. It reads those outer fields while it runs, so they must stay unchanged until it
     * finishes.
     */
    public class CopyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Mode is copied in at construction, so later changes to the static ROX_FileAction fields
         * do not affect a run in progress.
         */
        boolean isInternal;

        boolean mCopy;
        String msg;
        boolean success;

        public CopyTask(boolean isInternal, boolean mCopy) {
            this.isInternal = isInternal;
            this.mCopy = mCopy;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work starts, and onPostExecute hides the
            // bar again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The internal root uses the java.io copier; other roots go through ROX_FileUtil2. In
            // both branches success ends true only when the copy returns without throwing.
            if (isInternal) {
                try {
                    success = false;
                    copyFolder(new File(mMovingPath), new File(toPath));
                    success = true;

                } catch (IOException e) {

                    msg = e.getMessage();
                    e.printStackTrace();
                }
            } else {

                try {
                    success = true;
                    copyFolder2(new File(mMovingPath), new File(toPath));
                } catch (Exception e) {
                    // Any exception, not just IOException, is caught here, and its message is kept
                    // for the failure snackbar.
                    msg = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);


            // Picks one of four outcomes from isInternal and mCopy. A move deletes the source only
            // after a successful copy, and a failure shows "Failed" followed by the exception
            // message.
            if (isInternal && !mCopy) {
                if (success) {
                    ROX_AppHelper.showSnackbar(mContext, "Moved");
                    deleteRecursive(new File(mMovingPath));
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                    ROX_AppHelper.showSnackbar(mContext, msg);
                }
            } else if (isInternal && mCopy) {
                if (success) {
                    ROX_AppHelper.showSnackbar(mContext, "Copied");
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                    ROX_AppHelper.showSnackbar(mContext, msg);
                }
            } else if (!isInternal && !mCopy) {
                if (success) {
                    deleteRecursive2(new File(mMovingPath));
                    ROX_AppHelper.showSnackbar(mContext, "Moved");
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                    ROX_AppHelper.showSnackbar(mContext, msg);
                }
            } else {
                if (success) {
                    ROX_AppHelper.showSnackbar(mContext, "Copied");
                } else {
                    ROX_AppHelper.showSnackbar(mContext, "Failed");
                    ROX_AppHelper.showSnackbar(mContext, msg);
                }
            }

            // Relists the folder and clears the pending source on every outcome, so the next paste
            // needs a new move or copy choice.
            showFiles(getCurrentPath());
            mMovingPath = null;
        }
    }


    /**
     * Filled by showFiles from the "SHOW_HIDDEN" setting before each listing is filtered.
     */
    boolean showHidden;
}
