// Stand-in for ExoPlayer's ExtractorMediaSource: one part, read whole; duration and ID3 tags from its MP3 or MP4 headers.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Unlike ExoPlayer's extractors, this stub decodes and plays nothing: it tells only MP3 from MP4
 * by the first ten bytes, and load reads the whole file before it returns.
 */
public final class ExtractorMediaSource implements MediaSource {
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    private static final Charset[] ID3_CHARSETS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;
    private final String customCacheKey;
    /** Set by load before it reports the part prepared. */
    public long durationMs = C.TIME_UNSET;
    public TrackGroupArray trackGroups;

    ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri, String customCacheKey) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
        this.customCacheKey = customCacheKey;
    }

    @Override
    public void addWindows(List<ExtractorMediaSource> windows) {
        windows.add(this);
    }

    /** Reads the part to its end, running onPrepared as soon as its duration and tags are known. */
    public void load(BooleanSupplier canceled, Runnable onPrepared) throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            long length = source.open(new DataSpec(uri, 0, 0, C.LENGTH_UNSET, customCacheKey));
            SourceStream stream = new SourceStream(source, canceled);
            DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
            List<Metadata.Entry> tags = new ArrayList<>();
            byte[] head = new byte[10];
            in.mark(head.length);
            in.readFully(head);
            boolean mp4 = "ftyp".equals(new String(head, 4, 4, StandardCharsets.ISO_8859_1));
            durationMs = mp4 ? readMp4Duration(in, head) : readMp3Duration(in, head, tags, length, stream);
            // The format carries only the container MIME type and any ID3 tags, with no codec,
            // sample rate, channel count or video size, unlike the formats ExoPlayer's extractors
            // build.
            trackGroups = new TrackGroupArray(new TrackGroup(new Format(mp4 ? "video/mp4" : "audio/mpeg", null,
                    Format.NO_VALUE, tags.isEmpty() ? null : new Metadata(tags))));
            onPrepared.run();
            skipToEnd(in);
        } finally {
            source.close();
        }
    }

    /**
     * Only the mvhd duration is read and no metadata is taken from MP4 files, unlike ExoPlayer's
     * MP4 extractor, which also extracts metadata.
     */
    private static long readMp4Duration(DataInputStream in, byte[] head) throws IOException {
        skip(in, readUnsignedInt(head, 0) - head.length);
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = readType(in);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                skip(in, version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return duration * 1000 / timescale;
            }
            // The boxes inside moov follow its header, so moov is entered rather than skipped.
            if (!type.equals("moov")) {
                skip(in, size - header);
            }
        }
    }

    private static long readMp3Duration(DataInputStream in, byte[] head, List<Metadata.Entry> tags, long length,
            SourceStream stream) throws IOException {
        long tagLengthMs = C.TIME_UNSET;
        long start = 0;
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            byte[] tag = new byte[(int) syncSafe(head, 6)];
            in.readFully(tag);
            tagLengthMs = parseId3(tag, head[3], head[5], tags);
            start = head.length + tag.length;
        } else {
            in.reset();
        }
        int header = in.readInt();
        for (int skipped = 0; !isMp3Header(header); skipped++, start++) {
            if (skipped > 65536) {
                // Any other format ends here, where ExoPlayer would try its other extractors and
                // throw UnrecognizedInputFormatException.
                throw new IOException("Unrecognized media format");
            }
            header = header << 8 | in.readUnsignedByte();
        }
        int version = header >>> 19 & 3;
        boolean mono = (header >>> 6 & 3) == 3;
        int sampleRate = SAMPLE_RATES[header >>> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int kbps = (version == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[header >>> 12 & 15];
        byte[] info = new byte[(version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17)) + 12];
        in.readFully(info);
        String infoId = new String(info, info.length - 12, 4, StandardCharsets.ISO_8859_1);
        // Only a Xing or Info frame count is used; VBRI headers, which ExoPlayer's MP3 extractor
        // also reads, fall through to the other estimates.
        if ((infoId.equals("Xing") || infoId.equals("Info")) && (info[info.length - 5] & 1) != 0) {
            return readUnsignedInt(info, info.length - 4) * (version == 3 ? 1152 : 576) * 1000 / sampleRate;
        }
        if (tagLengthMs != C.TIME_UNSET) {
            return tagLengthMs;
        }
        if (length == C.LENGTH_UNSET) {
            skipToEnd(in);
            length = stream.position;
        }
        return (length - start) * 8 / kbps;
    }

    private static boolean isMp3Header(int h) {
        int bitrate = h >>> 12 & 15;
        return (h & 0xFFE00000) == 0xFFE00000 && (h >>> 19 & 3) != 1 && (h >>> 17 & 3) == 1
                && bitrate != 0 && bitrate != 15 && (h >>> 10 & 3) != 3;
    }

    private static long parseId3(byte[] tag, int majorVersion, int flags, List<Metadata.Entry> tags) {
        long lengthMs = C.TIME_UNSET;
        int pos = (flags & 0x40) == 0 ? 0 : majorVersion == 4 ? (int) syncSafe(tag, 0) : 4 + (int) readUnsignedInt(tag, 0);
        // ID3v2.2 tags, with three-letter frame IDs, give no frames here, though ExoPlayer's ID3
        // decoder reads them; unsynchronized tags, comments and TXXX frames are not decoded
        // either.
        while (majorVersion >= 3 && pos + 10 <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, 4, StandardCharsets.ISO_8859_1);
            long size = majorVersion == 4 ? syncSafe(tag, pos + 4) : readUnsignedInt(tag, pos + 4);
            int body = pos + 10;
            if (size < 1 || body + size > tag.length) {
                break;
            }
            pos = body + (int) size;
            if (id.equals("APIC")) {
                int width = tag[body] == 1 || tag[body] == 2 ? 2 : 1;
                // Encoding, MIME type, picture type and description come before the picture.
                int description = indexOfZero(tag, body + 1, pos, 1) + 2;
                int picture = Math.min(indexOfZero(tag, description, pos, width) + width, pos);
                tags.add(new ApicFrame(Arrays.copyOfRange(tag, picture, pos)));
            } else if (id.charAt(0) == 'T' && !id.equals("TXXX")) {
                String value = new String(tag, body + 1, pos - body - 1, ID3_CHARSETS[tag[body] & 3]);
                if (value.indexOf(0) >= 0) {
                    value = value.substring(0, value.indexOf(0));
                }
                if (id.equals("TLEN") && value.trim().matches("\\d+")) {
                    lengthMs = Long.parseLong(value.trim());
                }
                tags.add(new TextInformationFrame(id, value));
            }
        }
        return lengthMs;
    }

    private static int indexOfZero(byte[] data, int from, int to, int width) {
        for (int i = from; i + width <= to; i += width) {
            if (data[i] == 0 && data[i + width - 1] == 0) {
                return i;
            }
        }
        return to;
    }

    private static long syncSafe(byte[] b, int offset) {
        return (b[offset] & 0x7F) << 21 | (b[offset + 1] & 0x7F) << 14 | (b[offset + 2] & 0x7F) << 7 | b[offset + 3] & 0x7F;
    }

    private static long readUnsignedInt(byte[] b, int offset) {
        return (b[offset] & 0xFFL) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | b[offset + 3] & 0xFF;
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        byte[] buffer = new byte[8192];
        for (long left = count; left > 0; left -= buffer.length) {
            in.readFully(buffer, 0, (int) Math.min(left, buffer.length));
        }
    }

    private static void skipToEnd(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private String customCacheKey;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri, customCacheKey);
        }
    }

    private static final class SourceStream extends InputStream {
        private final DataSource source;
        private final BooleanSupplier canceled;
        private long position;

        SourceStream(DataSource source, BooleanSupplier canceled) {
            this.source = source;
            this.canceled = canceled;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (canceled.getAsBoolean()) {
                throw new InterruptedIOException("Canceled");
            }
            int read = source.read(buffer, offset, length);
            if (read > 0) {
                position += read;
            }
            return read;
        }
    }
}
