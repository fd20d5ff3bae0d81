/*
 * Shows every document file under the external storage root as a grid or list, with a long-press
 * menu for delete, rename, share and info, plus an adaptive banner ad. onViewCreated prepares the
 * banner, the shared view holder and storage access. checkPermission then loads at once or defers
 * to onRequestPermissionsResult. loadData creates a fresh adapter for the chosen layout and runs
 * LoadFileTask, whose background scan through getListOfFiles fills the adapter when done. Rename,
 * view-type toggles and resume all go through a full loadData, whereas delete only drops one row
 * from the current adapter.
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

public class ROX_FragmentDocuments extends Fragment {
    public static final String KEY_TITLE = "key_title";

    ROX_SP sp;

    public ROX_GridAdapter adapter;
    public Context mContext;
    public ROX_Storage storage;
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Being static, this holder is shared by all instances of this class, and each onViewCreated
     * swaps in one bound to its own view.
     */
    public static ROX_ViewHolder holder;

    /**
     * Loading proceeds only when every permission in this array is granted, as tested in
     * checkPermission and onRequestPermissionsResult.
     */
    String[] app_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSION_REQUEST_CODE = 1000;
    private boolean showHidden;

    private FrameLayout adContainerView;
    AdView adView;

    /**
     * The title is stored in the arguments bundle under KEY_TITLE, which the framework keeps
     * across fragment recreation.
     */
    public static ROX_FragmentDocuments newInstance(String title) {
        ROX_FragmentDocuments fragment = new ROX_FragmentDocuments();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE,title);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_files,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad container must be looked up before loadBanner uses it, and sp, holder and storage
        // must be set before checkPermission, which may call loadData and getListOfFiles right
        // away.
        mContext = getActivity();
        adContainerView = view.findViewById(R.id.ad_view_container);
        loadBanner();

        sp = new ROX_SP(mContext);

        holder = new ROX_ViewHolder(mContext);
        holder.setViews(view);

        storage = new ROX_Storage(mContext);

        checkPermission();
    }


    private void loadData(){
        int layout = 0;
        // One flag on the holder selects the card layout, the holder's mode and the adapter's grid
        // argument, keeping all three consistent.
        if (holder.isGrid()){
            holder.setGrid();
            layout = R.layout.rox_card_grid;
        }else {
            holder.setList();
            layout = R.layout.rox_card_list;
        }
        // Each call discards the previous adapter; onLongClick captures the item's position and
        // passes it through the menu callback to onClickHandle.
        adapter = new ROX_GridAdapter(mContext, holder.grid, layout, new ROX_GridAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file, int position) {
                ROX_FileHelper.openFile(mContext,file.getAbsolutePath());
            }

            @Override
            public void onLongClick(File file, int position) {
                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), false, (id, path) -> {
                    onClickHandle(id, path,position);
                });
            }
        });

        holder.recyclerView.setAdapter(adapter);

        // The new adapter starts empty and is filled only when the task finishes.
        new LoadFileTask().execute();
    }


    /**
     * AsyncTask calls onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread, keeping the storage walk off the UI while the progress bar is visible.
     */
    public class LoadFileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scanning begins at the external storage root, and the result replaces filePaths
            // entirely.
            filePaths = getListOfFiles(Environment.getExternalStorageDirectory());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            holder.progressBar.setVisibility(View.GONE);
            adapter.setFiles(filePaths);

            adapter.notifyDataSetChanged();
            // When nothing matches, the no-data view is made visible.
            if (filePaths.isEmpty()){
                holder.no_data.setVisibility(View.VISIBLE);
            }else {
                holder.no_data.setVisibility(View.GONE);
            }

            // The ad container appears only for more than five results, so seven paths show it and
            // four hide it.
            if (filePaths.size() > 5){
                adContainerView.setVisibility(View.VISIBLE);
            }else {
                adContainerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adds each nested file that passes the document check; names beginning with a dot, such as
     * ".draft.pdf", are kept only if the SHOW_HIDDEN boolean is true, and the flag is fetched
     * again on each scan.
     */
    public ArrayList<String> getListOfFiles(File dir){
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> paths = new ArrayList<String>();
        List<File> filesList = storage.getNestedFiles(dir.getPath());
        for(int i=0;i<filesList.size();i++)
        {
            if(ROX_FileHelper.isDocs(filesList.get(i).getPath())) {
                String fileName = filesList.get(i).getName();
                if (fileName.startsWith(".")){
                    if (showHidden){
                        paths.add(filesList.get(i).getPath());
                    }
                }else {
                    paths.add(filesList.get(i).getPath());
                }
                // All document matches are logged, even hidden ones excluded from paths.
                Log.d("J__DOCS", filesList.get(i).getPath());

            }

        }
        return paths;
    }



    /**
     * id is the menu view id chosen by the user; ids not handled here are ignored.
     */
    public void onClickHandle(int id, String path,int position) {
        switch (id){
            case R.id.linear_delete:
                // Nothing is deleted until the user confirms; the adapter row is then removed by
                // its long-press position, with no rescan.
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String filePath) {
                        ROX_FileHelper.delete(filePath);
                        adapter.remove(position);
                        ROX_AppHelper.showSnackbar(mContext,"Deleted Succesfully.");
                    }
                });

                break;
            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    @Override
                    public void onRename(String oldPath, String newPath) {
                        // After a rename the path differs, so the list is rebuilt by a full
                        // loadData.
                        storage.rename(oldPath, newPath);
                        loadData();
                        ROX_AppHelper.showSnackbar(mContext,"Renamed Succesfully.");
                    }
                });

                break;
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext,path);

                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext,path);

                break;
            case R.id.linear_setas:
                // Set-as is not offered for documents here; the choice only shows this message.
                ROX_AppHelper.showSnackbar(mContext,"Invalid file format.");

                break;
        }
    }


    private void checkPermission() {
        if (ROX_Permission.hasPermissionFragment(mContext,app_permissions)) {
            loadData();
        } else
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull final String[] permissions,
            @NonNull int[] grantResults) {

        // The request code and results array are ignored; the full permission array is checked
        // again, and loading starts only if all are granted.
        if (ROX_Permission.hasPermissionFragment(mContext,app_permissions)) {
            loadData();
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }

    /**
     * Toggling the shared flag then calling loadData recreates the adapter in the other layout and
     * rescans.
     */
    public void setViewType(){
        holder.grid = !holder.grid;
        loadData();
    }

    /**
     * Valid only after loadData has created adapter.
     */
    public void setSorting(int order){
        adapter.update(order);
    }


    public void resume(){
        loadData();
    }
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The ad view joins the container before sizing and loading; whether the container is visible
     * depends on the file count set in onPostExecute.
     */
    private void loadBanner() {
        adView = new AdView(getActivity());
        adView.setAdUnitId(Splash.banner_main);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = ConsentSDK.getAdRequest(getActivity());

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Divides the screen width in pixels by the density to get density-independent units, so
        // 720 pixels at density 2.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);

        // Return an AdSize object that is bundled with the adaptive banner for the
        // provided ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

}
