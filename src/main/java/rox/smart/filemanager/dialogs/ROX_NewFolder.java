/*
 * Shows a one-field dialog for a folder name and passes the typed name to the listener when Create
 * is pressed. enableWhenNamed is shared with ROX_NewFile, so both dialogs keep their save button
 * off until a name is typed.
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

import rox.smart.filemanager.R;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_NewFolder {
    /**
     * The button listeners reach the dialog through this field. Each call replaces it.
     */
    private static AlertDialog dialog;

    public interface DialogListener {
        void onNewFolder(String name);
    }

    /**
     * listener receives the bare folder name. Nothing is created here.
     */
    public static void folder(Context context, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.rox_new_folder_dialog, null, false);
        RelativeLayout relativeMain = view.findViewById(R.id.relative_main);
        final EditText edtName = view.findViewById(R.id.new_name);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        final TextView tvSave = view.findViewById(R.id.tv_save);
        // 996 by 520 design units, shorter than the new-file dialog because there is no content
        // field.
        ROX_Ui.setHeightWidth(context, relativeMain, 996, 520);
        enableWhenNamed(edtName, tvSave);
        builder.setView(view);
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The name is passed as typed: spaces and separators are neither removed nor
                // checked here.
                listener.onNewFolder(edtName.getText().toString());
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // create runs after the listeners are attached, but they read the field only on click,
        // when it already holds this dialog.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The name starts empty, so Create starts disabled, and it stays disabled while the name is empty.
     */
    static void enableWhenNamed(EditText edtName, final TextView tvSave) {
        tvSave.setEnabled(false);
        // afterTextChanged runs after every edit, so clearing the field turns the button off
        // again. Any non-empty text, even spaces, turns it on.
        edtName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                tvSave.setEnabled(s != null && s.length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
}
