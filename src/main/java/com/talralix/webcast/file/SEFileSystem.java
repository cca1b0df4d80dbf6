/*
 * Describes one storage root: its path, a short name, a display type and a writable flag. It also
 * has helpers that append a file name to a directory and measure free space under the root.
 * SEFileManager creates these entries and matches them by type and root path.
 */
package com.talralix.webcast.file;

import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class SEFileSystem {
    private String rootPath;
    private String name;

    private String type;
    private boolean isWritable;

    /**
     * Leaves isWritable at false.
     */
    public SEFileSystem(String path, String name, String type) {
        this.rootPath = path;
        this.name = name;
        this.type = type;
    }

    public SEFileSystem(String rootPath, String name, String type, boolean isWritable) {
        this.rootPath = rootPath;
        this.name = name;
        this.type = type;
        this.isWritable = isWritable;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String path) {
        this.rootPath = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isWritable() {
        return isWritable;
    }

    public void setIsWritable(boolean isWritable) {
        this.isWritable = isWritable;
    }

    /**
     * Joins with "/" and returns the path part of a file URI built from the result. absFilePath is
     * used as given and is not resolved against rootPath.
     */
    public String getFilePath(String fileName, String absFilePath) {
        String filePath;
        filePath = absFilePath.concat("/").concat(fileName);
        File file = new File(filePath);
        Uri fileUri = Uri.fromFile(file);
        return fileUri.getPath();

    }

    /**
     * Returns free space in GiB, or -1 when the root does not exist. Example: 2,097,152 available
     * blocks of 4096 bytes give 8,589,934,592 bytes, which divided by 1024³ is 8.0.
     */
    public float getAvailableSpace() {
        File file = new File(rootPath);
        if (!file.exists()) {
            return -1.0f;
        }
        StatFs stat = new StatFs(rootPath);
        long blockSize;
        long availableBlocks;

        // The long getters exist from JELLY_BEAN_MR2 and avoid int overflow on large volumes;
        // older levels have only the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
        } else {
            blockSize = stat.getBlockSize();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
        }

        // Convert it into GB, actually it is GiB (Gibibyte). 1 GiB = 1.074 GB
        return (availableBlocks * blockSize) / (1024.0f * 1024.0f * 1024.0f);
    }
}
