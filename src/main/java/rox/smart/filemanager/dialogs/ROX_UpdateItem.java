/*
 * Builds and shows a bottom sheet of actions for one file or folder path. Three things set the
 * sheet's title and which rows appear: whether the path is a directory, the caller's showMoveCopy
 * flag, and whether the path names a picture. Tapping any row closes the sheet first. Share then
 * builds and launches a send intent right here. Every other row hands its own view id and the path
 * back through DialogListener, so the caller decides what that action does. The window width is
 * applied each time the sheet is shown, from a dimension resource.
 */
package rox.smart.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_FileHelper;
import rox.smart.filemanager.storage.ROX_Storage;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_UpdateItem {

    /**
     * showMoveCopy decides whether the copy and move rows appear. The path goes through
     * ROX_Storage here only to test whether it is a directory.
     */
    public static void update(final Context context, String path, boolean showMoveCopy, final DialogListener listener) {

        Dialog mBottomSheetDialog = new BottomSheetDialog(context);

        // ROX_Storage turns the path into a File. isDir is computed once here and later decides
        // both the title text and whether the share and set-as rows are hidden.
        final ROX_Storage storage = new ROX_Storage(context);
        File file = storage.getFile(path);
        boolean isDir = file.isDirectory();

        View child = LayoutInflater.from(context).inflate(R.layout.rox_update_apk_dialog, null);

        mBottomSheetDialog.setContentView(child);
        mBottomSheetDialog.setCancelable(true);
        // A transparent window background means only the inflated layout's own background is drawn
        // behind the sheet's content.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = child.findViewById(R.id.title);
        if (isDir)
            title.setText(context.getString(R.string.folder_options));
        else
            title.setText(context.getString(R.string.file_options));

        final LinearLayout rename = child.findViewById(R.id.linear_rename);
        final LinearLayout delete = child.findViewById(R.id.linear_delete);
        final LinearLayout move = child.findViewById(R.id.linear_move);
        final LinearLayout copy = child.findViewById(R.id.linear_copy);
        final LinearLayout setas = child.findViewById(R.id.linear_setas);
        final LinearLayout share = child.findViewById(R.id.linear_share);
        final LinearLayout info = child.findViewById(R.id.linear_info);

        final ImageView ivRename = child.findViewById(R.id.iv_rename);
        final ImageView ivDelete = child.findViewById(R.id.iv_delete);
        final ImageView ivMove = child.findViewById(R.id.iv_move);
        final ImageView ivCopy = child.findViewById(R.id.iv_copy);
        final ImageView ivSetAs = child.findViewById(R.id.iv_setas);
        final ImageView ivShare = child.findViewById(R.id.iv_share);
        final ImageView ivInfo = child.findViewById(R.id.iv_info);


        // All seven rows get the same height value and, below, all seven icons the same square
        // size through ROX_Ui. Changing one value alone would leave that row out of line with the
        // rest.
        ROX_Ui.setHeight(context, rename, 120);
        ROX_Ui.setHeight(context, delete, 120);
        ROX_Ui.setHeight(context, move, 120);
        ROX_Ui.setHeight(context, copy, 120);
        ROX_Ui.setHeight(context, setas, 120);
        ROX_Ui.setHeight(context, share, 120);
        ROX_Ui.setHeight(context, info, 120);

        ROX_Ui.setHeightWidth(context, ivRename, 120, 120);
        ROX_Ui.setHeightWidth(context, ivDelete, 120, 120);
        ROX_Ui.setHeightWidth(context, ivMove, 120, 120);
        ROX_Ui.setHeightWidth(context, ivCopy, 120, 120);
        ROX_Ui.setHeightWidth(context, ivSetAs, 120, 120);
        ROX_Ui.setHeightWidth(context, ivShare, 120, 120);
        ROX_Ui.setHeightWidth(context, ivInfo, 120, 120);

        // Directories lose share and set-as here. Share stays hidden, but the set-as choice made
        // here is overwritten by the picture check below.
        if (isDir) {
            share.setVisibility(View.GONE);
            setas.setVisibility(View.GONE);
        }

        if(showMoveCopy) {
            copy.setVisibility(View.VISIBLE);
            move.setVisibility(View.VISIBLE);
        } else {
            copy.setVisibility(View.GONE);
            move.setVisibility(View.GONE);
        }

        // This runs after the directory check and sets set-as both ways, so for the set-as row
        // this test alone decides visibility.
        if(ROX_FileHelper.isPicture(path))
            setas.setVisibility(View.VISIBLE);
        else
            setas.setVisibility(View.GONE);


        // Each row dismisses the sheet before calling back, so a dialog the callback opens next
        // does not appear on top of this one.
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_rename, path);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_delete, path);
            }
        });

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_move, path);
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_copy, path);
            }
        });

        setas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_setas, path);
            }
        });

        // Share is the only row that never calls the listener. It asks FileProvider for a content
        // URI under the authority package name plus ".provider", which must match a provider the
        // app declares. It then grants the chosen app read access to that URI.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                try {
                    final Intent shareApp = new Intent();
                    shareApp.setAction(Intent.ACTION_SEND);
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() +".provider", new File(path));
                    shareApp.setDataAndType(fileUri, ROX_FileHelper.getMimeType(path));
                    shareApp.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any exception, for example a path outside the provider's configured roots,
                    // ends the share with no message shown.
                    context.startActivity(Intent.createChooser(shareApp, "Share with"));
                } catch (Exception e) { }
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                listener.onOptionClick(R.id.linear_info, path);
            }
        });

        // Runs on every show. A width dimension of 0 means full screen width. Otherwise the
        // resource value in pixels is truncated by the cast, so 600.5 px becomes 600. Height
        // always fills the parent.
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int dialog_width = (int) context.getResources().getDimension(R.dimen.bottom_sheet_dialog_width);
                if (dialog_width == 0)
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                else
                    mBottomSheetDialog.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });

        mBottomSheetDialog.show();

    }

    /**
     * Receives the tapped row's view id, such as R.id.linear_rename, and the same path string that
     * was passed to update.
     */
    public interface DialogListener {
        void onOptionClick(int optionId, String path);
    }
}
