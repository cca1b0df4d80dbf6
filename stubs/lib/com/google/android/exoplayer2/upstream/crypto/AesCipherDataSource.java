// Stand-in for ExoPlayer's AesCipherDataSource: AES/CTR, the counter set from the cache key and stream position.
package com.google.android.exoplayer2.upstream.crypto;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherDataSource implements DataSource {
    private final byte[] secretKey;
    private final DataSource upstream;
    private Cipher cipher;

    public AesCipherDataSource(byte[] secretKey, DataSource upstream) {
        this.secretKey = secretKey;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        cipher = cipherAt(secretKey, dataSpec);
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = upstream.read(buffer, offset, length);
        if (read > 0) {
            update(cipher, buffer, offset, read, buffer, offset);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        cipher = null;
        upstream.close();
    }

    static void update(Cipher cipher, byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws IOException {
        try {
            cipher.update(input, offset, length, output, outputOffset);
        } catch (ShortBufferException e) {
            throw new IOException(e);
        }
    }

    /** A cipher positioned at the stream byte dataSpec.absoluteStreamPosition of dataSpec.key. */
    static Cipher cipherAt(byte[] secretKey, DataSpec dataSpec) throws IOException {
        try {
            // The nonce is the first 8 bytes of the key's SHA-256; ExoPlayer's cipher uses a
            // 64-bit FNV hash of the key, so data encrypted by one does not decrypt with the
            // other.
            byte[] nonce = MessageDigest.getInstance("SHA-256").digest(dataSpec.key.getBytes(StandardCharsets.UTF_8));
            long position = dataSpec.absoluteStreamPosition;
            byte[] iv = ByteBuffer.allocate(16).put(nonce, 0, 8).putLong(position / 16).array();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(iv));
            cipher.update(new byte[(int) (position % 16)]);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
