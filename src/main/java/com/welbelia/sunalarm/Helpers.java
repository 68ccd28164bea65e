/*
 * Static helpers for the alarm app: logging a Calendar, checking Play Services and content URIs,
 * resolving theme colors, picking a default Place from the locale, naming a media URI, splitting
 * fractional hours into hours, minutes and seconds, copying a content URI into a local directory,
 * and opening email intents for feedback and log files. The methods share no state apart from TAG.
 * saveFile calls isVirtualFile to choose between getInputStreamForVirtualFile and a plain stream,
 * and calls replaceFileWithDir when the target path is a file. getFormattedMusicInfo falls back to
 * getFileName, which tries the provider's display name before the URI path. Most failures are
 * logged to FileLog or Crashlytics and turned into false or a fallback value.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.Place;
import com.welbelia.sunalarm.model.TimeComps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * A collection of helper methods.
 */
public class Helpers {
    private static final String TAG = "Helpers";
    /**
     * Logs under the tag "Calculator", not TAG. Calendar months are zero-based, so day 5 with
     * month index 2 prints as "0503", followed by the year with no separator.
     */
    public static void DumpDate(String name, Calendar date)
    {
        Log.i("Calculator", name + String.format(" %02d%02d%d - %02d%02d%02d %s",
                        date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR),
                        date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND),
                        date.getTimeZone().getDisplayName()));
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS, so any other status, even one the user could
     * resolve, counts as unavailable.
     */
    public static boolean checkGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Returns false for a null context, a null cursor, an empty result, or any exception thrown by
     * the query.
     */
    public static boolean checkUri(Context context, Uri uri) {
        if (context == null) {
            return false;
        }
        boolean found = false;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            // A URI counts as present only if the query yields at least one row, so an empty
            // cursor returns false.
            found = (cursor != null && cursor.moveToFirst());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // The exception is logged locally and reported to Crashlytics with the URI, and the
            // result stays false.
            FileLog.e("Helper", "Failed to checkUri: " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("Failed to checkUri: " + uri.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return found;
    }

    public static Calendar getCalendarFromMillis(long time)
    {
        // Uses the default time zone and locale, so field reads depend on the device settings.
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(time);
        return ret;
    }

    public static int getColorFromTheme(Context context, int resId)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // If the theme is missing or cannot resolve resId as an attribute, resId is treated as a
        // plain color resource id instead.
        if (theme == null || !theme.resolveAttribute(resId, typedValue, true)) {
            try {
                return context.getResources().getColor(resId);
            } catch (Resources.NotFoundException ignore) {
                // Resource not found. Ignore.
                return Color.BLACK;
            }
        }
        return typedValue.data;
    }

    /**
     * The method returns a default place depending on the locale of the phone in use
     * (default will be New York if no place matches).
     */
    static Place getDefaultPlace()
    {
        // Locale.toString() gives "language" or "language_COUNTRY", which is lowercased here. For
        // example, Locale.GERMANY becomes "de_de". Only exact strings match, so "de_at" falls
        // through to the default.
        switch (Locale.getDefault().toString().toLowerCase()) {
            case "de":   // Exact match
            case "de_de":// Germany
                // Berlin, Germany
                return new Place(52.516667, 13.4);
            case "ca":   // Exact match
                // Uses Place's no-argument constructor for the "ca" locale.
                return new Place();  // Default place
            case "en_us":
            default:
                return new Place(40.7141667,-74.0063889);
        }
    }

    static String getFileName(Context context, Uri uri) {
        String fileName = null;
        String scheme = uri.getScheme();
        // Only content URIs are asked for a display name; file URIs and others go straight to the
        // path fallback.
        if (scheme != null && scheme.equals("content")) {
            // Try to guess file name from the uri
            ContentResolver cr = context.getContentResolver();
            // try-with-resources closes the cursor, but exceptions from the query itself propagate
            // to the caller.
            try (Cursor metaCursor = cr.query(uri, null, null, null, null)) {
                if (metaCursor != null && metaCursor.moveToFirst()) {
                    int nameIndex = metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = metaCursor.getString(nameIndex);
                    }
                }
            }
        }
        // Falls back to the last path segment, so "/a/b/song.mp3" gives "song.mp3". If the URI has
        // no path, the result is null.
        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName != null) {
                int index = fileName.lastIndexOf('/');
                if (index != -1) {
                    fileName = fileName.substring(index + 1);
                }
            }
        }
        return fileName;
    }

    /**
     * Returns a descriptive string of a media file. Either artist and title, or the file name
     * @param context - The context instance requesting this information
     * @param uri - The Uri referring to the media file
     * @return the string containing the information
     */
    public static String getFormattedMusicInfo(Context context, Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for unreadable or unsupported sources. The catch below handles
            // that and falls back to the file name.
            mediaMetadataRetriever.setDataSource(context, uri);
            String author = getMediaMetaDatum(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String title = getMediaMetaDatum(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
            // A missing title is replaced by the file name, so untagged files still get a readable
            // label.
            if (title.isEmpty()) {
                title = getFileName(context, uri);
            }

            // The artist is shown only together with a title, formatted through
            // R.string.headerTextFormat as artist then title. With no artist, only the title is
            // returned.
            if (!author.isEmpty() && !title.isEmpty()) {
                return context.getResources().
                        getString(R.string.headerTextFormat, author, title);
            }

            return title;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("Failed to format music info: " + ex.getMessage());
            String path = uri.toString();
            FirebaseCrashlytics.getInstance().log("uri: " + path);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // release() runs on both success and failure. The IOException it may declare is
            // ignored.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignore) {
            }
        }
        // Reached only after an exception, so the caller still gets a name.
        return getFileName(context, uri);
    }

    private static InputStream getInputStreamForVirtualFile(Context context, Uri uri, String mimeTypeFilter)
            throws IOException
    {
        ContentResolver resolver = context.getContentResolver();

        // getStreamTypes lists the MIME types the provider can convert this document into that
        // match the filter. A null or empty list means no stream can be opened.
        String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);

        if (openableMimeTypes == null ||
                openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return resolver
                .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
                .createInputStream();
    }

    /**
     * Turns a missing metadata entry into "", so callers can test with isEmpty() instead of
     * checking for null.
     */
    private static String getMediaMetaDatum(MediaMetadataRetriever retriever, int key) {
        String metaDataContent = retriever.extractMetadata(key);
        if (metaDataContent == null) {
            metaDataContent = "";
        }
        return metaDataContent;
    }

    /**
     * Casts truncate. For example, 6.2575 gives 6 hours; 0.2575 × 60 = 15.45 gives 15 minutes; 927
     * − 900 + 0.5 gives 27 seconds after rounding.
     */
    public static TimeComps hoursToTimeComps(double timeInHours)
    {
        TimeComps ret = new TimeComps();
        ret.hours = (int)timeInHours;
        ret.minutes = (int)((timeInHours - ret.hours) * 60);
        ret.seconds = (int)((timeInHours - ret.hours) * 3600 - ret.minutes * 60 + 0.5);
        // Rounding can reach 60 seconds. For 1.99999 hours, minutes are 59 and seconds are 60,
        // which carries over to 60 minutes and then to 2:00:00.
        if (ret.seconds >= 60)
        {
            ret.minutes++;
            ret.seconds -= 60;
            if (ret.minutes >= 60)
            {
                ret.hours++;
                ret.minutes -= 60;
            }
        }
        return ret;
    }

    /**
     * Checks the associated document flags to see if the file is virtual and needs to be converted
     * to another type on the fly
     *
     * @param context - the application context instance
     * @param uri - The Uri to check
     * @return true if it's a virtual file, false otherwise
     */
    private static boolean isVirtualFile(Context context, Uri uri) {
        // A URI that is not a DocumentsContract document is never treated as virtual.
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }

        try {
            // Only COLUMN_FLAGS is requested, so it is read as column 0.
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                    null,
                    null,
                    null);

            int flags = 0;
            // With no row, flags stay 0 and the file counts as non-virtual.
            if (cursor.moveToFirst()) {
                flags = cursor.getInt(0);
            }
            cursor.close();

            return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
        }
        catch (Exception e) {
            // Any failure of the flag query is logged and reported, and the file is then treated
            // as non-virtual.
            FileLog.e(TAG, "Failed to check if file is virtual: " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("Failed to check if file is virtual: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private static boolean replaceFileWithDir(String filename) {
        File dir = new File(filename);
        // If nothing exists at the path, the directory and any missing parents are created.
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        // An existing entry is deleted before the directory is created. If the delete fails (for
        // example, a non-empty directory), the method returns false.
        if (dir.delete()) {
            dir = new File(filename);
            return dir.mkdirs();
        }
        return false;
    }

    public static boolean saveFile(Context context, Uri uri, String destDir, String destFileName) {
        boolean res = false;
        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        try {
            if (isVirtualFile(context, uri)) {
                inputStream = getInputStreamForVirtualFile(context, uri, "*/*");
            }
            else {
                inputStream = context.getContentResolver().openInputStream(uri);
            }

            File dir = new File(destDir);
            boolean dirReady;
            // The copy runs only if the destination directory already exists, was created, or
            // replaced a file at that path.
            if (!dir.exists()) {
                dirReady = dir.mkdirs();
            }
            else if (!dir.isDirectory()) {
                dirReady = replaceFileWithDir(destDir);
            }
            else {
                dirReady = true;
            }

            if (dirReady) {
                // Any existing file with this name is overwritten by FileOutputStream.
                destFileName = destDir + File.separator + destFileName;
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                bos = new BufferedOutputStream(new FileOutputStream(destFileName));

                byte[] buffer = new byte[10240];
                // copy the input stream to the output stream
                int count = bis.read(buffer);
                // An empty source skips the loop and leaves a zero-length file, which still counts
                // as success.
                if (count != -1) {
                    do {
                        bos.write(buffer, 0, count);
                    } while ((count = bis.read(buffer)) != -1);
                }
                bos.close();
                // res becomes true only after every byte has been copied and the output closed.
                res = true;
            }
        } catch (Exception e) {
            // Any failure, including a failed input open, returns false. A partly written file may
            // be left at the destination.
            FileLog.e(TAG, "saveFile: Failed to save file: " + e);
        } finally {
            // Cleanup swallows its own exceptions, so it cannot change the result or hide the
            // original failure.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
        }

        return res;
    }

    static void sendFeedbackEmail(Activity activity)
    {
        // The subject starts with the pro or standard app name, depending on DataModel.
        String appName = activity.getString(DataModel.getDataModel().isProVersion() ?
                R.string.proAppName : R.string.appName);
        PackageManager pm = activity.getPackageManager();
        try {
            // Determine the version code and version name
            PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
            // Appends the version name and the version code. If the package lookup fails, the
            // subject simply has no version.
            appName += " V" + pinfo.versionName + " (" + pinfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "sendFeedbackEmail: Failed to get package info" + e);
        }
        // Add the android version information
        String osVersion = Build.VERSION.RELEASE;
        String deviceInfo = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
        // The subject ends up like "Name V1.2 (3) (Android: 14 - Device: Maker Model)".
        appName += " (Android: " + osVersion + " - " + deviceInfo + ")";

        // Open the email client to compose the email
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            // We use a try catch here because of exceptions thrown when no email client is installed
            if (intent.resolveActivity(pm) != null) {
                // An app can handle the intent directly
                activity.startActivity(intent);
            } else {
                // Let the user decide, which email client to use.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendEmail)));
            }
        }
        catch (ActivityNotFoundException ignore) {
            //no email client installed
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendLogFile(Activity activity) {
        // A null activity makes the method a no-op.
        if (activity != null) {
            String appName = ((SunAlarmApp) activity.getApplication()).getAppName();
            try {
                // Determine the version name
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // Unlike the feedback email, only the version name is added here.
                appName += " V" + pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                FileLog.e(TAG, "sendLogFile: Failed to get package info" + e);
            }
            // Add the android version information
            String osVersion = Build.VERSION.RELEASE;
            String deviceInfo = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
            appName += " (Android: " + osVersion + " - " + deviceInfo + ")";

            // Send the log file per e-mail to the developer
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, "");

            File logFile = FileLog.getLogFile();
            // Without a log file, the email is still sent, just without an attachment.
            if (logFile != null) {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie under its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity,
                        "com.welbelia.sunalarm.provider", logFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // A chooser is always shown here. If no activity can handle it, the user sees a toast
            // instead.
            try {
                // We use a try catch here because of exceptions thrown when no email client is installed
                // Let the user decide, which email client to use.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sendEmail)));
            } catch (ActivityNotFoundException ignore) {
                //no email client installed
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
