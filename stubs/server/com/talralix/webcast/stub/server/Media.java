package com.talralix.webcast.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Makes the stand-in backend's media files at run time: MP3 (ID3v2.3 tag and silent MPEG frames), MP4 (ftyp, moov
 * with mvhd, mdat), a PDF written by hand with its xref, and PNG images.
 */
final class Media {

    private Media() {
    }

    /** MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono: 144-byte frames of 36 ms; all-zero side info is silence. */
    static byte[] mp3(String title, String artist, String album, byte[] art, int seconds) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", text(title));
        frame(frames, "TPE1", text(artist));
        frame(frames, "TALB", text(album));
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        apic.writeBytes(new byte[]{0});
        apic.writeBytes("image/png".getBytes(StandardCharsets.ISO_8859_1));
        apic.writeBytes(new byte[]{0, 3, 0});
        apic.writeBytes(art);
        frame(frames, "APIC", apic.toByteArray());
        int size = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        out.writeBytes(frames.toByteArray());
        byte[] frame = new byte[144];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = 0x18;
        frame[3] = (byte) 0xc4;
        for (int i = 0; i < seconds * 1000 / 36; i++) {
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        byte[] b = ascii(s).getBytes(StandardCharsets.ISO_8859_1);
        byte[] t = new byte[b.length + 1];
        System.arraycopy(b, 0, t, 1, b.length);
        return t;
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] body) {
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        int n = body.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0});
        out.writeBytes(body);
    }

    /** An MP4 whose movie header gives the duration (time scale 1000); the media data are zeros. */
    static byte[] mp4(int seconds, int bytesPerSecond) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(seconds * 1000);
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(2);
            int data = seconds * bytesPerSecond;
            out.writeInt(data + 8);
            out.writeBytes("mdat");
            out.write(new byte[data]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A PDF of the given pages, each with the title, the lines and its page number in Helvetica. */
    static byte[] pdf(String title, String[] lines, int pages, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 3 + 2 * pages;
        int[] offsets = new int[count + 1];
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        String[] objects = new String[count + 1];
        objects[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[2] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        objects[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 20 Tf 36 " + (height - 60) + " Td (" + pdfText(title) + ") Tj /F1 12 Tf");
            for (String line : lines) {
                text.append(" 0 -28 Td (").append(pdfText(line)).append(") Tj");
            }
            text.append(" 0 -40 Td (Page ").append(p + 1).append(" of ").append(pages).append(") Tj ET");
            objects[4 + 2 * p] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>";
            objects[5 + 2 * p] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        write(out, "%PDF-1.4\n");
        for (int i = 1; i <= count; i++) {
            offsets[i] = out.size();
            write(out, i + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
        for (int i = 1; i <= count; i++) {
            tail.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        tail.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static String pdfText(String s) {
        return ascii(s).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A square PNG in one colour with a lighter inner square. */
    static byte[] png(int rgb, int size) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inner = x > size / 4 && x < size * 3 / 4 && y > size / 4 && y < size * 3 / 4;
                int c = inner ? (rgb & 0xfefefe) / 2 + 0x7f7f7f : rgb;
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String ascii(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?");
    }
}
