/*
 * Finds the storage roots this app can use, keeps each as an SEFileSystem entry in one shared
 * list, and builds file paths under the root whose type label matches the saved
 * "selected_download_location" preference. initialise must run before any lookup, because the
 * constructor leaves the list empty. It adds app-private storage first, then the external app
 * directories, then a folder under primary external storage. registerFilesystem drops any entry
 * whose root path is already listed, so the first registration of a path wins. deleteFile and
 * deleteFolder work on raw paths and touch no state.
 */
package com.talralix.webcast.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.talralix.webcast.BuildConfig;
import com.talralix.webcast.utils.Utils;
import com.drabenex.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SEFileManager {

    /**
     * The single shared instance, created on the first getInstance call and never replaced.
     */
    private static SEFileManager mInstance;
    private ArrayList<SEFileSystem> fileSystems;
    /**
     * getExternalStorageState sets both flags together and initialise reads them: external roots
     * are registered only when both are true, which happens only for MEDIA_MOUNTED.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    private Context mContext;

    private SEFileManager(Context context) {
        mContext = context;
        fileSystems = new ArrayList<>();
    }

    /**
     * Only the first caller's context is stored; later calls return the same manager whatever
     * context they pass.
     */
    public static SEFileManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SEFileManager(context);
        }
        return mInstance;
    }

    public void initialise() {

        int sdkVersion = Build.VERSION.SDK_INT;
        // Clearing first makes a repeat call rebuild the list rather than append to it. Without
        // it, registration would skip every root path already present and keep the old details for
        // it.
        if (fileSystems.size() > 0) {
            fileSystems.clear();
        }

        // 1. register our private FS
        String privatePath = mContext.getFilesDir().getAbsolutePath();
        // Registered first, so a lookup by the "Private Storage" type finds this entry as the
        // first match.
        SEFileSystem privateFS = new SEFileSystem(privatePath,
                "private", "Private Storage", isPathWritable(privatePath));
        registerFilesystem(privateFS);

        getExternalStorageState();
        if (mExternalStorageAvailable && mExternalStorageWriteable) {

            // 2. register other external writable file systems
            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                // android 4.4 and above support multiple sdcards
                File paths[] = ContextCompat.getExternalFilesDirs(mContext, null);
                for (int i = 0; i < paths.length; i++) {
                    if (paths[i] != null) {
                        String path = paths[i].getAbsolutePath();

                        boolean isWrite = isPathWritable(path);

                        boolean isEmulated;
                        // From Lollipop the emulated test is made per path. Below it only a
                        // device-wide answer exists, which the checks below adjust.
                        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            isEmulated = Environment.isExternalStorageEmulated(new File(path));
                        } else {
                            isEmulated = Environment.isExternalStorageEmulated();
                            /**
                             * The following guessing of whether a path is emulated is not bulletproof but
                             * there don't seem to be any alternatives.
                             */
                            if (Environment.isExternalStorageRemovable()
                                    || (paths.length > 1 && i > 0 && path.contains("sd"))) {
                                isEmulated = false;
                            }
                            // a path containing "extSdCard" is treated as a removable card
                            if (isEmulated && path.contains("extSdCard")) {
                                isEmulated = false;
                            }
                        }

                        // The second argument becomes the name and the third the type.
                        // getFileSystem matches the saved preference against the third, the
                        // display label.
                        SEFileSystem fs = new SEFileSystem(path,
                                isEmulated ? "emulated" : "external",
                                isEmulated ? "Internal Storage" : "External SD Card", isWrite);
                        registerFilesystem(fs);
                    }
                }
            } else {
                // Below KitKat only one app directory is reported, so a secondary card is looked
                // up through the SECONDARY_STORAGE environment variable.
                String externalStoragePath = System.getenv("SECONDARY_STORAGE");
                if (externalStoragePath != null) {

                    File storage = new File(externalStoragePath);
                    File[] theFiles = storage.listFiles();
                    // A non-null listing means the directory exists and could be read. Only then
                    // is the app folder under it used; otherwise the app's primary external files
                    // directory is registered instead.
                    if (theFiles != null) {
                        //this is our  external
                        registerPath(externalStoragePath + BuildConfig.app_dir_path);
                    } else {

                        File file = mContext.getExternalFilesDir(null);
                        if (file != null) {
                            registerPath(file.getAbsolutePath());
                        }
                    }

                } else {
                    File file = mContext.getExternalFilesDir(null);
                    if (file != null) {
                        registerPath(file.getAbsolutePath());
                    }
                }
            }

            // 3. Register emulated FS
            String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // If an earlier entry has exactly this path, this one is skipped. Otherwise lookups by
            // "Internal Storage" still return any earlier emulated entry first, since they scan in
            // list order.
            if (Utils.isNotEmpty(primaryPath)) {
                String path = primaryPath + BuildConfig.app_dir_path;
                File primaryDirectory = new File(path);
                if (!primaryDirectory.exists()) {
                    primaryDirectory.mkdirs();
                }
                // Marked writable without a canWrite check, after mkdirs has tried to create the
                // folder.
                SEFileSystem fs = new SEFileSystem(path, "emulated",
                        "Internal Storage", true);
                registerFilesystem(fs);

            }
        }

    }

    /**
     * Matches on the type label (the third constructor argument) and returns the first match in
     * registration order, or null. getFilePath and getSubDirPath rely on it.
     */
    private SEFileSystem getFileSystem(String type) {

        for (SEFileSystem fs : fileSystems) {
            if (fs != null) {
                if (fs.getType().equals(type)) {
                    return fs;

                }
            }
        }
        return null;
    }

    /**
     * Returns the manager's own list rather than a copy, so a caller's changes alter what every
     * lookup sees.
     */
    public List<SEFileSystem> getAllFileSystems() {
        return fileSystems;
    }

    /**
     * Builds a new list on each call, in registration order, skipping nulls and entries whose
     * writable flag is false.
     */
    public List<SEFileSystem> getWritableFileSystems() {

        List<SEFileSystem> list = new ArrayList<>();
        for (SEFileSystem fs : fileSystems) {
            if (fs != null) {
                if (fs.isWritable()) {
                    list.add(fs);
                }
            }
        }
        return list;
    }


    /**
     * Duplicates are detected by exact root-path string, so the same directory written two ways,
     * for example with a trailing slash, yields two entries.
     */
    public void registerFilesystem(SEFileSystem system) {
        if (system != null) {
            SEFileSystem existingFS = filesystemForPath(system.getRootPath());
            if (existingFS == null) {
                fileSystems.add(system);
            }
        }
    }

    /**
     * Looks up by the name field ("private", "emulated" or "external" as set in this class) and
     * returns the first match or null.
     */
    private SEFileSystem filesystemForName(String name) {
        if (Utils.isNotEmpty(fileSystems)) {
            for (SEFileSystem fs : fileSystems) {
                if (fs != null && fs.getName() != null && fs.getName().equals(name)) {
                    return fs;
                }
            }
        }

        return null;
    }

    /**
     * Used by registerFilesystem to skip duplicates; returns the first entry whose root path
     * equals path exactly, else null.
     */
    private SEFileSystem filesystemForPath(String path) {
        if (Utils.isNotEmpty(fileSystems)) {
            for (SEFileSystem fs : fileSystems) {
                if (fs != null && fs.getName() != null && fs.getRootPath().equals(path)) {
                    return fs;
                }
            }
        }
        return null;
    }

    /* Checks if external storage is available for read and write */
    private void getExternalStorageState() {


        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            mExternalStorageWriteable = mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }


    }

    /**
     * File.canWrite is false for a path that does not exist, so registerPath creates the directory
     * before asking.
     */
    private boolean isPathWritable(String path) {

        File dir = new File(path);
        return dir.canWrite();
    }

    /**
     * Resolves the preferred root, creates root/path if needed and appends the file name. Example:
     * root "/r", path "audio" and filename "a.mp3" give "/r/audio/a.mp3". Returns "" before
     * initialise has run or when no entry's type equals the saved value.
     */
    public String getFilePath(String filename, String path) {
        String fileUri = "";
        SEFileSystem fs = getFileSystem(SharedPreferencesManager.getInstance(mContext).getValue("selected_download_location"));
        if (fs != null) {
            path = fs.getRootPath().concat("/").concat(path);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fileUri = fs.getFilePath(filename, path);

        }
        return fileUri;
    }

    /**
     * Same lookup as getFilePath, but it only builds root + "/" + subDirName and does not create
     * the directory; returns "" when no root matches.
     */
    public String getSubDirPath(String subDirName) {
        String mainFolder = "";
        SEFileSystem fs = getFileSystem(SharedPreferencesManager.getInstance(mContext).getValue("selected_download_location"));
        if (fs != null) {
            mainFolder = fs.getRootPath().concat("/").concat(subDirName);
        }
        return mainFolder;
    }


    /**
     * Called only from the pre-KitKat branch, where the Lollipop test below never runs, so paths
     * registered here are typed "External SD Card".
     */
    private void registerPath(String path) {
        int sdkVersion = Build.VERSION.SDK_INT;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Checked after mkdirs, so a directory created just now can report as writable.
        boolean isW = isPathWritable(path);

        boolean isEmul = false;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            isEmul = Environment.isExternalStorageEmulated(dir);
        }


        SEFileSystem fs = new SEFileSystem(path, isEmul ? "emulated" : "external",
                isEmul ? "Internal Storage" : "External SD Card", isW);


        registerFilesystem(fs);
    }

    /**
     * Returns false both when nothing exists at the path and when the delete fails.
     */
    public boolean deleteFile(String fullFilePath) {
        boolean status = false;
        File file = new File(fullFilePath);

        if (file.exists()) {

            status = file.delete();
        }
        return status;
    }


    public boolean deleteFolder(String dir) {
        boolean status = false;
        File folder = new File(dir);
        // File.delete removes a directory only when it is empty, so status is true only if every
        // direct child was removed first. Children are not recursed into.
        if (folder.exists() && folder.isDirectory()) {

            // delete the folder's direct children before the folder itself
            File[] filesInFolder = folder.listFiles();
            for (File fileRecord : filesInFolder) {
                deleteFile(fileRecord.getAbsolutePath());
            }

            status = folder.delete();

        } else {
            // A plain file is deleted as deleteFile would; a missing path returns false.
            if (folder.exists()) {
                status = folder.delete();
            }
        }
        return status;
    }


    /**
     * Same match as getFileSystem but skips entries whose type is null; the first entry in
     * registration order wins.
     */
    public SEFileSystem getFileSystemByType(String type) {

        if (Utils.isNotEmpty(fileSystems)) {
            for (SEFileSystem fs : fileSystems) {
                if (fs != null && fs.getType() != null && fs.getType().equals(type)) {
                    return fs;
                }
            }
        }
        return null;
    }


}
