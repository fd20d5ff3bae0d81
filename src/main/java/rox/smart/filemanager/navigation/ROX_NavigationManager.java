/*
 * Navigation entry points, each taking a menu title that picks the screen to show, plus the
 * storage volumes for storage screens.
 */
package rox.smart.filemanager.navigation;

import java.util.ArrayList;

import rox.smart.filemanager.storage.ROX_StorageUtils;

public interface ROX_NavigationManager {
    void showFragmentStorage(String title, ArrayList<ROX_StorageUtils.StorageInfo> storageList);

    void showFragmentLibrary(String title);

    void showFragmentFolder(String title);

    void showFragmentApps(String title);
}
