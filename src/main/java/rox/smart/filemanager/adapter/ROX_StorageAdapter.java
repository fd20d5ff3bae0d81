/*
 * Fills a list with one row per storage volume, showing its name, a free and total size line, an
 * icon and a progress bar of used space. Rows keep their child views in a MyViewHolder stored as
 * the view's tag, so a reused view skips the lookups and sizing. Every position reports its own
 * view type.
 */
package rox.smart.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rox.smart.filemanager.R;
import rox.smart.filemanager.roundcornerprogressbar.ROX_RoundCornerProgressBar;
import rox.smart.filemanager.storage.ROX_StorageUtils;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_StorageAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the constructor argument, so the adapter reads the caller's
     * list directly.
     */
    ArrayList<ROX_StorageUtils.StorageInfo> dataList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;

    class MyViewHolder {

        LinearLayout ll_main;

        ROX_RoundCornerProgressBar rp_progress;

        TextView size;

        TextView title;

        ImageView storage;

        MyViewHolder(View container) {
            this.title = container.findViewById(R.id.st_title);
            this.size = container.findViewById(R.id.st_size);
            this.storage = container.findViewById(R.id.iv_storage);
            this.rp_progress = container.findViewById(R.id.rp_progress);
            this.ll_main = container.findViewById(R.id.ll_main);
            // Sizing and margins are applied only when a row is first inflated, not on each
            // rebind.
            ROX_Ui.setHeightWidth(ROX_StorageAdapter.this.mContext, this.ll_main, 1024, 164);
            ROX_Ui.setMarginTop(ROX_StorageAdapter.this.mContext, this.ll_main, 28);
            ROX_Ui.setHeightWidth(ROX_StorageAdapter.this.mContext, this.storage, 164, 164);
        }
    }

    public ROX_StorageAdapter(Context context, ArrayList<ROX_StorageUtils.StorageInfo> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ROX_StorageUtils.StorageInfo getItem(int position) {
        return this.dataList.get(position);
    }

    /**
     * With one type per position, ListView only hands back a convertView that was built for this
     * same position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * ListView needs a count of at least 1, so an empty list falls back to the base class value.
     */
    public int getViewTypeCount() {
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    public int getCount() {
        return this.dataList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        ROX_StorageUtils.StorageInfo item = this.dataList.get(position);
        // A new row is inflated only when there is nothing to reuse; the tag carries its holder
        // for later calls.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.rox_list_storage_row, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getName());
        // The comparison ignores case, so "internal storage" also gets the internal icon; any
        // other name gets the external icon.
        if (item.getName().equalsIgnoreCase("Internal Storage")) {
            holder.storage.setImageResource(R.drawable.internal_storage);
        } else {
            holder.storage.setImageResource(R.drawable.external_storage);
        }
        holder.size.setText(item.getFree() + " free / " + item.getTotal() + " Total");
        float max = item.getMax();
        // Used space is max minus available; with max 64 and available 20 the bar shows 44 out of
        // 64.
        float used = max - item.getAvailable();
        holder.rp_progress.setMax(max);
        holder.rp_progress.setProgress(used);
        return convertView;
    }
}
