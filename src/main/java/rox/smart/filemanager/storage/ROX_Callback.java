package rox.smart.filemanager.storage;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.io.File;

import rox.smart.filemanager.utils.ROX_PreferenceUtils;

/**
 * Keeps files sorted for a RecyclerView: directories first, then by the criterion saved under
 * "pref_sort".
 */
public class ROX_Callback extends SortedListAdapterCallback<File> {
    private int criteria;

    public ROX_Callback(Context context,RecyclerView.Adapter adapter){
        super(adapter);
        criteria = ROX_PreferenceUtils.getInteger(context,"pref_sort",0);
    }

    @Override
    public int compare(File lhs, File rhs) {

        // directories always come before files
        boolean isLeftDirectory = lhs.isDirectory(), isRightDirectory = rhs.isDirectory();
        // A directory and a file never tie, so mixed pairs skip the criterion entirely.
        if(isLeftDirectory != isRightDirectory)
            return isLeftDirectory ? -1 : 1;

        // sort criteria: 0 = name, 1 = date, 2 = size
        switch(criteria) {

            case 0:
                return ROX_FileUtils.compareName(lhs, rhs);

            case 1:
                return ROX_FileUtils.compareDate(lhs, rhs);

            case 2:
                return ROX_FileUtils.compareSize(lhs, rhs);
        }

        // An unknown criterion makes all same-kind entries compare equal.
        return 0;
    }

    /**
     * File.equals compares paths only, so a file whose size or date changed still counts as
     * unchanged.
     */
    @Override
    public boolean areContentsTheSame(File oldItem, File newItem) {
        // items are same if they are the same file.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(File item1, File item2) {
        // items are the same if the files are same.
        return item1.equals(item2);
    }

    /**
     * Returns true only when the criterion actually changed. Entries already in the list are not
     * reordered by this call.
     */
    public boolean update(int criteria) {
        // update the instance only if needed
        if(criteria == this.criteria)
            return false;

        this.criteria = criteria;
        return true;
    }

}
