// Stand-in for ExoPlayer's SimpleCache: each span is a file "<key>.<position>.exo", each content length an empty
// file "<key>.<length>.exolen"; other files in the folder are left alone.
package com.google.android.exoplayer2.upstream.cache;

import android.util.Log;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All state lives in file names, with no index file; ExoPlayer's SimpleCache records keys and
 * lengths in an index file and locks the folder against a second instance.
 */
public final class SimpleCache implements Cache {
    private static final String TAG = "SimpleCache";
    private static final String SPAN = ".exo";
    private static final String LENGTH = ".exolen";
    private static final String TEMP = ".tmp";

    private final File dir;
    private final CacheEvictor evictor;
    private final Map<String, TreeMap<Long, File>> spans = new HashMap<>();
    private final Map<String, Long> lengths = new HashMap<>();
    private long totalBytes;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        dir = cacheDir;
        this.evictor = evictor;
        File[] files = cacheDir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            try {
                if (name.endsWith(SPAN)) {
                    addSpan(file);
                } else if (name.endsWith(LENGTH)) {
                    String stem = stem(name, LENGTH);
                    lengths.put(keyOf(stem), valueOf(stem));
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Not a cache file: " + file);
            }
        }
    }

    @Override
    public synchronized CacheSpan getSpan(String key, long position) {
        TreeMap<Long, File> keySpans = spans.get(key);
        if (keySpans != null) {
            Map.Entry<Long, File> span = keySpans.floorEntry(position);
            if (span != null && position < span.getKey() + span.getValue().length()) {
                span.getValue().setLastModified(System.currentTimeMillis());
                return new CacheSpan(span.getKey(), span.getValue().length(), span.getValue());
            }
            Long next = keySpans.higherKey(position);
            if (next != null) {
                return new CacheSpan(position, next - position, null);
            }
        }
        return new CacheSpan(position, C.LENGTH_UNSET, null);
    }

    @Override
    public synchronized File startFile(String key, long position) {
        dir.mkdirs();
        return new File(dir, name(key, position, SPAN) + TEMP);
    }

    @Override
    public synchronized void commitFile(File file) {
        File span = new File(dir, stem(file.getName(), TEMP));
        if (file.length() == 0 || span.exists() || !file.renameTo(span)) {
            file.delete();
            return;
        }
        addSpan(span);
        if (totalBytes > evictor.maxBytes()) {
            List<File> files = new ArrayList<>();
            for (TreeMap<Long, File> keySpans : spans.values()) {
                files.addAll(keySpans.values());
            }
            files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (int i = 0; totalBytes > evictor.maxBytes(); i++) {
                String stem = stem(files.get(i).getName(), SPAN);
                removeSpan(keyOf(stem), valueOf(stem));
            }
        }
    }

    @Override
    public synchronized long getContentLength(String key) {
        Long length = lengths.get(key);
        return length != null ? length : C.LENGTH_UNSET;
    }

    @Override
    public synchronized void setContentLength(String key, long length) {
        Long old = lengths.put(key, length);
        if (old == null || old != length) {
            if (old != null) {
                new File(dir, name(key, old, LENGTH)).delete();
            }
            try {
                dir.mkdirs();
                new File(dir, name(key, length, LENGTH)).createNewFile();
            } catch (IOException e) {
                Log.w(TAG, "Content length not stored", e);
            }
        }
    }

    @Override
    public synchronized void removeKey(String key) {
        TreeMap<Long, File> keySpans = spans.remove(key);
        for (File file : keySpans != null ? keySpans.values() : new ArrayList<File>()) {
            totalBytes -= file.length();
            file.delete();
        }
        Long length = lengths.remove(key);
        if (length != null) {
            new File(dir, name(key, length, LENGTH)).delete();
        }
    }

    private void addSpan(File file) {
        String stem = stem(file.getName(), SPAN);
        TreeMap<Long, File> keySpans = spans.get(keyOf(stem));
        if (keySpans == null) {
            keySpans = new TreeMap<>();
            spans.put(keyOf(stem), keySpans);
        }
        keySpans.put(valueOf(stem), file);
        totalBytes += file.length();
    }

    private void removeSpan(String key, long position) {
        TreeMap<Long, File> keySpans = spans.get(key);
        File file = keySpans.remove(position);
        totalBytes -= file.length();
        file.delete();
        if (keySpans.isEmpty()) {
            spans.remove(key);
        }
    }

    private static String name(String key, long value, String suffix) {
        return URLEncoder.encode(key, StandardCharsets.UTF_8) + "." + value + suffix;
    }

    private static String stem(String name, String suffix) {
        return name.substring(0, name.length() - suffix.length());
    }

    private static String keyOf(String stem) {
        return URLDecoder.decode(stem.substring(0, stem.lastIndexOf('.')), StandardCharsets.UTF_8);
    }

    private static long valueOf(String stem) {
        return Long.parseLong(stem.substring(stem.lastIndexOf('.') + 1));
    }
}
