/*
 * Shows a bottom sheet with two choices, new folder and new file. A tap dismisses the sheet and
 * passes the tapped option's view id to the listener. The sheet width is fixed when it is shown,
 * taken from a dimension resource.
 */
package rox.smart.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import rox.smart.filemanager.R;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_AddItem {
    public static void add(final Context context, final ROX_DialogListener listener) {
        final Dialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.rox_add_items_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout linear_new_folder = view.findViewById(R.id.linear_new_folder);
        LinearLayout linear_new_file = view.findViewById(R.id.linear_new_file);
        ImageView iv_new_folder = view.findViewById(R.id.iv_new_folder);
        ImageView iv_new_file = view.findViewById(R.id.iv_new_file);
        ROX_Ui.setHeight(context, linear_new_folder, 120);
        ROX_Ui.setHeight(context, linear_new_file, 120);
        ROX_Ui.setHeightWidth(context, iv_new_folder, 120, 120);
        ROX_Ui.setHeightWidth(context, iv_new_file, 120, 120);
        // The sheet is dismissed before the callback, so it is already closing when the listener
        // reacts.
        linear_new_folder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionClick(R.id.linear_new_folder, null);
            }
        });
        view.findViewById(R.id.linear_new_file).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionClick(R.id.linear_new_file, null);
            }
        });
        // The width is applied in onShow because the window layout is set only once the dialog is
        // showing. A dimension of 0 means full width; the height is always MATCH_PARENT.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface arg0) {
                // getDimension returns pixels as a float, and the cast drops the fraction, so
                // 600.7 becomes 600.
                int width = (int) context.getResources().getDimension(R.dimen.bottom_sheet_dialog_width);
                dialog.getWindow().setLayout(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
        dialog.show();
    }
}
