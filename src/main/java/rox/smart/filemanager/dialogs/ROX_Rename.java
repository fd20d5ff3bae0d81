/*
 * Shows a rename dialog with the current name read-only and an editable field prefilled with that
 * name minus its last extension. Save starts disabled and is enabled only once the field is edited
 * to non-empty text. Save builds the new path in the same parent folder from the typed text alone
 * and passes the old and new paths to the listener. The listener does the actual renaming.
 */
package rox.smart.filemanager.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_Rename {
    /**
     * Kept in a static field so the click handlers, built before create(), can reach the dialog;
     * each call to rename replaces it.
     */
    private static AlertDialog dialog;

    public interface DialogListener {
        void onRename(String oldPath, String newPath);
    }

    public static void rename(Context context, final String path, final DialogListener listener) {
        final ROX_Storage storage = new ROX_Storage(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rox_rename_dialog, null, false);
        RelativeLayout relativeMain = view.findViewById(R.id.relative_main);
        final EditText currentName = view.findViewById(R.id.current_name);
        final EditText edtNewName = view.findViewById(R.id.new_name);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        final TextView tvSave = view.findViewById(R.id.tv_save);
        ROX_Ui.setHeightWidth(context, relativeMain, 996, 669);
        final File file = storage.getFile(path);
        currentName.setText(file.getName());
        final String parent = file.getParent();
        currentName.setEnabled(false);
        String fileName = file.getName();
        // The cut is made at the last dot: "report.final.pdf" becomes "report.final", "notes"
        // stays as it is, and ".hidden" becomes an empty string.
        edtNewName.setText(fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        edtNewName.setSelectAllOnFocus(true);
        edtNewName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                boolean enabled = true;
                // Clearing the field disables Save, so an empty name cannot be submitted.
                if (s == null || s.length() <= 0) {
                    enabled = false;
                }
                tvSave.setEnabled(enabled);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        builder.setView(view);
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Only the typed text is used, so renaming "a.txt" in "/sdcard/Docs" by typing "b"
                // gives "/sdcard/Docs/b".
                String newPath = edtNewName.getText().toString();
                // getParent is null when the path has no parent part, and then the new path is
                // just the typed name.
                if (parent != null) {
                    newPath = parent + File.separator + newPath;
                }
                listener.onRename(file.getPath(), newPath);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Assigned before show, so the field is set before any click can reach dismiss.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Posted so it runs after the dialog is set up, leaving Save disabled until an edit passes
        // the watcher's check.
        view.post(new Runnable() {
            public void run() {
                tvSave.setEnabled(false);
            }
        });
        dialog.show();
    }
}
