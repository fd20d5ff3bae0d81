/*
 * Shows files held in a SortedList, ordered through a ROX_Callback, in a RecyclerView whose row
 * layout and list or grid mode are fixed at construction. setFiles turns paths into File items.
 * remove, update(int, String) and clear edit the sorted list in place. update(int) asks the
 * callback to change its ordering and, if the callback reports a change, re-inserts every item.
 * Each bind fills the name and either an item count or a size, then starts a SetIconTask that
 * loads a type-based icon, adding extra padding in list mode. Clicks are reported with the File
 * and the position it was bound at.
 */
package rox.smart.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_Callback;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_GridAdapter extends RecyclerView.Adapter<ROX_GridAdapter.CategoryHolder>{

    Context mContext;
    ArrayList<String> fileList = new ArrayList<>();
    ROX_Storage mStorage;
    /**
     * Layout resource inflated for every holder.
     */
    int layout;
    /**
     * When false (list mode), holders are resized at creation and icon tasks add padding.
     */
    boolean isGrid;
    /**
     * All reads by position go through this list, which keeps the order its callback defines.
     */
    private SortedList<File> items;
    /**
     * Built with this adapter. items uses it for ordering, and update(int) asks it whether the
     * order changed.
     */
    private ROX_Callback callback;
    public OnFileItemListener clickListener;

    public ROX_GridAdapter(Context context,boolean isGrid,int layout,OnFileItemListener listener) {
        mContext = context;
        clickListener = listener;
        this.layout = layout;
        this.isGrid = isGrid;
        mStorage = new ROX_Storage(context);

        // The callback must exist before the SortedList, which takes it in its constructor.
        callback = new ROX_Callback(mContext,this);
        items = new SortedList<>(File.class,callback);
    }


    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder,final int position) {

        // The path is read from the sorted list at bind time, and the click handlers build a new
        // File from it.
        final String path = items.get(position).getAbsolutePath();
        holder.setIcon(path);

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at this bind. refresh rebinds every row so the
                // captured value matches again after an item moves.
                clickListener.onClick(new File(path),position);
            }
        });


        holder.cardview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onLongClick(new File(path),position);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void remove(int position) {

        // Looks up the item, then removes it by value. SortedList locates it through the
        // callback's comparison.
        items.remove(items.get(position));
    }

    /**
     * Puts the new File in place of the item at pos; updateItemAt may move it to its sorted slot.
     */
    public void update(int pos,String path)
    {

        items.updateItemAt(pos,new File(path));
        // updateItemAt can move the item. Rebinding every row refreshes the positions captured by
        // the click handlers.
        refresh();
    }

    public void refresh()
    {
        // Notifies each index from 0 to count − 1. For example, 5 items give 5 notifyItemChanged
        // calls, each rebinding one row.
        for (int i = 0; i < getItemCount(); i++) {

            notifyItemChanged(i);
        }
    }
    /**
     * Adds to whatever items already holds without clearing it, so a second call merges both sets.
     * files must be an ArrayList, because it is cast.
     */
    public void setFiles(List<String> files)
    {
        fileList =(ArrayList<String>) files;
        for (int i = 0; i< files.size(); i++)
        {

            // Each add inserts the File at its sorted position.
            items.add(new File(files.get(i)));
        }
    }

    public void update(int pos)
    {
        // Re-adds all items so the sorted list is rebuilt with the new sort order
        if (callback.update(pos)) {

            // The snapshot is taken before clear, because clear empties items and the snapshot is
            // what addAll puts back in the new order.
            ArrayList<File> coll = getItems();
            clear();
            addAll(coll);
        }
    }

    public void addAll(Collection<File> coll) {

        // SortedList places the whole batch into sorted position together.
        items.addAll(coll);
    }

    private ArrayList<File> getItems() {
        // Copies the items in their current sorted order into a new list.
        ArrayList<File> coll = new ArrayList<File>();
        for (int i = 0; i < getItemCount(); i++) {
            coll.add(get(i));
        }
        return coll;
    }

    public File get(int i) {
        return items.get(i);
    }

    public void clear() {
        // Removes from the last index so the remaining indices never shift. On an empty list the
        // loop does not run.
        while (items.size() > 0) {
            items.removeItemAt(items.size() - 1);
        }
    }

    /**
     * Like a plain click listener, but it also passes the position the row was bound at.
     */
    public interface OnFileItemListener{

        void onClick(File file,int pos);

        void onLongClick(File file,int pos);
    }

    /**
     * Non-static because it reads isGrid, mContext and mStorage from the adapter.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder{

        RoundedImageView icon;
        TextView tvName,tvCount;
        LinearLayout cardview;

        public CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_category_icon);
            tvName = view.findViewById(R.id.tv_name);
            tvCount = view.findViewById(R.id.tv_count);
            cardview = view.findViewById(R.id.cardview);


            // List mode resizes the card and icon once, when the holder is created. Grid rows keep
            // the sizes from their layout.
            if (!isGrid) {


                ROX_Ui.setHeightWidth(mContext,cardview,1024,164);
                ROX_Ui.setMarginTop(mContext,cardview,14);
                ROX_Ui.setHeightWidth(mContext,icon,164,164);
            }
        }

        public void setIcon(String path)
        {

            File file = new File(path);
            tvName.setText(file.getName());
            // Marks the row's file, so an icon task started for an earlier file leaves it alone.
            icon.setTag(R.id.iv_category_icon, path);


            // A folder gets a fixed image and a count line. If mStorage.getFiles returns 3
            // entries, the text reads "3 items", recomputed on every bind.
            if (file.isDirectory()) {

                icon.setPadding(10,10,10,10);
                Glide.with(mContext).load(R.drawable.def__file_folder).into(icon);
                tvCount.setText(mStorage.getFiles(file.getAbsolutePath()).size() + " items");
            }
            else {

                // A file shows its readable size instead, and its icon is chosen later by a task.
                tvCount.setText(mStorage.getReadableSize(file));

                SetIconTask setIconTask = new SetIconTask(path,icon);
                setIconTask.execute();
            }

        }
    }

    /**
     * Inner class because it needs mContext and isGrid. doInBackground runs off the main thread
     * and onPostExecute on it.
     */
    public class SetIconTask extends AsyncTask<Void,Void,Void>
    {
        String path;
        Uri uri;
        Drawable apkIcon;
        RoundedImageView icon;
        public SetIconTask(String path,RoundedImageView ivIcon){
            this.path = path;
            icon = ivIcon;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only audio art and APK icons need a lookup before the icon can be picked.
            if (ROX_FileHelper.isAudio(path))
            {
                uri = ROX_FileHelper.getAudioAlbumImageContentUri(mContext,path);
            }
            else if (ROX_FileHelper.isApk(path))
            {

                apkIcon =  ROX_FileHelper.getApkIcon(mContext,path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the result if the holder has since been bound to a different path, for example
            // a row that moved from a.mp3 to b.jpg before the a.mp3 task finished.
            if (!path.equals(icon.getTag(R.id.iv_category_icon)))
                return;

            // Base list-mode padding of 10. The branches that show default images raise it to 20,
            // again only in list mode.
            if (!isGrid)
                icon.setPadding(10,10,10,10);

            if (ROX_FileHelper.isPicture(path) || ROX_FileHelper.isVideo(path))
            {

                // Glide decodes pictures and videos straight from the path.
                Glide.with(mContext).load(path).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        if (ROX_FileHelper.isPicture(path))
                            icon.setImageResource(R.drawable.def_images);
                        else
                            icon.setImageResource(R.drawable.def_video);

                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // Returning true marks the failure as handled, so Glide applies no error
                        // drawable over the fallback.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false lets Glide set the loaded drawable itself.
                        return false;
                    }
                }).into(icon);
            }
            else if (ROX_FileHelper.isAudio(path))
            {
                // uri is null when no album image was found for this audio file.
                if (uri != null)
                {
                    Glide.with(mContext).load(uri).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            if (!isGrid)
                                icon.setPadding(20,20,20,20);
                            icon.setImageResource(R.drawable.def_audio);
                            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            return false;
                        }
                    }).into(icon);
                    // Crop applies at once. The failure listener switches it to CENTER_INSIDE if
                    // the art fails to load.
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (!isGrid)
                        icon.setPadding(20,20,20,20);
                    Glide.with(mContext).load(R.drawable.def_audio).into(icon);

                }
            }
            else if (ROX_FileHelper.isApk(path))
            {
                // A null apkIcon means the package icon could not be read, so the generic APK
                // image is used.
                if (apkIcon != null)
                {
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load(apkIcon).into(icon);
                }
                else {
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (!isGrid)
                        icon.setPadding(20,20,20,20);
                    Glide.with(mContext).load(R.drawable.def_apk).into(icon);

                }
            }
            else if (ROX_FileHelper.isDocs(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!isGrid)
                    icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_document).into(icon);
            }
            else if (ROX_FileHelper.isArchive(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!isGrid)
                    icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_zip).into(icon);
            }
            else if (ROX_FileHelper.isText(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!isGrid)
                    icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_text_file).into(icon);
            }
            else {

                // Any path the helper checks do not recognize gets the unknown-file image.
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!isGrid)
                    icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_unknown_file).into(icon);
            }
        }
    }
}
