/*
 * Shows the contents of the shared storage Download folder as a one-column list. The user can open
 * subfolders, open files, and act on items through a long-press menu. The current folder exists
 * only as the text of the hidden mPathView, so getCurrentPath, getPreviousPath and every create,
 * move, copy, delete and rename step read it from there; showFiles must have run before any of
 * them. mTreeSteps counts how many folders deep the user has gone, so onBackPressed knows when to
 * stop. Move and copy take two steps: onClickHandle stores the source in mMovingPath, and the
 * accept button later finishes the action in whatever folder is current.
 */
package rox.smart.filemanager.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.adapter.ROX_FilesAdapter;
import rox.smart.filemanager.dialogs.ROX_ConfirmDelete;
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

public class ROX_FragmentDownload extends Fragment {

    private static final String KEY_TITLE = "key_title";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it and
     * simply tests the permissions again.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    Context mContext;
    private TextView mPathView;
    private RecyclerView mRecyclerView;
    private ROX_FilesAdapter mFilesAdapter;
    private ROX_Storage mStorage;
    private TextView tvEmpty;
    private boolean showHidden;
    private View mMovingLayout;
    private TextView mMovingText;
    /**
     * Absolute path of the file waiting to be moved or copied, or null when nothing is pending; it
     * is cleared after accept or decline, so a second tap does nothing.
     */
    private String mMovingPath;
    /**
     * Chooses what the accept button does with mMovingPath: true copies, false moves.
     */
    private boolean mCopy;
    ROX_SP sp;
    /**
     * Number of folders opened below the Download folder; a folder tap adds one, back takes one
     * away, and resume sets it to zero.
     */
    private int mTreeSteps = 0;
    private boolean mInternal = false;

    // Names of this install's random secrets, see ROX_EncryptConfiguration.installSecret.
    private static final String SECRET_KEY = "ENCRYPT_KEY";
    private static final String IV = "ENCRYPT_IV";
    private static final String SALT = "ENCRYPT_SALT";


    /**
     * Puts the title in the arguments bundle rather than a field, so it survives when the
     * framework recreates the fragment.
     */
    public static ROX_FragmentDownload newInstance(String title) {
        ROX_FragmentDownload fragment = new ROX_FragmentDownload();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    String[] app_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        mContext = getActivity();
        mStorage = new ROX_Storage(getActivity());
        sp = new ROX_SP(mContext);

        // ui must run before the listeners below, which dereference mMovingLayout and
        // mRecyclerView.
        ui(view);

        mMovingLayout.findViewById(R.id.accept_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMovingLayout.setVisibility(View.GONE);
                if (mMovingPath != null) {
                    if (!mCopy) {
                        // The target keeps the source's name inside the current folder, e.g.
                        // moving /sdcard/Download/a.txt while viewing /sdcard/Download/Docs gives
                        // /sdcard/Download/Docs/a.txt.
                        String newPath = getCurrentPath() + File.separator + mStorage.getFile(mMovingPath).getName();
                        // Moving into the folder that already holds the file would give the same
                        // path, so that case only shows a message.
                        if (!mMovingPath.equals(newPath)) {
                            mStorage.move(mMovingPath, newPath);
                            ROX_AppHelper.showSnackbar(mContext, "Moved");
                            showFiles(getCurrentPath());
                        } else {
                            ROX_AppHelper.showSnackbar(mContext, "The file is already here");
                        }
                    } else {
                        // Copies get a "copy " prefix, so a.txt becomes "copy a.txt"; because of
                        // the prefix, copying within the source folder still gives a distinct
                        // name.
                        String newPath = getCurrentPath() + File.separator + "copy " + mStorage.getFile(mMovingPath).getName();
                        mStorage.copy(mMovingPath, newPath);
                        ROX_AppHelper.showSnackbar(mContext, "Copied");
                        showFiles(getCurrentPath());
                    }
                    // Cleared after either branch so the pending action runs only once.
                    mMovingPath = null;
                }
            }
        });

        mMovingLayout.findViewById(R.id.decline_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMovingLayout.setVisibility(View.GONE);
                mMovingPath = null;
            }
        });
        mRecyclerView.addItemDecoration(new ROX_RVGridSpacing(1, 5, true));
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(layoutManager);

        mFilesAdapter = new ROX_FilesAdapter(mContext, new ROX_FilesAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file) {
                // A folder tap goes one level deeper and bumps mTreeSteps so back can return; a
                // file tap hands the path to ROX_FileHelper.openFile.
                if (file.isDirectory()) {
                    mTreeSteps++;
                    showFiles(file.getAbsolutePath());
                } else {
                    ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
                }
            }

            @Override
            public void onLongClick(File file) {
                // Whatever option the user picks comes back as a view id and is routed through
                // onClickHandle with the pressed item's path.
                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), true, new ROX_UpdateItem.DialogListener() {
                    @Override
                    public void onOptionClick(final int id, final  String path) {
                        onClickHandle(id, path);


                    }
                });
            }
        });

        mRecyclerView.setAdapter(mFilesAdapter);

        view.findViewById(R.id.fab).setVisibility(View.GONE);
        // Listing waits on permission; after a fresh grant it happens in
        // onRequestPermissionsResult instead.
        checkPermission();
    }

    /**
     * Binds views by id; mPathView is hidden and serves only as storage for the current folder
     * path.
     */
    private void ui(View view) {
        mRecyclerView = view.findViewById(R.id.rv_files);
        mPathView = view.findViewById(R.id.path);
        tvEmpty = view.findViewById(R.id.no_data);
        mMovingLayout = view.findViewById(R.id.moving_layout);
        mMovingText = mMovingLayout.findViewById(R.id.moving_file_name);
        mPathView.setVisibility(View.GONE);


    }

    /**
     * Lists path and fills the adapter with folders first, then files, each group ordered by
     * ROX_SortingArray. Names starting with a dot are left out unless the SHOW_HIDDEN preference
     * is true; it is read on every call, so a changed setting applies at the next refresh. A null
     * or empty result from getFiles gives an empty list and shows tvEmpty. Because mPathView is
     * set first, path becomes current even when it cannot be listed.
     */
    private void showFiles(String path) {
        mPathView.setText(path);
        List<File> filesList = mStorage.getFiles(path);
        if (filesList != null) {
            Collections.sort(filesList);
        }
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<File> directoriesOnly = new ArrayList<>();
        ArrayList<File> filesOnly = new ArrayList<>();


        if (filesList != null && !filesList.isEmpty()) {

            for (int i = 0; i < filesList.size(); i++) {
                if (filesList.get(i).isDirectory()) {
                    // A dot-prefixed folder such as .thumbnails is kept only when showHidden is
                    // set.
                    if (filesList.get(i).getName().startsWith(".")) {
                        if (showHidden) directoriesOnly.add(filesList.get(i));
                    } else {
                        directoriesOnly.add(filesList.get(i));
                    }
                } else if (filesList.get(i).getName().startsWith(".")) {
                    if (showHidden) filesOnly.add(filesList.get(i));
                } else {
                    filesOnly.add(filesList.get(i));
                }
            }


            Collections.sort(directoriesOnly, new ROX_SortingArray());
            Collections.sort(filesOnly, new ROX_SortingArray());


            // Appending the files after the sorted folders keeps every folder above every file.
            directoriesOnly.addAll(filesOnly);

        }

        mFilesAdapter.setFiles(directoriesOnly);
        mFilesAdapter.notifyDataSetChanged();
        // The empty message appears both for an empty folder and when everything in it is hidden.
        if (directoriesOnly.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true when it moved up one folder, and false at the Download folder (mTreeSteps 0) so
     * the press is not consumed here.
     */
    public boolean onBackPressed() {
        if (mTreeSteps > 0) {
            String previousPath = getPreviousPath();
            mTreeSteps--;
            showFiles(previousPath);
            return true;
        } else {
            return false;
        }
    }

    private String getCurrentPath() {
        return mPathView.getText().toString();
    }

    /**
     * Cuts the current path at its last separator, e.g. /storage/emulated/0/Download/Docs becomes
     * /storage/emulated/0/Download. With no separator it shows a message and returns the path
     * unchanged, and onBackPressed still decrements mTreeSteps.
     */
    private String getPreviousPath() {
        String path = getCurrentPath();
        int lastSlash = path.lastIndexOf(File.separator);
        if (lastSlash < 0) {
            ROX_AppHelper.showSnackbar(mContext, "Can't go anymore");
            return getCurrentPath();
        } else {
            return path.substring(0, lastSlash);
        }
    }

    /**
     * Carries out the option chosen in the long-press dialog for path. New folder and new file are
     * created in the current folder, not at path. Move and copy only set mMovingPath and show the
     * bar; the work happens when accept is tapped.
     */
    public void onClickHandle(int id, String path) {


        switch (id) {
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
            case R.id.linear_setas:
                // Only picture files can become wallpaper; anything else gets a message.
                if (ROX_FileHelper.isPicture(path))
                    ROX_WallpaperHelper.setWallpaper(mContext, path);
                else ROX_AppHelper.showSnackbar(mContext, "Invalid file format");
                break;
            case R.id.linear_new_folder:
                ROX_NewFolder.folder(mContext, new ROX_NewFolder.DialogListener() {
                    @Override
                    public void onNewFolder(String folderName) {
                        newFolder(folderName);
                    }
                });
                break;
            case R.id.linear_new_file:
                ROX_NewFile.file(mContext, new ROX_NewFile.DialogListener() {
                    @Override
                    public void onNewFile(String name, String content, boolean encrypt) {
                        newFile(name, content, encrypt);
                    }
                });
                break;
            case R.id.linear_delete:
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String path) {
                        confirmDelete(path);
                    }
                });
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;
            case R.id.linear_move:
                // The bar names the file being moved; the copy case below uses a different string
                // resource for the same slot.
                mMovingText.setText(getString(R.string.moving_file, mStorage.getFile(path).getName()));
                mMovingPath = path;
                mCopy = false;
                mMovingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_copy:
                mMovingText.setText(getString(R.string.copy_file, mStorage.getFile(path).getName()));
                mMovingPath = path;
                mCopy = true;
                mMovingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    @Override
                    public void onRename(String from, String to) {
                        rename(from, to);
                    }
                });
                break;
        }
    }

    /**
     * Creates folderName inside the current folder and refreshes the list only when
     * createDirectory reports success.
     */
    public void newFolder(String folderName) {
        String path = getCurrentPath() + File.separator + folderName;
        if (mStorage.createDirectory(path)) {
            showFiles(getCurrentPath());
            ROX_AppHelper.showSnackbar(mContext, "New folder created: " + folderName);
        } else {
            ROX_AppHelper.showSnackbar(mContext, "Failed create folder: " + folderName);
        }
    }

    /**
     * Sets the storage's encryption settings before createFile so they apply to this file. For an
     * encrypted file the IV, key and salt come from ROX_EncryptConfiguration.installSecret under
     * the names above, with the salt passed as bytes. Setting null otherwise keeps an earlier
     * encrypted setting on mStorage from carrying over to a plain file.
     */
    public void newFile(String name, String content, boolean encrypt) {
        String currentPath = getCurrentPath();
        String filePath = currentPath + File.separator + name;
        if (encrypt) {
            mStorage.setEncryptConfiguration(new ROX_EncryptConfiguration.Builder()
                    .setEncryptContent(ROX_EncryptConfiguration.installSecret(mContext, IV),
                            ROX_EncryptConfiguration.installSecret(mContext, SECRET_KEY),
                            ROX_EncryptConfiguration.installSecret(mContext, SALT).getBytes())
                    .build());
        } else {
            mStorage.setEncryptConfiguration(null);
        }
        // The refresh and the success message follow whatever createFile did.
        mStorage.createFile(filePath, content);
        showFiles(currentPath);
        ROX_AppHelper.showSnackbar(mContext, "New file created: " + name);
    }

    /**
     * Folders go through deleteDirectory on the instance and plain files through the static
     * ROX_Storage.deleteFile; the list is refreshed either way.
     */
    public void confirmDelete(String path) {

        if (mStorage.getFile(path).isDirectory()) {
            mStorage.deleteDirectory(path);
            ROX_AppHelper.showSnackbar(mContext, "Folder was deleted");
        } else {
            ROX_Storage.deleteFile(path);
            ROX_AppHelper.showSnackbar(mContext, "File was deleted");
        }
        showFiles(getCurrentPath());
    }

    /**
     * from and to come from the rename dialog; the current folder is reloaded to show the new
     * name.
     */
    public void rename(String from, String to) {
        mStorage.rename(from, to);
        showFiles(getCurrentPath());
        ROX_AppHelper.showSnackbar(mContext, "Renamed");
    }



    /**
     * Opens the Download folder under the external storage directory when permission is held.
     * Otherwise it asks for permission and leaves the list empty until the result arrives.
     */
    private void checkPermission() {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            showFiles(mStorage.getExternalStorageDirectory() + File.separator + "Download");

        } else {
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Tests the permissions again instead of reading grantResults, so the outcome does not
        // depend on requestCode or result order.
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            showFiles(mStorage.getExternalStorageDirectory() + File.separator + "Download");
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }

    /**
     * Returns to the Download folder and resets the depth counter, so back no longer walks up from
     * wherever the user was.
     */
    public void resume() {
        mTreeSteps = 0;
        showFiles(mStorage.getExternalStorageDirectory() + File.separator + "Download");
    }


}
