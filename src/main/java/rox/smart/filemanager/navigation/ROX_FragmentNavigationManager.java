/*
 * Maps a menu title to a fragment, shows or hides the activity's view-type and sort icons, and
 * swaps the fragment into R.id.container. A single shared instance comes from obtain, which
 * rebinds it to the given activity on every call so the latest activity's fragment manager is
 * used. Titles are matched ignoring case, and an unmatched title does nothing. Library categories
 * show both icons, while storage and folder browsers hide them.
 */
package rox.smart.filemanager.navigation;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import rox.smart.filemanager.R;
import rox.smart.filemanager.ROX_MainActivity;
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
import rox.smart.filemanager.storage.ROX_StorageUtils;

public class ROX_FragmentNavigationManager implements ROX_NavigationManager {

    private FragmentManager mFragmentManager;

    private ROX_MainActivity mActivity;

    /**
     * Creates the instance once and reconfigures it on every call; the show methods need it to
     * have been called, since mActivity is null until configure runs.
     */
    public static ROX_FragmentNavigationManager obtain(ROX_MainActivity activity) {
        if (sInstance == null) {
            sInstance = new ROX_FragmentNavigationManager();
        }
        sInstance.configure(activity);
        return sInstance;
    }

    /**
     * Holds the last activity passed to obtain for as long as the instance lives.
     */
    private static ROX_FragmentNavigationManager sInstance;

    private void configure(ROX_MainActivity activity) {
        mActivity = activity;
        mFragmentManager = mActivity.getSupportFragmentManager();
    }


    /**
     * Titles are matched ignoring case, and an unmatched title does nothing. "Internal Storage"
     * reads storageList index 0 and "SD card" reads index 1. With fewer than two entries, the SD card
     * case throws IndexOutOfBoundsException.
     */
    @Override
    public void showFragmentStorage(String title, ArrayList<ROX_StorageUtils.StorageInfo> storageList) {

        if (title.equalsIgnoreCase("Home")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentHome.newInstance(title), false);
        } else if (title.equalsIgnoreCase("Internal Storage")) {
            mActivity.ivViewType.setVisibility(View.GONE);
            mActivity.ivSort.setVisibility(View.GONE);
            showFragment(ROX_FragmentInternalStorage.newInstance(storageList.get(0).getPath()), false);
        } else if (title.equalsIgnoreCase("SD card")) {
            mActivity.ivViewType.setVisibility(View.GONE);
            mActivity.ivSort.setVisibility(View.GONE);
            showFragment(ROX_FragmentInternalStorage.newInstance(storageList.get(1).getPath()), false);
        }

    }

    @Override
    public void showFragmentLibrary(String title) {

        if (title.equalsIgnoreCase("images")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentImages.newInstance(title), false);
        } else if (title.equalsIgnoreCase("Video")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentVideo.newInstance(title), false);
        } else if (title.equalsIgnoreCase("Audio")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentAudio.newInstance(title), false);
        }else if (title.equalsIgnoreCase("Documents")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentDocuments.newInstance(title), false);
        } else if (title.equalsIgnoreCase("Archive")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentArchive.newInstance(title), false);
        } else if (title.equalsIgnoreCase("APK")) {
            mActivity.ivViewType.setVisibility(View.VISIBLE);
            mActivity.ivSort.setVisibility(View.VISIBLE);
            showFragment(ROX_FragmentApk.newInstance(title), false);
        }
    }


    @Override
    public void showFragmentFolder(String title) {

        if (title.equalsIgnoreCase("Download")) {
            mActivity.ivViewType.setVisibility(View.GONE);
            mActivity.ivSort.setVisibility(View.GONE);
            showFragment(ROX_FragmentDownload.newInstance(title), false);
        } else if (title.equalsIgnoreCase("Root")) {
            mActivity.ivViewType.setVisibility(View.GONE);
            mActivity.ivSort.setVisibility(View.GONE);
            showFragment(ROX_FragmentRoot.newInstance(title), false);
        }
    }

    /**
     * Empty, so any title is ignored and no fragment is shown.
     */
    @Override
    public void showFragmentApps(String title) {

    }

    /**
     * Replaces the current fragment and pushes the change onto the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity's state is saved,
     * and executePendingTransactions runs it at once, so the new fragment is in place when this
     * returns.
     */
    private void showFragment(Fragment fragment, boolean add) {

        FragmentManager fm = mFragmentManager;
        FragmentTransaction ft = fm.beginTransaction()
                .replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
