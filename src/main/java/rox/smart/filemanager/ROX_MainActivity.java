/*
 * Hosts the file manager's main screen: a full-screen toolbar, a navigation drawer built as an
 * expandable list, and a container whose fragments ROX_NavigationManager switches between storage,
 * library and folder views. onCreate sizes views through ROX_Ui, wires the toolbar listeners,
 * reads the storage volume list, builds the drawer and, on a fresh start, shows the first storage
 * entry. Sort, view-type, back and return-from-settings events reach the current fragments through
 * instanceof checks over the support fragment manager's list. Most buttons share one 1000 ms
 * debounce timestamp. The title view, context, root shell and its handler thread and the settings
 * flag are static. When the app runs as a root explorer, a su shell is opened at creation and
 * closed in onDestroy.
 */
package rox.smart.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rox.smart.filemanager.FileUtils.ROX_FileAction;
import rox.smart.filemanager.adapter.ROX_ExpandableListAdapter;
import rox.smart.filemanager.datasource.ROX_ExpandableListData;
import rox.smart.filemanager.fragment.ROX_FragmentApk;
import rox.smart.filemanager.fragment.ROX_FragmentArchive;
import rox.smart.filemanager.fragment.ROX_FragmentAudio;
import rox.smart.filemanager.fragment.ROX_FragmentDocuments;
import rox.smart.filemanager.fragment.ROX_FragmentDownload;
import rox.smart.filemanager.fragment.ROX_FragmentHome;
import rox.smart.filemanager.fragment.ROX_FragmentImages;
import rox.smart.filemanager.fragment.ROX_FragmentInternalStorage;
import rox.smart.filemanager.fragment.ROX_FragmentRoot;
import rox.smart.filemanager.fragment.ROX_FragmentVideo;
import rox.smart.filemanager.navigation.ROX_FragmentNavigationManager;
import rox.smart.filemanager.navigation.ROX_NavigationManager;
import rox.smart.filemanager.storage.ROX_StorageUtils;
import rox.smart.filemanager.utils.ROX_AppHelper;
import rox.smart.filemanager.utils.ROX_Permission;
import rox.smart.filemanager.utils.ROX_PreferenceUtils;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_Ui;

/**
 * Main activity hosting the storage fragments, the toolbar actions and the navigation drawer.
 */


public class ROX_MainActivity extends FragmentActivity {

    /**
     * Its open state decides whether the toolbar drawer button opens or closes it, and whether
     * back closes it before any fragment sees the press.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static, so it can be reached without an activity reference; onBackPressed treats the text
     * "Home", compared ignoring case, as the sign to finish instead of going back.
     */
    public static TextView tvTitle;
    public ImageView ivSort;
    /**
     * Its selected state mirrors whether the active fragment's holder is in grid mode, and is
     * updated after each toggle in actionView.
     */
    public ImageView ivViewType;
    ImageView btnback;
    /**
     * Assigned in onCreate before any ROX_Ui sizing call; being static, it refers to the most
     * recently created instance.
     */
    private static Context mContext;
    private ROX_NavigationManager mNavigationManager;
    private ExpandableListView mExpandableListView;
    private ExpandableListAdapter mExpandableListAdapter;
    private HashMap<String, List<String>> mExpandableListData;
    private ArrayList<String> mExpandableListTitle;
    /**
     * Starts empty, so the default selection and the drawer still get a list if storage lookup
     * fails; setupToolbarAndStorage replaces it with the result of getStorageList2.
     */
    ArrayList<ROX_StorageUtils.StorageInfo> storage = new ArrayList<>();
    private ImageView ivDrawer;
    private ImageView ivSettings;
    private LinearLayout linearToolbar;
    /**
     * Read once in onCreate from the "SHOW_HIDDEN" preference.
     */
    boolean showHidden;
    ROX_SP sp;
    /**
     * Shared by the toolbar back, drawer-header back, sort, view-type and settings buttons, so an
     * accepted press on any of them blocks all of them for 1000 ms; e.g. sort accepted at 5000 ms,
     * then settings at 5600 ms is ignored because 600 is under 1000.
     */
    private long mLastClickTime = 0;
    /**
     * Both must be granted before sorting runs, before the default entry is reshown after a
     * permission result, and before the fragment is refreshed on return from settings.
     */
    String[] app_permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created only when ROX_FileAction.isRootExplorer is true at creation, and stays null
     * otherwise.
     */
    public static Shell.Interactive shellInteractive;
    /**
     * Runs on handlerThread's looper and is given to the shell builder, so shell callbacks are
     * posted to that background thread instead of the main thread.
     */
    public static Handler handler;
    private static HandlerThread handlerThread;

    /**
     * Set just before the settings screen starts and cleared by onResume, which uses it to refresh
     * the visible fragment once on return.
     */
    public static boolean isFromSetting;

    /**
     * Looks up the toolbar views and sizes them through ROX_Ui: the bar and its four icons all use
     * 137, while the back button uses 130.
     */
    public void initViews() {

        linearToolbar = findViewById(R.id.linear_toolbar);
        ivDrawer = findViewById(R.id.iv_drawer);
        tvTitle = findViewById(R.id.tv_title);
        ivViewType = findViewById(R.id.iv_view_type);
        ivSort = findViewById(R.id.iv_sort);
        ivSettings = findViewById(R.id.iv_settings);


        ROX_Ui.setHeight(mContext, linearToolbar, 137);
        ROX_Ui.setHeightWidth(mContext, ivDrawer, 137, 137);
        ROX_Ui.setHeightWidth(mContext, ivViewType, 137, 137);
        ROX_Ui.setHeightWidth(mContext, btnback, 130, 130);
        ROX_Ui.setHeightWidth(mContext, ivSort, 137, 137);
        ROX_Ui.setHeightWidth(mContext, ivSettings, 137, 137);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_activity_main);

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnback = findViewById(R.id.iv_back);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the press when fewer than 1000 ms have passed since the last accepted
                // press on any debounced button.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Goes through the overridden onBackPressed, so the toolbar back button acts
                // exactly like the system back key.
                onBackPressed();
            }
        });

        // This must run before initViews(), which passes mContext to ROX_Ui for sizing, including
        // btnback, which is looked up just above for the same reason.
        mContext = this;

        initViews();
        // Any exception from setupToolbarAndStorage is dropped. Listeners after the failing step are
        // then never set, and storage stays the empty list it was initialised with.
        try {
            setupToolbarAndStorage();
        } catch (Exception e) {
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mExpandableListView = findViewById(R.id.navList);
        // Drawer list width uses the same ROX_Ui sizing scale as the toolbar.
        ROX_Ui.setWidth(mContext, mExpandableListView, 820);
        mNavigationManager = ROX_FragmentNavigationManager.obtain(this);


        // Inflated without a parent and added as a list header before addDrawerItems sets the
        // adapter, the order older ListView versions require for header views.
        final View containerView = getLayoutInflater().inflate(R.layout.rox_nav_header, null, false);
        mExpandableListView.addHeaderView(containerView);

        final RelativeLayout relative_top = containerView.findViewById(R.id.relative_top);
        final ImageView ivNavName = containerView.findViewById(R.id.iv_nav_name);
        ImageView ivHeaderBack = containerView.findViewById(R.id.iv_back);

        ROX_Ui.setHeight(mContext, relative_top, 205);
        ROX_Ui.setHeightWidth(mContext, ivNavName, 506, 54);
        ROX_Ui.setHeightWidth(mContext, ivHeaderBack, 100, 100);

        // Closes only the drawer; this button shares the debounce timestamp with the toolbar
        // buttons.
        ivHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // Child lists are keyed by group title; the child click handler looks them up with the
        // storage_type titles, so the map keys must equal those strings or get returns null.
        mExpandableListData = ROX_ExpandableListData.getData(this);
        mExpandableListTitle = new ArrayList(mExpandableListData.keySet());
        String[] loc = getResources().getStringArray(R.array.storage_type);

        // drawer group titles come from the storage_type array
        mExpandableListTitle = new ArrayList<>(Arrays.asList(loc));

        addDrawerItems();
        setupDrawer();


        // On recreation the fragment manager restores the earlier fragments, so the default entry
        // is shown only on a fresh start.
        if (savedInstanceState == null) {
            selectFirstItemAsDefault();
        }

        sp = new ROX_SP(this);
        showHidden = sp.getBoolean("SHOW_HIDDEN");
        // Opened last, after the UI is built; it does nothing unless the app is a root explorer.
        initializeInteractiveShell();
    }

    /**
     * Wires the four toolbar buttons and then loads the storage volumes. The drawer button is the
     * one toolbar button without the 1000 ms debounce; sort, view type and settings all use it.
     */
    private void setupToolbarAndStorage() {

        ivDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the START edge but opens and closes LEFT; in left-to-right layouts both
                // name the same edge.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                actionSort();
            }
        });


        ivViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                actionView();
            }
        });

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Set before startActivity, so that onResume, which runs on return, knows to
                // refresh the current fragment.
                isFromSetting = true;
                startActivity(new Intent(ROX_MainActivity.this, ROX_SettingsActivity.class));
            }
        });

        // The cast requires getStorageList2 to return an ArrayList at runtime; a
        // ClassCastException here is dropped by onCreate's catch, and storage stays empty.
        storage = (ArrayList<ROX_StorageUtils.StorageInfo>) ROX_StorageUtils.getStorageList2(mContext);

    }

    /**
     * Shows the first entry of the storage1 array as a storage fragment with the current storage
     * list, puts that name in the toolbar and expands drawer group 0. It runs on a fresh create
     * and after a granted permission request with code 100, and does nothing while
     * mNavigationManager is null.
     */
    private void selectFirstItemAsDefault() {
        if (mNavigationManager != null) {
            String firstFragmentName = getResources().getStringArray(R.array.storage1)[0];
            mNavigationManager.showFragmentStorage(firstFragmentName, storage);
            tvTitle.setText(firstFragmentName);
            mExpandableListView.expandGroup(0);
        }
    }

    /**
     * Starts a dedicated thread and handler, then opens an interactive su shell that posts its
     * callbacks through that handler; nothing is created when the app is not a root explorer.
     */
    private void initializeInteractiveShell() {
        if (ROX_FileAction.isRootExplorer(mContext)) {
            handlerThread = new HandlerThread("handler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            shellInteractive = new Shell.Builder().useSU().setHandler(handler).open();
        }

    }

    private void closeInteractiveShell() {
        // Closes what initializeInteractiveShell opened, even if root was gained or lost since.
        if (handlerThread != null) {
            // quitSafely, available from API 18, lets messages that are already due finish before
            // the looper stops; older versions only offer quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                handlerThread.quitSafely();
            else
                handlerThread.quit();
            // handlerThread and shellInteractive are assigned together in
            // initializeInteractiveShell, so a non-null thread goes with an opened shell.
            shellInteractive.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeInteractiveShell();
    }


    /**
     * Attaches the adapter over the storage_type titles and the child data, and routes each child
     * click to a fragment by the group it belongs to.
     */
    private void addDrawerItems() {
        mExpandableListAdapter = new ROX_ExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child label is found by group title rather than by index, and it becomes the
                // toolbar title before the fragment is switched.
                String selected = mExpandableListData.get(mExpandableListTitle.get(groupPosition)).get(childPosition).toString();
                tvTitle.setText(selected);

                // Groups are matched by title equality against positions 0, 1 and 2: 0 opens a
                // storage fragment with the storage list, 1 a library fragment, 2 a folder
                // fragment. If two titles are equal the earlier branch wins, and a group past the
                // third throws IllegalArgumentException.
                if (mExpandableListTitle.get(0).equals(mExpandableListTitle.get(groupPosition))) {
                    Log.e("CLICK_POSITION", "onChildClick: " + groupPosition);
                    mNavigationManager.showFragmentStorage(selected, storage);
                } else if (mExpandableListTitle.get(1).equals(mExpandableListTitle.get(groupPosition))) {
                    mNavigationManager.showFragmentLibrary(selected);
                } else if (mExpandableListTitle.get(2).equals(mExpandableListTitle.get(groupPosition))) {
                    mNavigationManager.showFragmentFolder(selected);
                } else {
                    throw new IllegalArgumentException("Not supported fragment type");
                }
                mDrawerLayout.closeDrawer(Gravity.START);
                // Returning false reports the click as not consumed to the ExpandableListView.
                return false;
            }
        });
    }

    /**
     * Creates the drawer toggle, which rebuilds the options menu whenever the drawer finishes
     * opening or closing, and registers it to follow drawer events.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Drawer state is restored after onCreate, so the toggle indicator is synced here, once
        // that state is known.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update itself for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a sort chooser dialog whose three rows are marked from the stored "pref_sort" value;
     * picking a row applies that order, stores it and closes the dialog.
     */
    private void actionSort() {
        LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
        final View inflateView = layoutInflater.inflate(R.layout.rox_layout_sort, null);
        RelativeLayout relative_main = inflateView.findViewById(R.id.relativ_main);
        LinearLayout linear_con = inflateView.findViewById(R.id.linear_con);
        LinearLayout linear_name = inflateView.findViewById(R.id.linera_name);
        LinearLayout linear_last_modified = inflateView.findViewById(R.id.linera_last_mofified);
        LinearLayout linear_size = inflateView.findViewById(R.id.linera_size);
        ImageView rb_name = inflateView.findViewById(R.id.rb_name);
        ImageView rb_last_modified = inflateView.findViewById(R.id.rb_last_modfied);
        ImageView rb_size = inflateView.findViewById(R.id.rb_size);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(inflateView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizes are set after show(), on views already attached to the dialog.
        dialog.show();

        ROX_Ui.setHeightWidth(mContext, relative_main, 996, 502);
        ROX_Ui.setHeight(mContext, linear_name, 115);
        ROX_Ui.setHeight(mContext, linear_last_modified, 115);
        ROX_Ui.setHeight(mContext, linear_size, 115);
        ROX_Ui.setHeightWidth(mContext, rb_size, 115, 115);
        ROX_Ui.setHeightWidth(mContext, rb_last_modified, 115, 115);
        ROX_Ui.setHeightWidth(mContext, rb_name, 115, 115);
        ROX_Ui.setMarginTop(mContext, linear_con, 100);

        // 0 is name, 1 last modified, 2 size; the default is 0 when unset, and any other stored
        // value leaves all three rows unselected.
        int sort = ROX_PreferenceUtils.getInteger(this, "pref_sort", 0);

        if (sort == 0) {
            rb_name.setSelected(true);
            rb_last_modified.setSelected(false);
            rb_size.setSelected(false);
        } else if (sort == 1) {
            rb_name.setSelected(false);
            rb_last_modified.setSelected(true);
            rb_size.setSelected(false);
        } else if (sort == 2) {
            rb_name.setSelected(false);
            rb_last_modified.setSelected(false);
            rb_size.setSelected(true);
        }

        linear_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingData(0);
                // Stored even when sortingData only asked for permission, so this choice is shown
                // as selected the next time the dialog opens.
                ROX_PreferenceUtils.putInt(mContext, "pref_sort", 0);
                dialog.dismiss();
            }
        });

        linear_last_modified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingData(1);
                ROX_PreferenceUtils.putInt(mContext, "pref_sort", 1);
                dialog.dismiss();
            }
        });

        linear_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingData(2);
                ROX_PreferenceUtils.putInt(mContext, "pref_sort", 2);
                dialog.dismiss();
            }
        });

    }


    /**
     * Applies sort to the first fragment in the manager's list that is one of seven listed types;
     * download, internal storage and root fragments match none of them and are skipped. Without
     * both permissions it shows a snackbar and requests them with code 100, whose answer arrives
     * in onRequestPermissionsResult.
     */
    private void sortingData(int sort) {

        if (ROX_Permission.hasPermission(mContext, app_permissions)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {

                if (fragment instanceof ROX_FragmentHome) {
                    ((ROX_FragmentHome) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentApk) {
                    ((ROX_FragmentApk) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentArchive) {
                    ((ROX_FragmentArchive) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentAudio) {
                    ((ROX_FragmentAudio) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentDocuments) {
                    ((ROX_FragmentDocuments) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentImages) {
                    ((ROX_FragmentImages) fragment).setSorting(sort);
                    break;
                } else if (fragment instanceof ROX_FragmentVideo) {
                    ((ROX_FragmentVideo) fragment).setSorting(sort);
                    break;
                }

            }
        } else {
            ROX_AppHelper.showSnackbar(mContext, "Please give required permission first");
            ROX_Permission.requestPermission(mContext, app_permissions, 100);
        }
    }

    /**
     * Toggles the view type of the first fragment in the list that matches one of the same seven
     * types, then sets ivViewType from that class's static holder. Unlike sorting, this does not
     * check permissions.
     */
    private void actionView() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {


            if (fragment instanceof ROX_FragmentHome) {
                ((ROX_FragmentHome) fragment).setViewType();
                // Read after setViewType, so the icon reflects the mode just switched to.
                if (ROX_FragmentHome.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentApk) {
                ((ROX_FragmentApk) fragment).setViewType();
                if (ROX_FragmentApk.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentArchive) {
                ((ROX_FragmentArchive) fragment).setViewType();
                if (ROX_FragmentArchive.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentAudio) {
                ((ROX_FragmentAudio) fragment).setViewType();
                if (ROX_FragmentAudio.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentDocuments) {
                ((ROX_FragmentDocuments) fragment).setViewType();
                if (ROX_FragmentDocuments.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentImages) {
                ((ROX_FragmentImages) fragment).setViewType();
                if (ROX_FragmentImages.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            } else if (fragment instanceof ROX_FragmentVideo) {
                ((ROX_FragmentVideo) fragment).setViewType();
                if (ROX_FragmentVideo.holder.isGrid()) {
                    ivViewType.setSelected(true);
                } else {
                    ivViewType.setSelected(false);
                }
                break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100, from sortingData, is handled; permission is re-checked through
        // ROX_Permission instead of reading grantResults, and the default storage entry is then
        // shown again.
        if (requestCode == 100) {
            if (ROX_Permission.hasPermission(mContext, app_permissions)) {
                selectFirstItemAsDefault();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the flag is not cleared, so the refresh waits for a later resume
        // where permission is held.
        if (ROX_Permission.hasPermission(mContext, app_permissions)) {
            if (isFromSetting) {
                isFromSetting = false;
                // Only the fragment in R.id.container is refreshed; the root fragment is not among
                // the types checked.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof ROX_FragmentApk) {
                    ((ROX_FragmentApk) fragment).resume();
                } else if (fragment instanceof ROX_FragmentArchive) {
                    ((ROX_FragmentArchive) fragment).resume();
                } else if (fragment instanceof ROX_FragmentAudio) {
                    ((ROX_FragmentAudio) fragment).resume();
                } else if (fragment instanceof ROX_FragmentDocuments) {
                    ((ROX_FragmentDocuments) fragment).resume();
                } else if (fragment instanceof ROX_FragmentDownload) {
                    ((ROX_FragmentDownload) fragment).resume();
                } else if (fragment instanceof ROX_FragmentHome) {
                    ((ROX_FragmentHome) fragment).resume();
                } else if (fragment instanceof ROX_FragmentImages) {
                    ((ROX_FragmentImages) fragment).resume();
                } else if (fragment instanceof ROX_FragmentInternalStorage) {
                    ((ROX_FragmentInternalStorage) fragment).resume();
                } else if (fragment instanceof ROX_FragmentVideo) {
                    ((ROX_FragmentVideo) fragment).resume();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the folder tree picked after triggerStorageAccessFramework (code
        // 3), is passed to the fragment in R.id.container; findFragmentById returns null when the
        // container is empty, so a fragment must be shown there first.
        getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a dialog explaining that baseFolder needs access; OK opens the system folder picker
     * and dismisses, Cancel shows the ROX_Permission.FAILED_SINGLE message and dismisses.
     */
    public void guideDialogForLEXA(String baseFolder) {

        final Dialog dialog = new Dialog(mContext);
        // The platform requires window features to be requested before setContentView, or it
        // throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rox_dialog_ext_perm);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final RelativeLayout containerLayout = dialog.findViewById(R.id.linar_conatiner);
        ImageView ivIcon = dialog.findViewById(R.id.iv_icon);
        final TextView description = dialog.findViewById(R.id.description);
        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById(R.id.cancel);

        ROX_Ui.setHeightWidth(mContext, containerLayout, 996, 1750);
        ROX_Ui.setHeightWidth(mContext, ivIcon, 870, 1160);
        ROX_Ui.setMarginTop(mContext, description, 90);
        // The message is needsaccesssummary, then baseFolder, then needsaccesssummary1, joined
        // with no added spaces.
        description.setText(mContext.getString(R.string.needsaccesssummary) + baseFolder + mContext.getString(R.string.needsaccesssummary1));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerStorageAccessFramework();
                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ROX_AppHelper.showSnackbar(mContext, ROX_Permission.FAILED_SINGLE);
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Opens the system document tree picker; its result comes back through onActivityResult with
     * request code 3.
     */
    public void triggerStorageAccessFramework() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 3);
    }

    /**
     * Closes an open drawer first. Otherwise each fragment in the manager's list gets a chance to
     * consume the press, and an unconsumed press either goes back by default or finishes,
     * depending on the title.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            boolean handled = false;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {

                if (fragment instanceof ROX_FragmentInternalStorage) {
                    // Each fragment's own onBackPressed returns true when it consumed the press;
                    // false lets the loop try the later fragments.
                    handled = ((ROX_FragmentInternalStorage) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentDownload) {
                    handled = ((ROX_FragmentDownload) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentHome) {
                    // Starts HomeScreen and leaves the loop with handled still false, so the title
                    // check below also runs: a title of "Home" then finishes this activity, any
                    // other title runs the default back and resets the title.
                    startActivity(new Intent(ROX_MainActivity.this, HomeScreen.class));
                    break;
                } else if (fragment instanceof ROX_FragmentRoot) {
                    handled = ((ROX_FragmentRoot) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentApk) {
                    handled = ((ROX_FragmentApk) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentArchive) {
                    handled = ((ROX_FragmentArchive) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentAudio) {
                    handled = ((ROX_FragmentAudio) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentDocuments) {
                    handled = ((ROX_FragmentDocuments) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentImages) {
                    handled = ((ROX_FragmentImages) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                } else if (fragment instanceof ROX_FragmentVideo) {
                    handled = ((ROX_FragmentVideo) fragment).onBackPressed();
                    if (handled) {
                        break;
                    }
                }

            }
            // E.g. title "Images" with no fragment consuming the press: the default back runs and
            // the title becomes "Home"; a second unconsumed press then finishes the activity.
            if (!handled) {
                if (!tvTitle.getText().toString().equalsIgnoreCase("Home")) {
                    super.onBackPressed();
                    tvTitle.setText("Home");
                } else {
                    finish();
                }

            }
        }
    }
}
