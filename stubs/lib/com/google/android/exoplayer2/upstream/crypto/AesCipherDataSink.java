// Stand-in for ExoPlayer's AesCipherDataSink: encrypts as AesCipherDataSource decrypts.
package com.google.android.exoplayer2.upstream.crypto;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

import javax.crypto.Cipher;

public final class AesCipherDataSink implements DataSink {
    private final byte[] secretKey;
    private final DataSink wrappedSink;
    private final byte[] scratch;
    private Cipher cipher;

    /**
     * A scratch array is required here; ExoPlayer's sink also accepts null and then encrypts the
     * caller's buffer in place.
     */
    public AesCipherDataSink(byte[] secretKey, DataSink wrappedSink, byte[] scratch) {
        this.secretKey = secretKey;
        this.wrappedSink = wrappedSink;
        this.scratch = scratch;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        wrappedSink.open(dataSpec);
        cipher = AesCipherDataSource.cipherAt(secretKey, dataSpec);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        for (int done = 0; done < length; ) {
            int count = Math.min(length - done, scratch.length);
            AesCipherDataSource.update(cipher, buffer, offset + done, count, scratch, 0);
            wrappedSink.write(scratch, 0, count);
            done += count;
        }
    }

    @Override
    public void close() throws IOException {
        cipher = null;
        wrappedSink.close();
    }
}
