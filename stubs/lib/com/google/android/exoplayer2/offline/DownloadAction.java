// Stand-in for ExoPlayer's DownloadAction.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DownloadAction {
    public abstract static class Deserializer {
        public final String type;

        public Deserializer(String type) {
            this.type = type;
        }

        public abstract DownloadAction readFromStream(DataInputStream input) throws IOException;
    }

    public final String type;
    public final Uri uri;
    public final boolean isRemoveAction;
    public final byte[] data;

    protected DownloadAction(String type, Uri uri, boolean isRemoveAction, byte[] data) {
        this.type = type;
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
        this.data = data;
    }

    /** Writes what readFromStream of this type's Deserializer reads. */
    protected abstract void writeToStream(DataOutputStream output) throws IOException;

    protected abstract ProgressiveDownloader createDownloader(DownloaderConstructorHelper helper);

    final void serialize(DataOutputStream output) throws IOException {
        // Only the type goes before the action's own data; ExoPlayer also writes an action version
        // there and hands it to readFromStream.
        output.writeUTF(type);
        writeToStream(output);
    }

    final byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            serialize(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static DownloadAction deserialize(Deserializer[] deserializers, DataInputStream input) throws IOException {
        String type = input.readUTF();
        for (Deserializer deserializer : deserializers) {
            if (deserializer.type.equals(type)) {
                return deserializer.readFromStream(input);
            }
        }
        throw new IOException("No deserializer for " + type);
    }
}
