/*
 * Shows a list of File objects in a RecyclerView, one rox_card_list row per file, with its name,
 * readable size and an icon. Rows are bound by index from the list given to setFiles, and taps and
 * long presses go to the OnFileItemListener with that row's File. Folders get a fixed folder image
 * at once. For any other file, each bind starts a SetIconTask that looks up album art or an APK
 * icon off the main thread, then picks a Glide load by file type. The task skips the update if the
 * row has been rebound to another path, which it checks through the icon view's tag.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The Context this adapter and its SetIconTasks load with.
     */
    public Context mContext;
    /**
     * Rows are read from this list by index. It is null until setFiles is called, and getItemCount
     * treats null as empty.
     */
    private List<File> mFiles;
    /**
     * Turns each file into the size text shown under its name.
     */
    private ROX_Storage mStorage;
    /**
     * Gets every tap and long press with no null check, so a listener has to be set before rows
     * can be touched.
     */
    private OnFileItemListener mListener;


    public ROX_FilesAdapter(Context context , OnFileItemListener itemListener) {
        mStorage = new ROX_Storage(context);
        mContext = context;
        mListener = itemListener;
    }

    /**
     * Receives the File bound to the touched row.
     */
    public interface OnFileItemListener{

        void onClick(File file);

        void onLongClick(File file);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rox_card_list,parent,false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Final so the anonymous listeners below can capture it. Each bind replaces both
        // listeners, so a recycled holder never reports its earlier file.
        final File file = mFiles.get(position);
        FileViewHolder fileHolder = (FileViewHolder) holder;
        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(file);
            }
        });
        fileHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(file);
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        fileHolder.mName.setText(file.getName());

        ROX_Ui.setHeightWidth(mContext,fileHolder.cardview,1024,164);
        ROX_Ui.setMarginTop(mContext,fileHolder.cardview,7);
        ROX_Ui.setHeightWidth(mContext,fileHolder.mIcon,164,164);
        ROX_Ui.setPadding(mContext,fileHolder.mIcon,10);
        // Marks the row's file, so an icon task started for an earlier file leaves it alone.
        fileHolder.mIcon.setTag(R.id.iv_category_icon, file.getAbsolutePath());
        if (file.isDirectory()) {

            // Set here because a recycled icon may still carry CENTER_CROP from a picture it
            // showed earlier.
            fileHolder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mContext).load(R.drawable.def__file_folder).into(fileHolder.mIcon);
        }
        else {
            // A fresh task is started on every bind. The tag set above lets an outdated task drop
            // its result.
            SetIconTask setIconTask = new SetIconTask(file.getAbsolutePath(),fileHolder.mIcon);
            setIconTask.execute();
        }
        if (file.isDirectory())
        {

            fileHolder.mSize.setVisibility(View.VISIBLE);
            // Folders and files both get their text from getReadableSize.
            fileHolder.mSize.setText(mStorage.getReadableSize(file));
        }
        else {
            fileHolder.mSize.setVisibility(View.VISIBLE);
            fileHolder.mSize.setText(mStorage.getReadableSize(file));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the adapter be attached before setFiles without
        // failing.
        if (mFiles != null)
            return mFiles.size();
        else
            return 0;
    }

    /**
     * Only swaps the list reference, with no notify call here. The RecyclerView shows the new list
     * only after the adapter is notified.
     */
    public void setFiles(List<File> files)
    {
        mFiles = files;
    }

    public void setListener(OnFileItemListener listener)
    {
        mListener = listener;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the rox_card_list views so binding does not repeat findViewById. mSize is the
     * tv_count view.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder{

        LinearLayout cardview;
        TextView mName;
        TextView mSize;
        RoundedImageView mIcon;

        FileViewHolder(View view)
        {
            super(view);
            cardview = view.findViewById(R.id.cardview);
            mName = view.findViewById(R.id.tv_name);
            mSize = view.findViewById(R.id.tv_count);
            mIcon = view.findViewById(R.id.iv_category_icon);
        }

    }

    /**
     * doInBackground does the slow lookups off the main thread, and onPostExecute applies the
     * result to the icon on the main thread.
     */
    public class SetIconTask extends AsyncTask<Void,Void,Void>
    {
        String path;
        /**
         * uri and apkIcon stay null unless doInBackground fills them for an audio or an APK path.
         */
        Uri uri;
        Drawable apkIcon;
        RoundedImageView icon;
        public SetIconTask(String path,RoundedImageView ivIcon){
            this.path = path;
            icon = ivIcon;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only audio art and APK icons need a lookup first. Every other type is decided in
            // onPostExecute from the path alone.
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
            // Suppose the row started a task for a.mp3 and was then rebound to b.jpg. The tag now
            // holds b.jpg, so the a.mp3 result is dropped here instead of overwriting the newer
            // icon.
            if (!path.equals(icon.getTag(R.id.iv_category_icon)))
                return;
            if (ROX_FileHelper.isPicture(path) || ROX_FileHelper.isVideo(path))
            {
                // Glide decodes pictures and videos straight from the file path.
                Glide.with(mContext).load(path).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        if (ROX_FileHelper.isPicture(path))
                            icon.setImageResource(R.drawable.def_images);
                        else
                            icon.setImageResource(R.drawable.def_video);

                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // Returning true tells Glide the failure is handled, so it applies no
                        // error drawable over the fallback image set above.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false lets Glide put the loaded drawable into the view itself.
                        return false;
                    }
                }).into(icon);
            }
            else if (ROX_FileHelper.isAudio(path))
            {
                // uri is null when the helper found no album image for this audio file.
                if (uri != null)
                {
                    Glide.with(mContext).load(uri).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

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
                    // Crop is set at once. The failure listener switches it to CENTER_INSIDE if
                    // the art cannot be loaded.
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setPadding(20,20,20,20);
                    Glide.with(mContext).load(R.drawable.def_audio).into(icon);

                }
            }
            else if (ROX_FileHelper.isApk(path))
            {
                // A null apkIcon means the package icon could not be read, so the generic APK
                // image is shown.
                if (apkIcon != null)
                {
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(mContext).load(apkIcon).into(icon);
                }
                else {
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setPadding(20,20,20,20);
                    Glide.with(mContext).load(R.drawable.def_apk).into(icon);

                }
            }
            else if (ROX_FileHelper.isDocs(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_document).into(icon);
            }
            else if (ROX_FileHelper.isArchive(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_zip).into(icon);
            }
            else if (ROX_FileHelper.isText(path)) {
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_text_file).into(icon);
            }
            else {
                // Paths that none of the helper checks recognize get the unknown-file image.
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setPadding(20,20,20,20);
                Glide.with(mContext).load(R.drawable.def_unknown_file).into(icon);
            }
        }
    }

}
