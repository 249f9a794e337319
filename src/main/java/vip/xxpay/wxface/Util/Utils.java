/*
 * Reads the app's own version from the package manager, builds save paths in the public Download
 * folder and starts the system installer for a downloaded APK. packageCode and versionName share
 * one lookup that yields null when the package is not found. Callers then get 0 and an empty
 * string.
 */
package vip.xxpay.wxface.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * App version, download paths and APK install.
 */
public class Utils {
    private static final String AUTHORITY = "vip.xxpay.wxface.fileprovider";

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int packageCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The file in the public Download folder named after the last path segment of the URL.
     */
    @SuppressWarnings("deprecation")
    public static String getSaveFilePath(String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            // The path is returned even if the folder could not be made.
            dir.mkdirs();
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            // A URL with no path segment, such as a bare host, is named by the hex of its hash, so
            // the same URL always maps to the same file.
            name = Integer.toHexString(url.hashCode());
        }
        return new File(dir, name).getAbsolutePath();
    }

    public static void openAPK(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N on, a file URI handed to another app throws FileUriExposedException, so
        // the file is shared through the FileProvider under AUTHORITY. getUriForFile throws if no
        // provider is set up for that authority and folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
