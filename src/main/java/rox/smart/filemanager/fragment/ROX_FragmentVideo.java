/*
 * Lists every video file found under the external storage root in a RecyclerView, as either a list
 * or a grid, with an adaptive banner ad above it. onViewCreated loads the banner and creates the
 * preferences, the shared ROX_ViewHolder and the storage helper, then checks storage permissions.
 * Once permission is held, loadData builds a new adapter for the current layout mode and starts
 * LoadFileTask. That task scans on a background thread and fills the adapter on the UI thread. A
 * long press opens the ROX_UpdateItem options dialog, whose chosen option id is routed to
 * onClickHandle.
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
import java.util.Objects;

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

public class ROX_FragmentVideo extends Fragment {
    /**
     * Passed to requestPermissions, but onRequestPermissionsResult never compares against it and
     * re-checks the permissions instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Key under which newInstance stores the title in the arguments bundle.
     */
    public static final String KEY_TITLE = "key_title";

    public Context mContext;
    /**
     * Static, so every instance of this fragment shares one ViewHolder, and each onViewCreated
     * replaces it with one bound to the newest view.
     */
    public static ROX_ViewHolder holder;
    public ROX_GridAdapter adapter;
    public ROX_Storage storage;

    /**
     * Replaced as a whole by LoadFileTask on its background thread, and read in onPostExecute on
     * the UI thread.
     */
    public ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Refreshed from the SHOW_HIDDEN preference on every scan.
     */
    private boolean showHidden;

    String[] app_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    ROX_SP sp;

    AdView adView;
    private FrameLayout adContainerView;

    public static ROX_FragmentVideo newInstance(String title) {
        ROX_FragmentVideo fragment = new ROX_FragmentVideo();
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
        // This activity is the Context for every helper, dialog and adapter created below.
        mContext = getActivity();


        adContainerView = view.findViewById(R.id.ad_view_container);

        // Must run after adContainerView is found, because loadBanner adds the AdView to that
        // container.
        loadBanner();


        // sp has to exist before checkPermission can reach getListOfFiles, which requires it to be
        // non-null.
        sp = new ROX_SP(mContext);

        holder = new ROX_ViewHolder(mContext);
        holder.setViews(view);

        storage = new ROX_Storage(mContext);


        // Loads immediately when permission is already held; otherwise the load waits for
        // onRequestPermissionsResult.
        checkPermission();
    }

    /**
     * Called on first load, after a rename, on a view-type toggle and from resume, and each call
     * rescans all of external storage.
     */
    private void loadData() {

        int layout = 0;
        // holder.grid picks both the layout manager (two columns or one) and the card layout each
        // item is inflated with.
        if (holder.isGrid()) {
            holder.setGrid();
            layout = R.layout.rox_card_grid;
        } else {
            holder.setList();
            layout = R.layout.rox_card_list;
        }

        // The long-click handler keeps the row position so that a confirmed delete can remove just
        // that row.
        adapter = new ROX_GridAdapter(mContext, holder.grid,layout, new ROX_GridAdapter.OnFileItemListener() {
            @Override
            public void onClick(File file, int position) {
                ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
            }

            @Override
            public void onLongClick(File file, int position) {


                ROX_UpdateItem.update(mContext, file.getAbsolutePath(), false, (id, path) -> onClickHandle(id, path, position));
            }

        });

        holder.recyclerView.setAdapter(adapter);
        // Starts after the adapter is attached, so the progress bar shows until onPostExecute
        // fills the list.
        new LoadFileTask().execute();

    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the UI
     * thread and touch the views.
     */
    public class LoadFileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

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
            // The banner container is shown only for more than five videos, so 5 results hide it
            // and 6 show it.
            if (filePaths.size() > 5) {
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks every nested file under dir and keeps the paths ROX_FileHelper.isVideo accepts, in the
     * order getNestedFiles returns them. Names starting with "." are kept only when SHOW_HIDDEN is
     * true, so ".clip.mp4" is dropped when it is false.
     */
    public ArrayList<String> getListOfFiles(File dir) {

        // Throws NullPointerException if called before onViewCreated has created sp.
        Objects.requireNonNull(sp);

        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> paths = new ArrayList<>();
        List<File> filesList = storage.getNestedFiles(dir.getPath());


        for (int i = 0; i < filesList.size() ; i++) {
            if (ROX_FileHelper.isVideo(filesList.get(i).getPath())) {
                if (filesList.get(i).getName().startsWith(".")) {
                    if (showHidden) {
                        paths.add(filesList.get(i).getPath());
                    }
                } else {
                    paths.add(filesList.get(i).getPath());
                }

                // Logs every video match, including hidden ones that were skipped.
                Log.d("J__Video", filesList.get(i).getPath());
            }
        }
        return paths;
    }

    /**
     * id is the id of the option picked in the ROX_UpdateItem dialog. Any other id does
     * nothing.
     */
    public void onClickHandle(int id, String path, int position) {
        switch (id) {
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
            case R.id.linear_setas:
                // Videos get no set-as action; choosing it only shows a message.
                ROX_AppHelper.showSnackbar(mContext, "Invalid file format.");
                break;
            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {

                    @Override
                    public void onRename(String oldPath, String newPath) {
                        storage.rename(oldPath, newPath);
                        // A rename triggers a full rescan so the list shows the new path, whereas
                        // a delete below removes only the row.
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
                        // Removes the row at the position captured at long-press time instead of
                        // rescanning.
                        adapter.remove(position);
                        ROX_AppHelper.showSnackbar(mContext, "Deleted Succesfully.");
                    }
                });
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;
            default:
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
        // Checks the actual permission state instead of reading grantResults.
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            loadData();
        } else {
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
        }
    }

    /**
     * Always returns false; this fragment has no navigation state of its own to unwind.
     */
    public boolean onBackPressed() {

        return false;
    }

    public void setViewType() {
        // Flips the mode, then rebuilds the adapter so the other card layout and layout manager
        // take effect.
        holder.grid = !holder.grid;
        loadData();
    }

    public void setSorting(int sort) {
        // Needs loadData to have run first, otherwise adapter is null and this throws
        // NullPointerException.
        adapter.update(sort);
    }

    /**
     * Rescans all of external storage rather than refreshing the existing list.
     */
    public void resume() {
        loadData();
    }

    private void loadBanner() {

        // A new AdView is added on every view creation, and the container stays hidden until the
        // list has more than five entries.
        adView = new AdView(getActivity());
        adView.setAdUnitId(Splash.banner_main);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);
        // The ad request comes from ConsentSDK rather than being built directly.
        AdRequest adRequest = ConsentSDK.getAdRequest(getActivity());
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp, for example 1080 px at density 2.75 gives 392 after
        // truncation.
        int adWidth = (int) (widthPixels / density);

        // The banner height is chosen by the ads library for that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}
