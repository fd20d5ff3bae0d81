/*
 * Builds the map from group titles to child labels for an expandable storage, library and folder
 * list. Group title 0 maps to storage, 1 to library and 2 to folder.
 */
package rox.smart.filemanager.datasource;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_StorageUtils;

public class ROX_ExpandableListData {
    public static HashMap<String, List<String>> getData(Context context) {
        HashMap<String, List<String>> expandableListDetail = new HashMap<>();
        List<String> group = Arrays.asList(context.getResources().getStringArray(R.array.storage_type));
        // When exactly one storage volume is found the storage2 labels are used; otherwise the
        // storage1 labels are used.
        List<String> storage = Arrays.asList(ROX_StorageUtils.getStorageList2(context).size() == 1 ? context.getResources().getStringArray(R.array.storage2) : context.getResources().getStringArray(R.array.storage1));
        List<String> library = Arrays.asList(context.getResources().getStringArray(R.array.library));
        List<String> folder = Arrays.asList(context.getResources().getStringArray(R.array.folder));
        // A HashMap does not keep insertion order, so these puts do not set the display order; if
        // two group titles are equal, the later put replaces the earlier list.
        expandableListDetail.put(group.get(2), folder);
        expandableListDetail.put(group.get(1), library);
        expandableListDetail.put(group.get(0), storage);
        return expandableListDetail;
    }
}
