// Stand-in for ExoPlayer's ActionFile.
package com.google.android.exoplayer2.offline;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActionFile {
    private final File file;

    public ActionFile(File file) {
        this.file = file;
    }

    public DownloadAction[] load(DownloadAction.Deserializer... deserializers) throws IOException {
        if (!file.exists()) {
            return new DownloadAction[0];
        }
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            DownloadAction[] actions = new DownloadAction[input.readInt()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = DownloadAction.deserialize(deserializers, input);
            }
            return actions;
        }
    }

    public void store(DownloadAction... actions) throws IOException {
        File temp = new File(file.getPath() + ".new");
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            // The file begins with the action count, while ExoPlayer's ActionFile writes a format
            // version ahead of it, so the two layouts differ.
            output.writeInt(actions.length);
            for (DownloadAction action : actions) {
                action.serialize(output);
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }
}
