package com.valbenia.smartpro.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A Uri for a file handed to another app (camera, crop): a content Uri from the app's
 * FileProvider on Android 7.0 and later, where file Uris are refused, a file Uri before.
 */
public class FileProviderCompat {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // must match the provider's android:authorities in the manifest
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
