/*
 * Fragment that lists every APK found under the external storage root, in either a grid or a list,
 * and shows a banner ad. When its view is created it sets up the ad, the view holder and the
 * storage helper. It then loads data only once both storage permissions are granted, asking for
 * them otherwise. Each load builds a fresh adapter for the current layout mode and runs a
 * background scan. The scan filters APK paths, honouring the show-hidden preference, and hands
 * them to the adapter on the main thread. A long press opens the action sheet without move and
 * copy, and the chosen action returns to onClickHandle.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ROX_FragmentApk extends Fragment {

    private static final int PERMISSION_REQUEST_CODE = 1000;

    /*PERMISSIONS TO USE app*/
    String[] app_permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private FrameLayout adContainerView;
    AdView adView;

    public Context mContext;
    /**
     * Static, so each newly created view replaces the holder that every instance of this class
     * reads. loadData and LoadFileTask both depend on it.
     */
    public static ROX_ViewHolder holder;
    public ROX_Storage storage;
    public ROX_GridAdapter adapter;
    /**
     * Each background scan replaces this list wholesale rather than appending to it. onPostExecute
     * then passes it to the adapter.
     */
    public ArrayList<String> filePaths = new ArrayList<>();
    ROX_SP sp;
    private boolean showHidden;

    public static final String KEY_TITLE = "key_title";

    /**
     * The title is stored in the arguments bundle under KEY_TITLE, so the framework keeps it when
     * it recreates the fragment.
     */
    public static ROX_FragmentApk newInstance(String title) {

        ROX_FragmentApk fragment = new ROX_FragmentApk();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_files, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. adContainerView must be found before loadBanner adds the ad to it.
        // sp, holder and storage must exist before checkPermission, which may call loadData at
        // once, and loadData uses all three.
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        adContainerView = view.findViewById(R.id.ad_view_container);
        loadBanner();
        sp = new ROX_SP(mContext);
        holder = new ROX_ViewHolder(mContext);
        holder.setViews(view);
        storage = new ROX_Storage(mContext);
        checkPermission();

    }

    /**
     * Builds a new adapter on every call for the current grid or list mode, then starts a full
     * rescan. Each caller (permission, rename, view toggle, resume) therefore pays for a complete
     * scan.
     */
    private void loadData() {
        int layout_res;
        if (holder.isGrid()) {
            holder.setGrid();
            layout_res = R.layout.rox_card_grid;
        } else {
            holder.setList();
            layout_res = R.layout.rox_card_list;
        }

        adapter = new ROX_GridAdapter(mContext, holder.grid, layout_res, new ROX_GridAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file, int position) {
                ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
            }

            @Override
            public void onLongClick(File file, int position) {
                // Passing false hides the move and copy rows, which onClickHandle has no case for.
                // The position captured here is what delete later removes.
                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), false, (id, path) -> {
                    onClickHandle(id, path, position);
                });
            }
        });

        holder.recyclerView.setAdapter(adapter);
        new LoadFileTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views. doInBackground only
     * computes the list, so the views change before and after the scan, not during it.
     */
    public class LoadFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans everything getNestedFiles returns under the external storage root, off the
            // main thread.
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

            // The ad container shows only with more than five results. Six APKs show it, five or
            // fewer hide it.
            if(filePaths.size() > 5) {
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                adContainerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Re-reads SHOW_HIDDEN on every call. Keeps APK paths in scan order. A name starting with a
     * dot, such as .backup.apk, is kept only when the preference is true. The log line runs for
     * every APK match, including hidden ones that were skipped.
     */
    public ArrayList<String> getListOfFiles(File dir) {
        showHidden = sp.getBoolean("SHOW_HIDDEN");

        ArrayList<String> returnList = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<String>();
        List<File> filesList = storage.getNestedFiles(dir.getPath());
        for (int i = 0; i < filesList.size(); i++) {
            if (ROX_FileHelper.isApk(filesList.get(i).getPath())) {
                if (filesList.get(i).getName().startsWith(".")) {
                    if (showHidden)
                        paths.add(filesList.get(i).getPath());
                } else
                    paths.add(filesList.get(i).getPath());

                Log.d("J__APK", filesList.get(i).getPath());
            }
        }

        returnList.addAll(paths);

        return returnList;
    }

    /**
     * The id arrives from the action sheet's listener. Ids without a case, such as move and copy,
     * do nothing.
     */
    public void onClickHandle(int id, String path, int position) {
        switch (id) {
            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    @Override
                    public void onRename(String oldPath, String newPath) {
                        // Rename triggers a full reload, because the list holds the old path
                        // string.
                        storage.rename(oldPath, newPath);
                        loadData();
                        ROX_AppHelper.showSnackbar(mContext, "Renamed Succesfully.");
                    }
                });
                break;
            case R.id.linear_delete:
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String filePath) {
                        ROX_FileHelper.delete(filePath);
                        // Delete removes the entry by the position captured at long press, without
                        // rescanning. It relies on the list not having changed since then.
                        adapter.remove(position);
                        ROX_AppHelper.showSnackbar(mContext, "Deleted Succesfully.");
                    }
                });
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;
            case R.id.linear_setas:
                // Set-as does not act on the file. It only reports an invalid format.
                ROX_AppHelper.showSnackbar(mContext, "Invalid file format.");
                break;
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
        }
    }

    /**
     * Loads only when both the read and write permissions are already held. Otherwise it requests
     * them, and the result arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions))
            loadData();
        else
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the current grant state again instead of reading requestCode or grantResults, so
        // a partial grant still ends in the failure snackbar.
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions))
            loadData();
        else
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
    }

    public void setViewType() {
        // Flips the shared holder's flag, then rebuilds the adapter and rescans in the new mode.
        holder.grid = !holder.grid;
        loadData();
    }

    public void setSorting(int sort_position) {
        // adapter is only set by loadData, so sorting needs a load to have started first.
        adapter.update(sort_position);
    }

    public void resume() {
        loadData();
    }

    private void loadBanner() {

        // The ad view is added to the container before its size and request are set. Whether the
        // container is visible is decided later by the result count.
        adView = new AdView(getActivity());
        adView.setAdUnitId(Splash.banner_main);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(getActivity());
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Ad width in dp is the screen width in pixels divided by density, truncated. For example,
        // 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    public boolean onBackPressed() {
        // Returns false on every call, so this fragment never consumes the back press itself.
        return false;
    }

}
