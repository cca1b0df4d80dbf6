// Stand-in for ExoPlayer's HttpDataSource, reading through HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpDataSource is a concrete class here, whereas in ExoPlayer it is an interface implemented by
 * DefaultHttpDataSource.
 */
public class HttpDataSource implements DataSource {
    public interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    public static class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream stream;
    private long bytesRemaining;

    public HttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length == C.LENGTH_UNSET ? "" : dataSpec.position + dataSpec.length - 1));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // ExoPlayer throws InvalidResponseCodeException carrying the code and headers;
                // here it is a plain IOException, wrapped below.
                throw new IOException("Response code " + code);
            }
            stream = connection.getInputStream();
            long length = connection.getContentLengthLong();
            if (code == 200 && dataSpec.position != 0) {
                // The server ignored the range.
                byte[] skipped = new byte[4096];
                for (long left = dataSpec.position; left > 0; ) {
                    int read = stream.read(skipped, 0, (int) Math.min(left, skipped.length));
                    if (read == -1) {
                        throw new EOFException();
                    }
                    left -= read;
                }
                length = length == -1 ? -1 : length - dataSpec.position;
            }
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : length;
            return bytesRemaining;
        } catch (IOException e) {
            close();
            throw new HttpDataSourceException("Unable to open " + dataSpec.uri, e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        }
        try {
            int read = stream.read(buffer, offset,
                    bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining));
            if (read == -1 && bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException(bytesRemaining + " bytes missing");
            }
            if (read > 0 && bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to read", e);
        }
    }

    @Override
    public void close() {
        try {
            if (stream != null) {
                // Close errors are swallowed here, whereas ExoPlayer's DefaultHttpDataSource
                // rethrows them as HttpDataSourceException.
                stream.close();
            }
        } catch (IOException ignored) {
            // The connection is dropped below.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            stream = null;
            connection = null;
        }
    }
}
