/*
 * Finds every picture under the external storage directory and shows them in a grid or list. A
 * long-press menu offers delete, rename, info, share and set-as-wallpaper. loadData rebuilds the
 * adapter for the layout mode kept in the static holder, then starts LoadFileTask, which scans
 * storage off the main thread into filePaths and hands the result to the adapter when done. A
 * banner ad is loaded into adContainerView and shown only when more than five pictures were found.
 * Permission must be held before loadData runs, so checkPermission or the permission result starts
 * the first load.
 */
package rox.smart.filemanager.fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.Splash;
import rox.smart.filemanager.adapter.ROX_GridAdapter;
import rox.smart.filemanager.dialogs.ROX_ConfirmDelete;
import rox.smart.filemanager.dialogs.ROX_FileInfo;
import rox.smart.filemanager.dialogs.ROX_Rename;
import rox.smart.filemanager.dialogs.ROX_UpdateItem;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_AppHelper;
import rox.smart.filemanager.utils.ROX_Permission;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_WallpaperHelper;

public class ROX_FragmentImages extends Fragment {

    public final static String KEY_TITLE = "key_title";
    public Context mContext;

    ROX_SP sp;
    private boolean showHidden;
    public ROX_GridAdapter adapter;
    private FrameLayout adContainerView;
    AdView adView;
    public ROX_Storage storage;
    /**
     * Paths from the last scan; doInBackground replaces the list and onPostExecute reads it, so it
     * is complete only after the task finishes.
     */
    public ArrayList<String> filePaths = new ArrayList<>();
    private static final int PERMISSION_REQUEST_CODE = 1000;
    String[] app_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static ROX_FragmentImages newInstance(String title) {
        ROX_FragmentImages fragment = new ROX_FragmentImages();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        sp = new ROX_SP(getActivity());
        adContainerView = view.findViewById(R.id.ad_view_container);
        // adContainerView must be found first, because loadBanner adds the AdView to it.
        loadBanner();
        // holder must exist before checkPermission, because loadData uses its layout mode and
        // recycler view.
        holder = new ROX_ViewHolder(mContext);
        holder.setViews(view);
        storage = new ROX_Storage(mContext);
        checkPermission();
    }


    /**
     * Every call makes a new adapter and a new scan, so rename, view-type switch and resume all
     * reread the whole storage rather than patching the list.
     */
    private void loadData() {

        int layout;
        // The holder decides the layout mode, and rox_card_grid or rox_card_list is handed to the
        // adapter as the item layout.
        if (holder.isGrid()) {
            holder.setGrid();
            layout = R.layout.rox_card_grid;
        } else {
            holder.setList();
            layout = R.layout.rox_card_list;
        }

        adapter = new ROX_GridAdapter(mContext, holder.grid, layout, new ROX_GridAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file, int position) {
                ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
            }

            @Override
            public void onLongClick(File file, int position) {
                // The position captured here lets delete remove the same row without a rescan.
                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), false,
                        (id, path) -> onClickHandle(id, path, position));
            }
        });
        holder.recyclerView.setAdapter(adapter);
        new LoadFileTask().execute();
    }

    /**
     * Walks dir and all its subfolders through getNestedFiles and keeps the paths that
     * ROX_FileHelper.isPicture accepts, dropping dot-prefixed names unless SHOW_HIDDEN is true. It
     * runs on the task's background thread, so it must not touch views.
     */
    public ArrayList<String> getListOfFiles(File dir) {
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> Files = new ArrayList<String>();
        List<File> filesList = storage.getNestedFiles(dir.getPath());
        for (int i = 0; i < filesList.size(); i++) {
            if (ROX_FileHelper.isPicture(filesList.get(i).getPath())) {
                if (filesList.get(i).getName().startsWith(".")) {
                    if (showHidden) paths.add(filesList.get(i).getPath());
                } else {
                    paths.add(filesList.get(i).getPath());
                }

                // Logs every picture found, including hidden ones that were not added.
                Log.d("J__PICTURE", filesList.get(i).getPath());
            }


        }

        return paths;
    }


    public void onClickHandle(int id, String path, int position) {
        switch (id) {
            case R.id.linear_delete:
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String filePath) {
                        // Deletes the file, then the row at position; that position is the one
                        // seen at long-press time, so it must still match the adapter.
                        ROX_FileHelper.delete(filePath);
                        adapter.remove(position);
                        ROX_AppHelper.showSnackbar(mContext, "Deleted Succesfully.");
                    }
                });
                break;
            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    @Override
                    public void onRename(String oldPath, String newPath) {
                        // Reloads everything, because the new name changes the path and can change
                        // the item's place in the list.
                        storage.rename(oldPath, newPath);
                        loadData();
                        ROX_AppHelper.showSnackbar(mContext, "Renamed Succesfully.");
                    }
                });
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
            case R.id.linear_setas:
                if (ROX_FileHelper.isPicture(path))
                    ROX_WallpaperHelper.setWallpaper(mContext, path);
                else
                    ROX_AppHelper.showSnackbar(mContext, "Invalid file format");
                break;
        }
    }

    private void checkPermission() {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            loadData();
        } else {
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Tests the permissions again rather than reading grantResults.
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            loadData();
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }

    /**
     * Flips the layout flag and rebuilds, since the item layout is fixed when the adapter is
     * created.
     */
    public void setViewType() {
        holder.grid = !holder.grid;
        loadData();
    }

    /**
     * adapter is assigned in loadData, so this relies on loadData having run first.
     */
    public void setSorting(int sort) {
        adapter.update(sort);
    }

    /**
     * There is no folder navigation here, so back is never consumed.
     */
    public boolean onBackPressed() {
        return false;
    }


    public void resume() {
        loadData();
    }

    /**
     * Static, so one holder is shared by all instances of this fragment; each onViewCreated
     * replaces it with one bound to the new view.
     */
    public static ROX_ViewHolder holder;

    public class LoadFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans from the external storage root, so the whole shared storage is searched on
            // every load.
            filePaths = getListOfFiles(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            holder.progressBar.setVisibility(View.GONE);

            adapter.setFiles(filePaths);

            adapter.notifyDataSetChanged();
            if (filePaths.isEmpty()) {
                holder.no_data.setVisibility(View.VISIBLE);
            } else {
                holder.no_data.setVisibility(View.GONE);
            }

            // The banner appears only for more than five pictures, e.g. six results show it and
            // five hide it.
            if (filePaths.size() > 5) {
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                adContainerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Creates a banner with Splash.banner_main as its unit id, adds it to the container, sizes it,
     * and requests an ad built by ConsentSDK.getAdRequest.
     */
    private void loadBanner() {


        adView = new AdView(
                getActivity());
        adView.setAdUnitId(Splash.banner_main);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(getActivity());

        adView.loadAd(adRequest);


    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner,
     * e.g. 1080 px at density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float density = outMetrics.density;
        float adWidthPixel = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixel / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


}
