/*
 * Positions index the title list first and then that title's child list in the map, so the two
 * collections must agree. Group and child rows are inflated from rox_nav_group and rox_nav_child.
 * A recycled view is reused when the list hands one over, and only its text is set again.
 */
package rox.smart.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import rox.smart.filemanager.R;

/**
 * Drawer list: one group per title, in the order of the titles list, with its children taken
 * from the map under that title.
 */
public class ROX_ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Both collections are held by reference as passed, not copied.
     */
    private List<String> mExpandableListTitle;
    private HashMap<String, List<String>> mExpandableListDetail;
    private LayoutInflater mLayoutInflater;

    public ROX_ExpandableListAdapter(Context context, List<String> expandableListTitle,
                                     HashMap<String, List<String>> expandableListDetail) {
        mExpandableListTitle = expandableListTitle;
        mExpandableListDetail = expandableListDetail;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mExpandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title needs an entry in the map. For a title missing from it, get returns null and
        // this call throws NullPointerException.
        return mExpandableListDetail.get(mExpandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mExpandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mExpandableListDetail.get(mExpandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id repeats across groups; hasStableIds returning
        // false is consistent with that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever else it had, so all per-row state must be set in this
        // method.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.rox_nav_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_nav_group)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.rox_nav_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_nav_child)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, so the list's child click listener fires for all of them.
        return true;
    }
}
