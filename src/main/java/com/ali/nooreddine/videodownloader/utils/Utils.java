/*
 * Static helpers for link classification, date and duration formatting, feature and ad switches,
 * permission checks, asset image loading, and crash and analytics logging. Every preference read
 * and write goes to one private SharedPreferences file named AllInOneDownloader, reached through
 * the application context of MyAppController's instance. Switches such as yt_enabled_remote or
 * fb_enabled are therefore read from the same store the save methods write to. Writes use commit,
 * which blocks until the value is stored.
 */
package com.ali.nooreddine.videodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.MyAppController;
import com.ali.nooreddine.videodownloader.PermissionHandler;
import com.ali.nooreddine.videodownloader.PermissionRequester;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Utils {
    public static void printLog(String tag, String log) {
    }

    public static int getVideoType(String url) {
        // Checks run in this order and the first substring match wins, so a link holding both
        // "youtu" and "facebook" returns 1, and a TikTok link without the vm.tiktok.com host falls
        // through to 0.
        if (url.contains("youtu")) {
            return 1;
        } else if (url.contains("facebook")) {
            return 2;
        } else if (url.contains("twitter")) {
            return 3;
        } else if (url.contains("instagram")) {
            return 4;
        } else if (url.contains("vm.tiktok.com")) {
            return 5;
        } else if (url.contains("vimeo.com")) {
            return 6;
        }else if (url.contains("dailymotion.com")){
            return 7;
        }
        else {
            return 0;
        }
    }

    public static String getDate(long milliSeconds) {
        // "xx" is returned if formatting throws; the month/day/year pattern uses the device's
        // default locale.
        String dateTime = "xx";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            Date date = new Date(milliSeconds);
            dateTime = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    public static String getReadableDuration(long milliSeconds) {
        // Minutes are not capped at 60: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so
        // "02:05", while 3725000 ms gives "62:05".
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    public static boolean readFromSharedPreferencesBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = MyAppController.getInstance()
                .getApplicationContext()
                .getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void saveToSharedPreferencesString(String key, String value) {
        SharedPreferences.Editor sp = MyAppController.getInstance().
                getApplicationContext().
                getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE).edit();
        sp.putString(key, value);
        sp.commit();
    }

    public static void saveToSharedPreferencesBoolean(String key, Boolean value) {
        SharedPreferences.Editor sp = MyAppController.getInstance().
                getApplicationContext().
                getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE).edit();
        sp.putBoolean(key, value);
        sp.commit();
    }

    public static void saveToSharedPreferencesLong(String key, long value) {
        SharedPreferences.Editor sp = MyAppController.getInstance().
                getApplicationContext().
                getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE).edit();
        sp.putLong(key, value);
        sp.commit();
    }

    public static String readFromSharedPreferencesString(String key, String defaultValue) {
        SharedPreferences sp = MyAppController.getInstance()
                .getApplicationContext()
                .getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static long readFromSharedPreferencesLong(String key) {
        SharedPreferences sp = MyAppController.getInstance()
                .getApplicationContext()
                .getSharedPreferences("AllInOneDownloader", Context.MODE_PRIVATE);
        // A key that was never saved reads as 0.
        return sp.getLong(key, 0);
    }


    public static void hideSoftKeyboard(Activity activity, View view) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Any failure, such as a null activity or view, is caught and only printed.
            inputMethodManager.hideSoftInputFromWindow(
                    view.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVimeoVideoId(String url) {
        // Returns everything after the last slash, so ".../video/abc" gives "abc"; a link with no
        // slash comes back whole, since -1 + 1 is 0, and a trailing slash gives an empty string.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    //to enable youtube downloads
    public static boolean ytEnabled() {
        // YouTube downloads are enabled when either the bonus flag or the remote flag is stored as
        // true; both default to false.
        return isPremiumUserActive() || ytEnabledRemote();
    }


    public static boolean ytEnabledByBonus() {
        return readFromSharedPreferencesBoolean("yt_enabled_bonus", false);
    }

    public static boolean isPremiumUserActive() {
        // Premium status is read from the same yt_enabled_bonus flag.
        return ytEnabledByBonus();
    }

    public static boolean ytEnabledRemote() {
        return readFromSharedPreferencesBoolean("yt_enabled_remote", false);
    }

    public static void checkPermission(Context context, String permissonToGet, PermissionHandler permissionHandler) {
        int ckeckValue = ContextCompat.checkSelfPermission(context, permissonToGet);
        // When the permission is already granted, the handler runs at once. Otherwise
        // PermissionRequester is started with the permission name, and the handler, even a null
        // one, is stored on it statically to be called later.
        if (ckeckValue == PackageManager.PERMISSION_GRANTED) {
            if (permissionHandler != null)
                permissionHandler.onGranted();
        } else {
            Intent intent = new Intent(context,
                    PermissionRequester.class);
            intent.putExtra("permissionToRequest", permissonToGet);
            context.startActivity(intent);
            PermissionRequester.setCallback(permissionHandler);
        }
    }


    public static void cacheDownloadIds(String downloadIdKey, Context context) {
        if (context != null) {
            File cacheDir = context.getCacheDir();
            File cacheFile = new File(cacheDir.getAbsolutePath() + "/" + downloadIdKey);
            try {
                // The empty file's presence in the cache directory is the record of the id; no
                // content is written to it.
                cacheFile.createNewFile(); // returns false if the file already existed
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean fbEnabled() {
        // Unlike the YouTube flags, these service and ad switches default to true until a stored
        // value says otherwise.
        return Utils.readFromSharedPreferencesBoolean("fb_enabled", true);
    }

    public static boolean instaEnabled() {
        return Utils.readFromSharedPreferencesBoolean("insta_enabled", true);
    }

    public static boolean isAdMobAdsEnabled() {
        return Utils.readFromSharedPreferencesBoolean("admob_ads_enabled", true);
    }

    public static boolean isBannerAdMobEnabled() {
        return Utils.readFromSharedPreferencesBoolean("banner_admob_enabled", true);
    }

    public static boolean isFacebookAdEnabled() {
        return Utils.readFromSharedPreferencesBoolean("facebook_ads_enabled", true);
    }

    public static boolean isRectAdMobEnabled() {
        return Utils.readFromSharedPreferencesBoolean("rect_admob_enabled", true);
    }

    public static boolean isRTL() {
        return MyAppController.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_right_to_left);
    }

    public static Bitmap getImageFromAssets(String fileName, Activity activity) {
        String assetsFolderName = "intro";
        String assetPath = assetsFolderName + "/" + fileName;
        Bitmap bitmap = null;
        // try-with-resources closes the asset stream; on IOException the method returns null.
        try (InputStream ims = activity
                    .getResources()
                    .getAssets()
                    .open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(ims);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The argument order (height, then width) matches getResizedBitmap's parameters.
            bitmap = getResizedBitmap(bitmap, displayMetrics.heightPixels, displayMetrics.widthPixels);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scales each axis separately to fill the target size, so the aspect ratio is not kept: a
     * 500x1000 image on a 1080x1920 screen gets scaleWidth 1080/500 = 2.16 and scaleHeight
     * 1920/1000 = 1.92.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    public static void logKPI(Context context, String key, HashMap<String, String> hashMap) {
        try {
            // The display name of the device country is attached to the event below as the Country
            // attribute.
            String locale = context.getResources().getConfiguration().locale.getDisplayCountry();
            CustomEvent customEvent = new CustomEvent(key);

            // Each entry is copied into the event and then removed, so the caller's map is empty
            // afterwards; appending "" turns a null key or value into "null".
            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                customEvent.putCustomAttribute(next.getKey() + "", next.getValue() + "");
                iterator.remove();
            }
            customEvent.putCustomAttribute("Country", locale);
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNonFatalError(Exception exception, String logMessage, String urlKey, String url,
                                        String versionKey, String version) {
        // Custom non-fatal error.
        Crashlytics.logException(exception);
        // The exception is recorded first, then the message and the two key-value pairs are
        // attached to Crashlytics as context.
        Crashlytics.log(logMessage);
        Crashlytics.setString(urlKey, url);
        Crashlytics.setString(versionKey, version);
    }
}
