/*
 * Shows one row per library category (images, video, audio, documents, archives, APKs), each with
 * an icon and a label carrying that category's file count. A row's position picks both its icon
 * and its count from count_size, so the labels, the icon order and the count order must line up
 * index for index. getCategoryCounts walks the files ROX_Storage lists under a root and tallies
 * them per category, leaving out dot-named files unless the SHOW_HIDDEN preference is set.
 * CountTask runs that scan off the main thread and writes a single label once it finishes.
 */
package rox.smart.filemanager.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_RVClickListener;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These static fields are filled by the constructor and read by FileViewHolder and
     * getCategoryCounts, so an adapter must be built before either is used.
     */
    static Context context;
    /**
     * Indexed by row position in the same order as the icon cases in setmIcon, so it must hold at
     * least library.length entries or binding a row throws IndexOutOfBoundsException.
     */
    static ArrayList<Integer> count_size;
    /**
     * Row labels; the array length is the item count, and label i is shown with icon case i and
     * count i.
     */
    String[] library;
    ROX_RVClickListener rvClickListener;
    static ROX_SP sp;

    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView tv_text;

        FileViewHolder(View view) {
            super(view);
            this.mIcon = view.findViewById(R.id.iv_icon);
            this.tv_text = view.findViewById(R.id.tv_text);
            ROX_Ui.setHeightWidth(ROX_LibraryAdapter.context, this.mIcon, 160, 160);
        }

        /**
         * fileType is the row position. Values outside 0 to 5 match no case, so the view keeps
         * whatever image it already had, while the count lookup below still reads that index.
         */
        public void setmIcon(int fileType, String item_name) {
            switch (fileType) {
                case 0:
                    this.mIcon.setImageResource(R.drawable.lib_images);
                    break;
                case 1:
                    this.mIcon.setImageResource(R.drawable.lib_video);
                    break;
                case 2:
                    this.mIcon.setImageResource(R.drawable.lib_audio);
                    break;
                case 3:
                    this.mIcon.setImageResource(R.drawable.lib_documents);
                    break;
                case 4:
                    this.mIcon.setImageResource(R.drawable.lib_zip);
                    break;
                case 5:
                    this.mIcon.setImageResource(R.drawable.lib_apk);
                    break;
            }
            // For item_name "Images" and a count of 12 the label is "Images" on one line and
            // "(12)" on the next.
            this.tv_text.setText(item_name + "\n(" + ROX_LibraryAdapter.count_size.get(fileType) + ")");
        }
    }

    public ROX_LibraryAdapter(Context context, String[] library, ArrayList<Integer> countSize, ROX_RVClickListener rvClickListener) {
        ROX_LibraryAdapter.context = context;
        this.library = library;
        count_size = countSize;
        this.rvClickListener = rvClickListener;
        sp = new ROX_SP(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup container, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.rox_list_library, container, false);
        final FileViewHolder holder = new FileViewHolder(view);
        // The listener is set once per holder, and the position is read at click time, so after
        // recycling it reports the row the holder currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ROX_LibraryAdapter.this.rvClickListener.onItemClick(holder.getPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FileViewHolder) holder).setmIcon(position, this.library[position]);
    }

    @Override
    public int getItemCount() {
        return this.library.length;
    }

    /**
     * Recomputes every category count in the background and writes only the label for its own
     * position; the icon it is given is stored but not touched.
     */
    public static class CountTask extends AsyncTask<Void, Void, Void> {
        String name;
        int position;
        String text;
        ImageView mIcon;
        TextView tv_text;

        public CountTask(int position, String name, ImageView icon, TextView tv_text) {
            this.position = position;
            this.name = name;
            this.mIcon = icon;
            this.tv_text = tv_text;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans the entire external storage tree on each run, which is why it happens in
            // doInBackground rather than on the main thread.
            ArrayList<Integer> counts = ROX_LibraryAdapter.getCategoryCounts(Environment.getExternalStorageDirectory());
            for (int i = 0; i < counts.size(); i++) {
                // Leaves text as the name plus the count at position; for position 1 with 4 videos
                // that is "Videos" then "(4)". position must be 0 to 5 because counts always has
                // six entries.
                this.text = this.name + "\n(" + counts.get(this.position) + ")";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so updating the TextView is allowed here.
            this.tv_text.setText(this.text);
        }
    }

    /**
     * Returns exactly six counts in the order pictures, videos, audio, documents, archives, APKs.
     * Because of the else-if chain each file lands in the first category whose test it passes, and
     * files that pass none are not counted.
     */
    public static ArrayList<Integer> getCategoryCounts(File file) {
        ROX_Storage storage = new ROX_Storage(context);
        ArrayList<Integer> counts = new ArrayList<>();
        // The preference is read once per call, so a change only shows up on the next scan.
        boolean show_hidden = sp.getBoolean("SHOW_HIDDEN");
        ArrayList<String> pics = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        ArrayList<String> audios = new ArrayList<>();
        ArrayList<String> docs = new ArrayList<>();
        ArrayList<String> archive = new ArrayList<>();
        ArrayList<String> apks = new ArrayList<>();
        ArrayList<String> extras = new ArrayList<>();
        List<File> nestedFiles = storage.getNestedFiles(file.getPath());
        int j = 0;
        while (j < nestedFiles.size()) {
            String fileItemPath = nestedFiles.get(j).getPath();
            // Hidden means the file's own name begins with a dot; a normally named file inside a
            // dot-folder is not treated as hidden here.
            boolean isHidden = nestedFiles.get(j).getName().startsWith(".");
            // For example "a.jpg" always counts as a picture, while ".b.jpg" counts only when
            // show_hidden is true.
            if (ROX_FileHelper.isPicture(fileItemPath)) {
                if (!isHidden) {
                    pics.add(fileItemPath);
                } else if (show_hidden) {
                    pics.add(fileItemPath);
                }
            } else if (ROX_FileHelper.isVideo(nestedFiles.get(j).getPath())) {
                if (!isHidden) {
                    videos.add(fileItemPath);
                } else if (show_hidden) {
                    videos.add(fileItemPath);
                }
            } else if (ROX_FileHelper.isAudio(fileItemPath)) {
                if (!isHidden) {
                    audios.add(fileItemPath);
                } else if (show_hidden) {
                    audios.add(fileItemPath);
                }
            } else if (ROX_FileHelper.isDocs(fileItemPath)) {
                if (!isHidden) {
                    docs.add(fileItemPath);
                } else if (show_hidden) {
                    docs.add(fileItemPath);
                }
            } else if (ROX_FileHelper.isArchive(fileItemPath)) {
                if (!isHidden) {
                    archive.add(fileItemPath);
                } else if (show_hidden) {
                    archive.add(fileItemPath);
                }
            } else if (ROX_FileHelper.isApk(fileItemPath)) {
                if (!isHidden) {
                    apks.add(fileItemPath);
                } else if (show_hidden) {
                    apks.add(fileItemPath);
                }
            }
            j++;
        }
        // This order must match the case numbers in setmIcon, where 0 is images and 5 is APKs.
        counts.add(Integer.valueOf(pics.size()));
        counts.add(Integer.valueOf(videos.size()));
        counts.add(Integer.valueOf(audios.size()));
        counts.add(Integer.valueOf(docs.size()));
        counts.add(Integer.valueOf(archive.size()));
        counts.add(Integer.valueOf(apks.size()));
        return counts;
    }
}
