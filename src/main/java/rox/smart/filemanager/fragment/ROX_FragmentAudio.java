/*
 * Lists the document files found anywhere under the external storage root in a grid or list, with
 * a long-press menu for delete, rename, share and info, plus an adaptive banner ad. onViewCreated
 * sets up the banner, the shared view holder and storage access. checkPermission then either calls
 * loadData at once or leaves it to onRequestPermissionsResult. loadData rebuilds the adapter for
 * the current layout and starts LoadFileTask, which scans storage off the main thread through
 * getListOfFiles and hands the paths to the adapter. Rename, view-type changes and resume all
 * rerun loadData, while delete only removes one row from the current adapter.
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

public class ROX_FragmentAudio extends Fragment {
    public static final String KEY_TITLE = "key_title";

    ROX_SP sp;

    public ROX_GridAdapter adapter;
    public Context mContext;
    public ROX_Storage storage;
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Static, so every instance of this class shares one holder, and each onViewCreated replaces
     * it with one bound to the newest view.
     */
    public static ROX_ViewHolder holder;

    /**
     * Both permissions must be granted before any scan; checkPermission and
     * onRequestPermissionsResult test the whole array, not single entries.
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
     * The title is kept only in the arguments bundle under KEY_TITLE, which the framework restores
     * if the fragment is recreated.
     */
    public static ROX_FragmentAudio newInstance(String title) {
        ROX_FragmentAudio fragment = new ROX_FragmentAudio();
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

        // Order matters here: the ad container must be found before loadBanner adds to it, and sp,
        // holder and storage must exist before checkPermission, because loadData and
        // getListOfFiles use them at once when permission is already granted.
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
        // The holder's grid flag picks both the card layout and the mode applied to the holder,
        // and the same flag goes to the adapter so the two agree.
        int layout = 0;
        if (holder.isGrid()){
            holder.setGrid();
            layout = R.layout.rox_card_grid;
        }else {
            holder.setList();
            layout = R.layout.rox_card_list;
        }

        // A new adapter is built on every call, so earlier adapter state is dropped; the position
        // captured by onLongClick is the one later used by onClickHandle to remove a row.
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

        // The adapter is attached while still empty; rows appear only when onPostExecute supplies
        // the scanned paths.
        new LoadFileTask().execute();
    }


    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread, so the progress bar shows while the full storage scan runs without blocking
     * the UI.
     */
    public class LoadFileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
        // The scan always starts at the external storage root and replaces filePaths with a new
        // list.
        filePaths = getListOfFiles(Environment.getExternalStorageDirectory());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            holder.progressBar.setVisibility(View.GONE);
            adapter.setFiles(filePaths);

            adapter.notifyDataSetChanged();
            // An empty result shows the no-data view instead of a blank list.
            if (filePaths.isEmpty()){
                holder.no_data.setVisibility(View.VISIBLE);
            }else {
                holder.no_data.setVisibility(View.GONE);
            }

            // The banner container is shown only when more than five files were found: six paths
            // show it, five or fewer hide it.
            if (filePaths.size() > 5){
                adContainerView.setVisibility(View.VISIBLE);
            }else {
                adContainerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Keeps each nested file whose path passes the audio check; a name starting with a dot, such
     * as ".note.mp3", is added only when the SHOW_HIDDEN boolean is true, and that flag is fetched
     * on every call so a changed setting applies on the next scan.
     */
    public ArrayList<String> getListOfFiles(File dir){
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> paths = new ArrayList<String>();
        List<File> filesList = storage.getNestedFiles(dir.getPath());
        for(int i=0;i<filesList.size();i++)
        {
                if(ROX_FileHelper.isAudio(filesList.get(i).getPath())) {
                    String fileName = filesList.get(i).getName();
                    if (fileName.startsWith(".")){
                        if (showHidden){
                            paths.add(filesList.get(i).getPath());
                        }
                    }else {
                        paths.add(filesList.get(i).getPath());
                    }

                    // Every audio match is logged, including hidden ones that were left out of the
                    // result.
                    Log.d("J__Audio", filesList.get(i).getPath());

            }

        }

        return paths;
    }


    /**
     * id is the view id picked in the item menu; an id not listed here does nothing.
     */
    public void onClickHandle(int id, String path,int position) {
        switch (id){
            case R.id.linear_delete:
                // Deletion runs only from the confirmation callback; the row is then removed by
                // the long-press position without rescanning storage.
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
                        // A rename changes the path, so the whole list is rebuilt through loadData
                        // rather than patched in place.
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
                // In this class the set-as choice never touches the file and only shows this
                // message.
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

        // requestCode and grantResults are not read; the permission array is checked again, so
        // loading happens only if every listed permission is now granted.
        if (ROX_Permission.hasPermissionFragment(mContext,app_permissions)) {
            loadData();
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }

    /**
     * Flipping the shared flag and calling loadData rebuilds the adapter with the other layout and
     * rescans storage.
     */
    public void setViewType(){
        holder.grid = !holder.grid;
        loadData();
    }

    /**
     * Requires loadData to have run first, since adapter is only created there.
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
     * The view is added to the container before its size is set and the request is sent; the
     * container's visibility is later decided by the file count in onPostExecute.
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

        // Converts the screen width from pixels to density-independent units for the adaptive
        // size, for example 1080 pixels at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Return an AdSize object that is bundled with the adaptive banner for the
        // provided ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

}
