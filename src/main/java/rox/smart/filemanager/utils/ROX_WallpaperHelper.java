/*
 * Sets the device wallpaper from a Bitmap or an image file path off the main thread. Both static
 * helpers start a SetWallpaperTask with one of the two sources and null for the other. The task
 * decodes the file when no bitmap was given and hands the bitmap to WallpaperManager. It then
 * shows a success or failure snackbar on the main thread.
 */
package rox.smart.filemanager.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public class ROX_WallpaperHelper
{

    public static void setWallpaper(Context context, Bitmap bitmap)
    {
        new SetWallpaperTask(context, bitmap, null).execute();
    }

    public static void setWallpaper(Context context, String path)
    {
        new SetWallpaperTask(context, null, path).execute();
    }

    public static class SetWallpaperTask extends AsyncTask<Void, Void, Boolean>
    {

        Context mContext;
        Bitmap bitmap;
        String path;

        public SetWallpaperTask(Context context, Bitmap bitmap, String path)
        {
            this.mContext = context;
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean success = false;
            // A given bitmap takes priority and path is then ignored. With no bitmap, path must be
            // non-null, or new File throws NullPointerException.
            if(bitmap == null)
            {
                File file = new File(path);
                if(file.exists())
                    bitmap = BitmapFactory.decodeFile(path);
            }

            // A missing file or one that does not decode as an image sets nothing.
            if(bitmap == null)
                return false;
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
            try
            {
                // IOException and OutOfMemoryError raised while setting a large image are caught
                // and reported as failure rather than ending the task.
                wallpaperManager.setBitmap(bitmap);
                success = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            if(success)
                ROX_AppHelper.showSnackbar(mContext, "Wallpaper set successfully..");
            else
                ROX_AppHelper.showSnackbar(mContext, "Wallpaper not set..");
        }


    }

}
