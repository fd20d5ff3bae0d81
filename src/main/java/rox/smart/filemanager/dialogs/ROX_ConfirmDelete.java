/*
 * Asks the user to confirm deleting a path, with different wording for a folder and for a file.
 * Tapping the save button dismisses the dialog and hands the same path to the listener, and cancel
 * only dismisses it. The dialog does not do any deleting itself.
 */
package rox.smart.filemanager.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_ConfirmDelete {

    public interface ConfirmListener {
        void onConfirmDelete(String path);
    }

    public static void delete(Context context, String path, ConfirmListener listener) {
        String message;
        // The check is made once before showing; a path that does not exist is not a directory, so
        // it gets the file message.
        if (new ROX_Storage(context).getFile(path).isDirectory()) {
            message = "You are about to delete the folder with all it's content for real?";
        } else {
            message = "You are about to delete the file?";
        }
        // The context must be an Activity; any other Context causes a ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.rox_delete_dialog, null);
        RelativeLayout relativeMain = view.findViewById(R.id.relative_main);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvSave = view.findViewById(R.id.tv_save);
        ROX_Ui.setHeightWidth(context, relativeMain, 996, 411);
        tvMsg.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Back presses and outside taps do not close the dialog, so it ends only through the two
        // buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirmDelete(path);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
