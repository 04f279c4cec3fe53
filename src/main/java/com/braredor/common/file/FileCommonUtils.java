package com.braredor.common.file;

import android.graphics.Bitmap;

import com.braredor.common.weight.model.FileItemTableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCommonUtils {

    /**
     * The item's folder, ending in a separator.
     */
    public static String getAbsolutePath(FileItemTableModel model) {
        return new File(model.getResultPath()).getAbsolutePath() + File.separator;
    }

    /**
     * The name of the item's image for a filter: 0 is the page as scanned.
     */
    public static String getFileName(int filter) {
        return filter + ".jpg";
    }

    public static boolean saveBitmapToGallery(boolean isJpeg, String dir, String name, Bitmap bitmap) {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
