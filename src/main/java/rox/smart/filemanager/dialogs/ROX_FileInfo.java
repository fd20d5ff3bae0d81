/*
 * Opens a bottom sheet describing one path: its name, full path, size and last-modified date. For
 * a folder the size field shows the number of direct entries under an "Items" label; for a file it
 * shows the readable size from ROX_Storage. The title also switches between folder and file
 * wording. The width logic on show matches the add-item sheet.
 */
package rox.smart.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.Date;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_DateTimeHelper;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_FileInfo {
    public static void update(final Context context, String path) {
        final Dialog dialog = new BottomSheetDialog(context);
        String item_size;
        // This decides only the title; the size branch below checks the directory state again
        // through a new File.
        boolean isFolder = new ROX_Storage(context).getFile(path).isDirectory();
        View view = LayoutInflater.from(context).inflate(R.layout.rox_dialog_file_info, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout name = view.findViewById(R.id.name);
        LinearLayout pathRow = view.findViewById(R.id.path);
        LinearLayout size = view.findViewById(R.id.size);
        LinearLayout date = view.findViewById(R.id.date);
        ROX_Ui.setHeight(context, name, 120);
        ROX_Ui.setHeight(context, pathRow, 120);
        ROX_Ui.setHeight(context, size, 120);
        ROX_Ui.setHeight(context, date, 120);
        ((TextView) view.findViewById(R.id.title)).setText(isFolder ? "Folder Information" : "File Information");
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_path = view.findViewById(R.id.tv_path);
        TextView tv_item = view.findViewById(R.id.tv_item);
        // Lets a long path scroll inside its TextView rather than being cut off.
        tv_path.setMovementMethod(new ScrollingMovementMethod());
        TextView tv_size = view.findViewById(R.id.tv_size);
        TextView tv_date = view.findViewById(R.id.tv_date);
        File file = new File(path);
        String item_name = file.getName();
        if (file.isDirectory()) {
            // list() returns null when the folder can't be read
            String[] children = file.list();
            // Counts direct entries only, dot-named ones included; a folder holding 3 entries
            // shows "3", and an unreadable one shows "0".
            int len = children != null ? children.length : 0;
            // The label changes only for folders; for files the layout's own label text stays.
            tv_item.setText("Items : ");
            item_size = len + "";
        } else {
            item_size = new ROX_Storage(context).getReadableSize(file);
        }
        // lastModified gives milliseconds since 1970, or 0 if the file is missing or cannot be
        // read, which then displays as the start of that epoch.
        Date file_date = new Date(file.lastModified());
        String item_date = "Created on :" + ROX_DateTimeHelper.getDate(ROX_DateTimeHelper.pattern_7, file_date);
        tv_name.setText(item_name);
        tv_path.setText(path);
        tv_size.setText(item_size);
        tv_date.setText(item_date);
        // A width dimension of 0 gives full width, and any other value sets a fixed pixel width.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface di) {
                int width = (int) context.getResources().getDimension(R.dimen.bottom_sheet_dialog_width);
                dialog.getWindow().setLayout(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
        dialog.show();
    }
}
