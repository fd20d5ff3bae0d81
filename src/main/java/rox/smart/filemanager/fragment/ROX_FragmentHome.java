/*
 * Runs the home screen: a list of storage volumes, a three-column grid of file categories with
 * counts, and a grid or list of every picture found under external storage. onViewCreated stores
 * the context, preferences and view holder in static fields, fills the storage list and checks
 * storage permissions. Once permission is granted, loadData starts CountTask and LoadFileTask,
 * which share one progress bar. A category tap may show an interstitial ad first, then clears the
 * pending copy/paste state and opens that category's fragment. A long press on a picture opens an
 * options dialog, and onClickHandle carries out the chosen action.
 */
package rox.smart.filemanager.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rox.smart.filemanager.FileUtils.ROX_FileAction;
import rox.smart.filemanager.Help;
import rox.smart.filemanager.MyApplication;
import rox.smart.filemanager.R;
import rox.smart.filemanager.ROX_MainActivity;
import rox.smart.filemanager.Splash;
import rox.smart.filemanager.adapter.ROX_GridAdapter;
import rox.smart.filemanager.adapter.ROX_LibraryAdapter;
import rox.smart.filemanager.adapter.ROX_StorageAdapter;
import rox.smart.filemanager.dialogs.ROX_ConfirmDelete;
import rox.smart.filemanager.dialogs.ROX_FileInfo;
import rox.smart.filemanager.dialogs.ROX_Rename;
import rox.smart.filemanager.dialogs.ROX_UpdateItem;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.storage.ROX_StorageUtils;
import rox.smart.filemanager.utils.ROX_AppHelper;
import rox.smart.filemanager.utils.ROX_Permission;
import rox.smart.filemanager.utils.ROX_RVClickListener;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_Ui;
import rox.smart.filemanager.utils.ROX_WallpaperHelper;

/**
 * Nothing is loaded until permission is held. The category counts and the picture grid are both
 * produced only through loadData, which is called from onViewCreated via checkPermission, the
 * permission callback, setViewType, resume, setSorting before the first load, and a finished
 * rename.
 */
public class ROX_FragmentHome extends Fragment {

    /**
     * Storage volume list. onViewCreated gives it a ROX_StorageAdapter over the same list its
     * click handler indexes by position.
     */
    private ListView mListView;
    /**
     * Argument key under which newInstance stores the title.
     */
    private static final String KEY_TITLE = "key_title";
    /**
     * Both storage permissions are checked and requested as one set. Loading starts only when
     * ROX_Permission.hasPermissionFragment accepts the set.
     */
    String[] app_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed to requestPermissions. onRequestPermissionsResult never compares it and re-checks the
     * permissions directly instead.
     */
    private final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Category grid. ui sets it up with a three-column GridLayoutManager, and it gets its adapter
     * when CountTask finishes.
     */
    public static RecyclerView rvLibrary;
    /**
     * Wraps the picture RecyclerView and the grid flag. LoadFileTask reads holder.isGrid and
     * holder.grid, and setViewType flips holder.grid.
     */
    public static ROX_ViewHolder holder;
    /**
     * Replaced wholesale on LoadFileTask's background thread and handed to photosAdapter in
     * onPostExecute. It stays empty until the first load finishes.
     */
    ArrayList<String> photoList = new ArrayList<>();
    boolean isFromSetting = false;
    /**
     * Null until the first LoadFileTask completes, and setSorting relies on that. Each later load
     * replaces it with a new adapter, so confirmDelete and sorting act on the newest one.
     */
    public ROX_GridAdapter photosAdapter;
    /**
     * Shared by CountTask and LoadFileTask. Each shows it before its work and hides it after, so
     * it disappears as soon as the first of the two finishes, even while the other is still
     * running.
     */
    public static ProgressBar progressBar;
    public static Context mContext;
    public static ROX_SP sp;
    /**
     * Copy of the SHOW_HIDDEN preference, refreshed at the start of each getAllShownImagesPath
     * call.
     */
    private boolean showHidden;
    /**
     * Shows ROX_FileAction.Name in the pending copy/paste banner.
     */
    private TextView mMovingText;
    /**
     * Counts category taps across instances because it is static. Its parity decides whether an ad
     * is tried, and it is incremented after every tap. With start_AdFlagOnline not "0", taps seen
     * with counter 0, 2 and 4 try an ad, while taps seen with 1 and 3 navigate directly.
     */
    public static int start_AdFlag;
    /**
     * When this equals "0" (ignoring case), each tap resets start_AdFlag to 0 before the parity
     * check.
     */
    public static String start_AdFlagOnline = "1";
    /**
     * Banner for a pending copy/paste. It is shown in onViewCreated when
     * ROX_FileAction.isCopyPaste is set, and hidden when a category, picture or option is chosen.
     */
    private View mMovingLayout;
    /**
     * Used by getAllShownImagesPath to list every nested file under external storage.
     */
    private ROX_Storage mStorage;

    /**
     * Builds the fragment with its title in the arguments Bundle, which the framework keeps when
     * it recreates the fragment.
     */
    public static ROX_FragmentHome newInstance(String title) {
        ROX_FragmentHome fragment = new ROX_FragmentHome();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs this public no-argument constructor to re-instantiate the fragment. Use
     * newInstance to pass a title.
     */
    public ROX_FragmentHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.rox_fragment_home, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        // These statics are overwritten each time the view is created and are read by the static
        // getCategoryCounts and the async tasks.
        mContext = activity;
        sp = new ROX_SP(activity);
        // Per instance, unlike the ROX_Storage that getCategoryCounts builds on every call.
        mStorage = new ROX_Storage(mContext);

        // The holder must exist and be bound before checkPermission. A granted permission starts
        // LoadFileTask, whose onPreExecute calls holder.isGrid and whose onPostExecute uses
        // holder.recyclerView.
        holder = new ROX_ViewHolder(mContext);
        holder.setViews(view);

        // Kept final so the click listener can index the same list the adapter displays. The cast
        // assumes getStorageList2 returns an ArrayList.
        final ArrayList<ROX_StorageUtils.StorageInfo> storage = (ArrayList<ROX_StorageUtils.StorageInfo>) ROX_StorageUtils.getStorageList2(mContext);
        // Must run before checkPermission, because the tasks started by loadData touch progressBar
        // and rvLibrary, which ui looks up.
        ui(view);

        // Loads at once when permission is held. Otherwise it asks, and onRequestPermissionsResult
        // does the load.
        checkPermission();
        ROX_StorageAdapter adapter = new ROX_StorageAdapter(mContext, storage);

        mListView.setAdapter(adapter);
        // A storage tap hides the view-type and sort icons, puts the volume name in the title, and
        // swaps the container to that volume's path with a back stack entry.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.GONE);
                ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.GONE);

                ROX_StorageUtils.StorageInfo storageInfo = storage.get(position);
                ROX_MainActivity.tvTitle.setText(storageInfo.getName());

                FragmentManager fm = getActivity().getSupportFragmentManager();
                ROX_FragmentInternalStorage internalStorage = ROX_FragmentInternalStorage.newInstance(storageInfo.path);
                FragmentTransaction ts = fm.beginTransaction().replace(R.id.container, internalStorage);
                ts.addToBackStack(null);
                ts.commit();
                // Runs the replace synchronously, so the new fragment is attached before the click
                // handler returns.
                fm.executePendingTransactions();
            }
        });
        // When permission is already held, this second check calls loadData again, queuing another
        // CountTask and LoadFileTask behind the first pair.
        checkPermission();
        // A copy or move started elsewhere is still pending, so the banner shows its file name.
        if (ROX_FileAction.isCopyPaste) {
            mMovingText.setText(ROX_FileAction.Name);
            mMovingLayout.setVisibility(View.VISIBLE);
        }
        // Confirming from the home screen only shows a snackbar prompt. The pending state in
        // ROX_FileAction is left unchanged.
        mMovingLayout.findViewById(R.id.accept_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ROX_AppHelper.showSnackbar(mContext, "Please select root");
            }
        });
        // Cancelling drops the pending operation: the flag and path in ROX_FileAction are cleared
        // and the banner is hidden.
        mMovingLayout.findViewById(R.id.decline_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ROX_FileAction.isCopyPaste = false;
                mMovingLayout.setVisibility(View.GONE);
                ROX_FileAction.Path = "";
            }
        });
    }

    private void ui(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        mListView = view.findViewById(R.id.listView);
        rvLibrary = view.findViewById(R.id.rv_library);
        // Three columns for the category grid.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        rvLibrary.setLayoutManager(manager);

        mMovingLayout = view.findViewById(R.id.moving_layout);
        mMovingText = mMovingLayout.findViewById(R.id.moving_file_name);

        ROX_Ui.setWidth(mContext, rvLibrary, 1027);
    }

    /**
     * Replaces the container with the given fragment and adds the change to the back stack.
     */
    private void showFragment(Fragment fragment, final boolean addToBackStack) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction().replace(R.id.container, fragment);
        ts.addToBackStack(null);
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after the activity has saved its state. This matters because showFragment is called from
        // ad callbacks that may run late. The cost is that the transaction can be lost if the
        // activity is later restored.
        ts.commitAllowingStateLoss();
        // Forces the transaction to finish before returning.
        fm.executePendingTransactions();
    }

    /**
     * Either loads now or brings up the system permission dialog, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            loadData();
        } else
            requestPermissions(app_permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * requestCode and grantResults are not examined; the permissions are queried again. If
     * ROX_Permission does not accept them, a failure snackbar appears and nothing loads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ROX_Permission.hasPermissionFragment(mContext, app_permissions)) {
            loadData();
        } else
            ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
    }

    /**
     * Starts both background loads. The library titles come from a string array, and
     * getCategoryCounts returns counts in the order images, video, audio, documents, archive, apk.
     * The two lists are passed side by side to ROX_LibraryAdapter.
     */
    private void loadData() {
        String[] library = getResources().getStringArray(R.array.library);

        // AsyncTask.execute runs tasks one at a time on the shared serial executor, so
        // LoadFileTask's background walk starts only after CountTask's finishes. Both onPreExecute
        // calls happen immediately on the UI thread.
        new CountTask(library).execute();

        new LoadFileTask().execute();

    }

    /**
     * Counts files per category off the UI thread, then installs the category grid and its tap
     * handler.
     */
    public class CountTask extends AsyncTask<Void, Void, Void> {
        String[] library;
        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        ArrayList<Integer> countSize;

        public CountTask(String[] library) {
            this.library = library;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Walks every nested file under the external storage root, so the time taken grows
            // with the number of files stored.
            countSize = getCategoryCounts(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // The tap handler below decides whether to try an interstitial. Every branch either
            // runs or schedules the same steps: clear copy/paste, set the title, show the icons,
            // open the category fragment.
            ROX_LibraryAdapter adapter = new ROX_LibraryAdapter(mContext, library, countSize, new ROX_RVClickListener() {
                @Override
                public void onItemClick(int position) {
                    // With the online flag at "0", the counter is reset on every tap, so the
                    // parity check below passes each time.
                    if (start_AdFlagOnline.equalsIgnoreCase("0")) {
                        start_AdFlag = 0;
                    }
                    // An interstitial is tried on every other library tap
                    if (start_AdFlag % 2 == 0) {
                        try {
                            // The first choice is the ad already held in Help.interstitialAd, used
                            // only while Splash.fullscreen_home does not equal "11".
                            if (Help.interstitialAd != null && !Splash.fullscreen_home.equalsIgnoreCase("11")) {
                                // needToShow stays true while the ad is up. The dismiss and
                                // failure callbacks clear it.
                                MyApplication.needToShow = true;
                                Help.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    // Navigation is deferred to this callback, so the category
                                    // fragment opens only after the user closes the ad.
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        MyApplication.needToShow = false;
                                        // Starts loading the next interstitial for a later tap.
                                        Help.loadInterstitial(getActivity());
                                        ROX_FileAction.isCopyPaste = false;
                                        mMovingLayout.setVisibility(View.GONE);
                                        ROX_FileAction.Path = "";
                                        // position indexes the same library array shown in the
                                        // grid. Titles are matched ignoring case, and a title
                                        // matching none of the six only updates the title bar and
                                        // icons.
                                        String title = library[position];
                                        ROX_MainActivity.tvTitle.setText(title);
                                        ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                        ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                        if (title.equalsIgnoreCase("images")) {
                                            showFragment(ROX_FragmentImages.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Video")) {
                                            showFragment(ROX_FragmentVideo.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Audio")) {
                                            showFragment(ROX_FragmentAudio.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Documents")) {
                                            showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Archive")) {
                                            showFragment(ROX_FragmentArchive.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("APK")) {
                                            showFragment(ROX_FragmentApk.newInstance(title), false);
                                        }
                                    }

                                    // If the ad cannot be shown, the same steps run at once so the
                                    // tap still opens the category.
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        MyApplication.needToShow = false;
                                        Help.loadInterstitial(getActivity());
                                        ROX_FileAction.isCopyPaste = false;
                                        mMovingLayout.setVisibility(View.GONE);
                                        ROX_FileAction.Path = "";
                                        String title = library[position];
                                        ROX_MainActivity.tvTitle.setText(title);
                                        ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                        ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                        if (title.equalsIgnoreCase("images")) {
                                            showFragment(ROX_FragmentImages.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Video")) {
                                            showFragment(ROX_FragmentVideo.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Audio")) {
                                            showFragment(ROX_FragmentAudio.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Documents")) {
                                            showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("Archive")) {
                                            showFragment(ROX_FragmentArchive.newInstance(title), false);
                                        } else if (title.equalsIgnoreCase("APK")) {
                                            showFragment(ROX_FragmentApk.newInstance(title), false);
                                        }
                                    }

                                    // The shown ad is dropped from Help so it is not shown a
                                    // second time. The dismiss callback then loads a replacement.
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Help.interstitialAd = null;
                                    }
                                });
                                // Everything that follows the tap now happens in the callbacks
                                // above.
                                Help.interstitialAd.show(getActivity());
                            } else {
                                // With no ready ad, an on-demand load is tried only when the home
                                // unit is not "11" and Splash.ads_loading_flg is "1".
                                if (!Splash.fullscreen_home.equalsIgnoreCase("11") && Splash.ads_loading_flg.equalsIgnoreCase("1")) {

                                    // A non-cancelable dialog blocks the screen while the ad
                                    // loads. Both load callbacks dismiss it.
                                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Please Wait...");
                                    progressDialog.show();

                                    // Splash.fullscreen_home is the ad unit id, and ConsentSDK
                                    // builds the request.
                                    InterstitialAd.load(getActivity(), Splash.fullscreen_home, ConsentSDK.getAdRequest(getActivity()),
                                            new InterstitialAdLoadCallback() {
                                                @Override
                                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                                    // This freshly loaded ad gets the same dismiss and
                                                    // failure navigation as the preloaded one. It is
                                                    // kept only locally and never stored in
                                                    // Help.interstitialAd.
                                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            // Called when fullscreen content is dismissed.
                                                            MyApplication.needToShow = false;
                                                            Help.loadInterstitial(getActivity());
                                                            ROX_FileAction.isCopyPaste = false;
                                                            mMovingLayout.setVisibility(View.GONE);
                                                            ROX_FileAction.Path = "";
                                                            String title = library[position];
                                                            ROX_MainActivity.tvTitle.setText(title);
                                                            ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                                            ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                                            if (title.equalsIgnoreCase("images")) {
                                                                showFragment(ROX_FragmentImages.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Video")) {
                                                                showFragment(ROX_FragmentVideo.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Audio")) {
                                                                showFragment(ROX_FragmentAudio.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Documents")) {
                                                                showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Archive")) {
                                                                showFragment(ROX_FragmentArchive.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("APK")) {
                                                                showFragment(ROX_FragmentApk.newInstance(title), false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                            // Called when fullscreen content failed to show.
                                                            MyApplication.needToShow = false;
                                                            Help.loadInterstitial(getActivity());
                                                            ROX_FileAction.isCopyPaste = false;
                                                            mMovingLayout.setVisibility(View.GONE);
                                                            ROX_FileAction.Path = "";
                                                            String title = library[position];
                                                            ROX_MainActivity.tvTitle.setText(title);
                                                            ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                                            ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                                            if (title.equalsIgnoreCase("images")) {
                                                                showFragment(ROX_FragmentImages.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Video")) {
                                                                showFragment(ROX_FragmentVideo.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Audio")) {
                                                                showFragment(ROX_FragmentAudio.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Documents")) {
                                                                showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("Archive")) {
                                                                showFragment(ROX_FragmentArchive.newInstance(title), false);
                                                            } else if (title.equalsIgnoreCase("APK")) {
                                                                showFragment(ROX_FragmentApk.newInstance(title), false);
                                                            }
                                                        }

                                                        // Nothing is cleared here because this ad was never
                                                        // stored in Help.
                                                        @Override
                                                        public void onAdShowedFullScreenContent() {
                                                        }
                                                    });

                                                    // The flag is set just before show, as in the
                                                    // preloaded path.
                                                    MyApplication.needToShow = true;
                                                    interstitialAd.show(getActivity());

                                                    // The dialog closes once show has been called.
                                                    // isShowing keeps dismiss from running on a dialog
                                                    // that is already gone.
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                                    // A load failure still navigates, after closing the
                                                    // dialog and queuing a normal preload.
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    // Handle the error
                                                    Help.loadInterstitial(getActivity());
                                                    ROX_FileAction.isCopyPaste = false;
                                                    mMovingLayout.setVisibility(View.GONE);
                                                    ROX_FileAction.Path = "";
                                                    String title = library[position];
                                                    ROX_MainActivity.tvTitle.setText(title);
                                                    ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                                    ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                                    if (title.equalsIgnoreCase("images")) {
                                                        showFragment(ROX_FragmentImages.newInstance(title), false);
                                                    } else if (title.equalsIgnoreCase("Video")) {
                                                        showFragment(ROX_FragmentVideo.newInstance(title), false);
                                                    } else if (title.equalsIgnoreCase("Audio")) {
                                                        showFragment(ROX_FragmentAudio.newInstance(title), false);
                                                    } else if (title.equalsIgnoreCase("Documents")) {
                                                        showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                                    } else if (title.equalsIgnoreCase("Archive")) {
                                                        showFragment(ROX_FragmentArchive.newInstance(title), false);
                                                    } else if (title.equalsIgnoreCase("APK")) {
                                                        showFragment(ROX_FragmentApk.newInstance(title), false);
                                                    }

                                                }
                                            });

                                } else {
                                    // The ad conditions are not met, so it queues a preload and
                                    // opens the category right away.
                                    Help.loadInterstitial(getActivity());
                                    ROX_FileAction.isCopyPaste = false;
                                    mMovingLayout.setVisibility(View.GONE);
                                    ROX_FileAction.Path = "";
                                    String title = library[position];
                                    ROX_MainActivity.tvTitle.setText(title);
                                    ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                                    ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                                    if (title.equalsIgnoreCase("images")) {
                                        showFragment(ROX_FragmentImages.newInstance(title), false);
                                    } else if (title.equalsIgnoreCase("Video")) {
                                        showFragment(ROX_FragmentVideo.newInstance(title), false);
                                    } else if (title.equalsIgnoreCase("Audio")) {
                                        showFragment(ROX_FragmentAudio.newInstance(title), false);
                                    } else if (title.equalsIgnoreCase("Documents")) {
                                        showFragment(ROX_FragmentDocuments.newInstance(title), false);
                                    } else if (title.equalsIgnoreCase("Archive")) {
                                        showFragment(ROX_FragmentArchive.newInstance(title), false);
                                    } else if (title.equalsIgnoreCase("APK")) {
                                        showFragment(ROX_FragmentApk.newInstance(title), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown synchronously by the ad code above falls back
                            // to plain navigation, so the tap still opens the category.
                            Help.loadInterstitial(getActivity());
                            ROX_FileAction.isCopyPaste = false;
                            mMovingLayout.setVisibility(View.GONE);
                            ROX_FileAction.Path = "";
                            String title = library[position];
                            ROX_MainActivity.tvTitle.setText(title);
                            ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                            ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                            if (title.equalsIgnoreCase("images")) {
                                showFragment(ROX_FragmentImages.newInstance(title), false);
                            } else if (title.equalsIgnoreCase("Video")) {
                                showFragment(ROX_FragmentVideo.newInstance(title), false);
                            } else if (title.equalsIgnoreCase("Audio")) {
                                showFragment(ROX_FragmentAudio.newInstance(title), false);
                            } else if (title.equalsIgnoreCase("Documents")) {
                                showFragment(ROX_FragmentDocuments.newInstance(title), false);
                            } else if (title.equalsIgnoreCase("Archive")) {
                                showFragment(ROX_FragmentArchive.newInstance(title), false);
                            } else if (title.equalsIgnoreCase("APK")) {
                                showFragment(ROX_FragmentApk.newInstance(title), false);
                            }

                        }
                    } else {
                        // Odd counter values skip ads entirely and navigate.
                        ROX_FileAction.isCopyPaste = false;
                        mMovingLayout.setVisibility(View.GONE);
                        ROX_FileAction.Path = "";
                        String title = library[position];
                        ROX_MainActivity.tvTitle.setText(title);
                        ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
                        ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
                        if (title.equalsIgnoreCase("images")) {
                            showFragment(ROX_FragmentImages.newInstance(title), false);
                        } else if (title.equalsIgnoreCase("Video")) {
                            showFragment(ROX_FragmentVideo.newInstance(title), false);
                        } else if (title.equalsIgnoreCase("Audio")) {
                            showFragment(ROX_FragmentAudio.newInstance(title), false);
                        } else if (title.equalsIgnoreCase("Documents")) {
                            showFragment(ROX_FragmentDocuments.newInstance(title), false);
                        } else if (title.equalsIgnoreCase("Archive")) {
                            showFragment(ROX_FragmentArchive.newInstance(title), false);
                        } else if (title.equalsIgnoreCase("APK")) {
                            showFragment(ROX_FragmentApk.newInstance(title), false);
                        }
                    }
                    // Incremented right after the branch, so by the time ad callbacks run, the
                    // counter has already moved on for the next tap.
                    start_AdFlag++;
                }
            });
            // Each CountTask run replaces the category grid's adapter with a new one.
            rvLibrary.setAdapter(adapter);
        }
    }

    /**
     * Collects all picture paths off the UI thread and rebuilds the picture grid or list.
     */
    public class LoadFileTask extends AsyncTask<Void, Void, Void> {
        /**
         * Row layout id, chosen in onPreExecute from the holder's grid flag and passed to the new
         * adapter.
         */
        int layout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike a category or storage tap, this shows the view-type and sort icons again.
            progressBar.setVisibility(View.VISIBLE);
            ((ROX_MainActivity) getActivity()).ivViewType.setVisibility(View.VISIBLE);
            ((ROX_MainActivity) getActivity()).ivSort.setVisibility(View.VISIBLE);
            // holder.isGrid decides the mode. setGrid or setList switches the holder to match
            // before the adapter arrives.
            if (holder.isGrid()) {
                holder.setGrid();
                layout = R.layout.rox_card_grid;
            } else {
                holder.setList();
                layout = R.layout.rox_card_list;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces photoList with a freshly built, sorted list.
            photoList = getAllShownImagesPath(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);

            // A new adapter is made on every load with the current grid flag and layout, so a
            // toggle or reload never reuses the previous adapter.
            photosAdapter = new ROX_GridAdapter(mContext, holder.grid, layout, new ROX_GridAdapter.OnFileItemListener() {
                @Override
                public void onClick(File file, int position) {
                    // Opening a picture cancels any pending copy/paste, as choosing a category
                    // does.
                    ROX_FileAction.isCopyPaste = false;
                    mMovingLayout.setVisibility(View.GONE);
                    ROX_FileAction.Path = "";
                    ROX_FileHelper.openFile(mContext, file.getAbsolutePath());
                }

                @Override
                public void onLongClick(File file, int position) {
                    // A long press opens the options dialog. The chosen view id and path come back
                    // through onOptionClick.
                    ROX_UpdateItem.update(mContext, file.getAbsolutePath(), false, new ROX_UpdateItem.DialogListener() {
                        @Override
                        public void onOptionClick(int viewId, String path) {
                            ROX_FileAction.isCopyPaste = false;
                            mMovingLayout.setVisibility(View.GONE);
                            ROX_FileAction.Path = "";
                            // position is forwarded so a delete can remove the same row from
                            // photosAdapter.
                            onClickHandle(viewId, path, position);

                        }
                    });

                }
            });

            holder.recyclerView.setAdapter(photosAdapter);

            // The files are handed over after setAdapter, and notifyDataSetChanged redraws with
            // them.
            photosAdapter.setFiles(photoList);
            photosAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns every picture path under the external storage root, sorted. Only the file's own name
     * is checked for a leading dot. With SHOW_HIDDEN off, ".cover.jpg" is skipped, but
     * "/sdcard/.thumbs/a.jpg" is kept because its name is "a.jpg".
     */
    public ArrayList<String> getAllShownImagesPath(Activity activity) {
        // Read on each call, so a changed setting takes effect at the next load.
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> listOfAllImages = new ArrayList<>();
        List<File> files = mStorage.getNestedFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (int i = 0; i < files.size(); i++) {
            if (ROX_FileHelper.isPicture(files.get(i).getPath())) {
                if (files.get(i).getName().startsWith(".")) {
                    if (showHidden) {
                        listOfAllImages.add(files.get(i).getPath());
                    }
                } else
                    listOfAllImages.add(files.get(i).getPath());
                // Logged for every picture match, including hidden ones left out of the list.
                Log.d("J__PATH", files.get(i).getPath());
            }
        }
        // Natural String order by full path, which is case-sensitive. "/sdcard/B.jpg" sorts before
        // "/sdcard/a.jpg" because 'B' (66) comes before 'a' (97).
        Collections.sort(listOfAllImages);
        return listOfAllImages;
    }

    /**
     * Dispatches the option picked in the long-press dialog by its view id. Ids not listed here do
     * nothing.
     */
    public void onClickHandle(int viewId, final String path, final int position) {
        switch (viewId) {

            case R.id.linear_rename:
                ROX_Rename.rename(mContext, path, new ROX_Rename.DialogListener() {
                    public void onRename(String path, String name) {

                        File file = new File(path);
                        File newFile = null;
                        // A directory is renamed to the name exactly as the dialog returned it. A
                        // file keeps its old extension.
                        if (file.isDirectory()) {
                            newFile = new File(name);
                        } else {
                            // The extension is taken from the last dot in the old path. Example:
                            // "/sdcard/cat.jpg" gives ".jpg", so name N becomes N + ".jpg". A path
                            // with no dot gives "" and adds nothing.
                            int dot = path.lastIndexOf(".");
                            String ext = dot >= 0 ? path.substring(dot) : "";
                            newFile = new File(name + ext);
                        }

                        // renameTo reports the outcome as a boolean instead of throwing.
                        if (file.renameTo(newFile)) {
                            ROX_AppHelper.showSnackbar(mContext, "Rename successfully");
                        } else {
                            ROX_AppHelper.showSnackbar(mContext, "Rename failed");
                        }
                        // Reloads both tasks whether or not the rename worked, so the counts and
                        // grid follow what is on disk.
                        loadData();
                    }
                });
                break;
            case R.id.linear_delete:
                // Deletion happens only after the user confirms in the dialog.
                ROX_ConfirmDelete.delete(mContext, path, new ROX_ConfirmDelete.ConfirmListener() {
                    @Override
                    public void onConfirmDelete(String path) {
                        confirmDelete(path, position);
                    }
                });
                break;
            case R.id.linear_info:
                ROX_FileInfo.update(mContext, path);
                break;
            case R.id.linear_setas:
                ROX_WallpaperHelper.setWallpaper(mContext, path);
                break;
            case R.id.linear_share:
                ROX_FileHelper.shareFile(mContext, path);
                break;
        }
    }

    /**
     * Removes the row at position from the adapter first, so the grid updates without a reload,
     * then deletes the file. The category counts stay as they are until the next loadData.
     */
    public void confirmDelete(String path, int position) {

        photosAdapter.remove(position);
        ROX_FileHelper.delete(path);
        ROX_AppHelper.showSnackbar(mContext, "File was deleted");
    }

    /**
     * Flips the grid flag and reloads, because the layout id and holder mode are chosen only in
     * LoadFileTask.onPreExecute.
     */
    public void setViewType() {
        holder.grid = !holder.grid;
        loadData();
    }

    public void setSorting(int sortType) {
        // Before the first load there is no adapter to sort, so this only triggers the permission
        // check and load, and the requested order sortType is not applied.
        if (photosAdapter == null) {
            checkPermission();
        } else
            photosAdapter.update(sortType);
    }

    /**
     * Reloads directly, without the permission check that onViewCreated goes through.
     */
    public void resume() {
        loadData();
    }

    /**
     * Static so CountTask can call it without an instance, but it depends on mContext and sp
     * having been set by onViewCreated. Each file lands in at most one category, tested in the
     * order picture, video, audio, docs, archive, apk. Files that match none are ignored.
     */
    public static ArrayList<Integer> getCategoryCounts(File dir) {
        ROX_Storage storage = new ROX_Storage(mContext);
        ArrayList<Integer> countSize = new ArrayList<>();

        // Local copy of the preference. It shadows the instance field of the same name, which a
        // static method cannot read.
        boolean showHidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> listOfAllImages = new ArrayList<>();
        ArrayList<String> listOfAllVideo = new ArrayList<>();
        ArrayList<String> listOfAllAudio = new ArrayList<>();
        ArrayList<String> listOfAllDocs = new ArrayList<>();
        ArrayList<String> listOfAllArchive = new ArrayList<>();
        ArrayList<String> listOfAllApk = new ArrayList<>();
        // Lists every nested file under dir, using a new ROX_Storage built from the static
        // context.
        List<File> files = storage.getNestedFiles(dir.getPath());
        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i).getPath();
            // Hidden means the file's own name starts with a dot. Hidden files are counted only
            // when SHOW_HIDDEN is set.
            boolean isHidden = files.get(i).getName().startsWith(".");
            if (ROX_FileHelper.isPicture(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllImages.add(path);
                    }
                } else
                    listOfAllImages.add(path);
            } else if (ROX_FileHelper.isVideo(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllVideo.add(path);
                    }
                } else
                    listOfAllVideo.add(path);
            } else if (ROX_FileHelper.isAudio(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllAudio.add(path);
                    }
                } else
                    listOfAllAudio.add(path);
            } else if (ROX_FileHelper.isDocs(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllDocs.add(path);
                    }
                } else
                    listOfAllDocs.add(path);
            } else if (ROX_FileHelper.isArchive(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllArchive.add(path);
                    }
                } else
                    listOfAllArchive.add(path);
            } else if (ROX_FileHelper.isApk(path)) {
                if (isHidden) {
                    if (showHidden) {
                        listOfAllApk.add(path);
                    }
                } else
                    listOfAllApk.add(path);
            }
        }
        // Counts are added in a fixed order. Example: 3 visible pictures, one hidden video with
        // SHOW_HIDDEN off, and 2 visible APKs give [3, 0, 0, 0, 0, 2].
        countSize.add(listOfAllImages.size());
        countSize.add(listOfAllVideo.size());
        countSize.add(listOfAllAudio.size());
        countSize.add(listOfAllDocs.size());
        countSize.add(listOfAllArchive.size());
        countSize.add(listOfAllApk.size());
        return countSize;
    }

}
