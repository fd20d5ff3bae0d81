/*
 * Shows a dialog that collects a name, some text and an encrypt choice, and hands them to the
 * caller's listener when Save is pressed. The dialog is built, stored in the static field the
 * click listeners read at click time, and then shown.
 */
package rox.smart.filemanager.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import rox.smart.filemanager.R;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_NewFile {
    /**
     * The button listeners reach the dialog through this field. Each call replaces it.
     */
    private static AlertDialog dialog;

    public interface DialogListener {
        void onNewFile(String name, String content, boolean encrypt);
    }

    /**
     * listener receives the bare file name, the text to write and whether to encrypt it. Nothing
     * is created here.
     */
    public static void file(Context context, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.rox_new_file_dialog, null, false);
        RelativeLayout relativeMain = view.findViewById(R.id.relative_main);
        final EditText edtName = view.findViewById(R.id.new_name);
        final EditText edtContent = view.findViewById(R.id.file_content);
        final CheckBox cbEncrypt = view.findViewById(R.id.cb_encrypt);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        final TextView tvSave = view.findViewById(R.id.tv_save);
        // 996 by 900 design units, scaled to the screen the same way as the other screens.
        ROX_Ui.setHeightWidth(context, relativeMain, 996, 900);
        // Save stays disabled until a name is typed, so onNewFile never receives an empty name,
        // though a name of only spaces passes.
        ROX_NewFolder.enableWhenNamed(edtName, tvSave);
        builder.setView(view);
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Name and content are passed exactly as typed, with no trimming and no check for
                // path separators.
                listener.onNewFile(edtName.getText().toString(), edtContent.getText().toString(), cbEncrypt.isChecked());
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
