/*
 * Holds the list screen's views and switches its RecyclerView between a one-column list and a
 * two-column grid. setViews must run before setGrid or setList, because both use recyclerView.
 * Each switch removes the current spacing decoration before adding a new one, so exactly one is
 * attached at a time.
 */
package rox.smart.filemanager.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rox.smart.filemanager.R;
import rox.smart.filemanager.utils.ROX_RVGridSpacing;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_ViewHolder {
    public Context mContext;
    public RecyclerView recyclerView;
    public TextView no_data;
    public ProgressBar progressBar;

    /**
     * Tracks whichever decoration is currently attached so the next switch can remove it.
     */
    private ROX_RVGridSpacing itemDecoration;
    /**
     * Read and flipped directly by ROX_FragmentVideo.setViewType, which then calls setGrid or
     * setList through loadData.
     */
    public boolean grid = false;

    public ROX_ViewHolder(Context context) {
        // Same spacing as list mode, attached in setViews.
        itemDecoration = new ROX_RVGridSpacing(1, 10, true);

        mContext = context;
    }

    public void setViews(View view) {
        progressBar =view.findViewById(R.id.progressBar);
        // recyclerView is assigned inside this call and then sized by ROX_Ui.setWidth.
        ROX_Ui.setWidth(mContext, recyclerView = view.findViewById(R.id.rv_files), 1080);
        no_data = view.findViewById(R.id.no_data);

        recyclerView.addItemDecoration(itemDecoration);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public boolean isGrid() {
        return grid;
    }

    public void setGrid() {
        // Removing the old decoration first keeps spacings from stacking over repeated switches.
        try {
            recyclerView.removeItemDecoration(itemDecoration);
        } catch (Exception e) {
        }
        itemDecoration = new ROX_RVGridSpacing(2, 15, true);
        recyclerView.addItemDecoration(itemDecoration);
        // The grid uses no margins, while the list uses 19, 5, 19, 19.
        ROX_Ui.setMargins(mContext, recyclerView, 0, 0, 0, 0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void setList() {
        try {
            recyclerView.removeItemDecoration(itemDecoration);
        } catch (Exception e) {
        }
        ROX_Ui.setMargins(mContext, recyclerView, 19, 5, 19, 19);
        itemDecoration = new ROX_RVGridSpacing(1, 10, true);
        recyclerView.addItemDecoration(itemDecoration);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
