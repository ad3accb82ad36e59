// Stand-in for Croperino's CroperinoFileUtil: the storage permission, folder and temp file that the
// crop screen works on.
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE, 1);
        }
    }

    public static void setupDirectory(Context context) {
        getTempFile().getParentFile().mkdirs();
    }

    public static File getTempFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), CroperinoConfig.directory),
                CroperinoConfig.imageName);
    }

    /** Copies the picked image into the temp file. */
    public static void newGalleryFile(Intent data, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            in.transferTo(out);
        } catch (IOException e) {
            Log.w("Croperino", "could not copy the picked image", e);
        }
    }
}
