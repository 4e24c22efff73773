// Stand-in for the short-video engine's video container (com.qiniu.pili.droid.shortvideo): the engine's
// "video file" is this small text file of properties.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A video as the stand-in engine writes it: UTF-8 "key=value" lines that java.util.Properties reads.
 * The first keys are format, width, height, bitrate, rotation, fps, duration (ms) and frameCount; then, in
 * key order, what was applied (see the engine classes): sections, source.N, filter, mv.*, speed, text.N,
 * watermark.*, and the recorder's camera, flash, mute, beauty, audioChannels.
 */
final class VideoFile {
    static final String FORMAT = "format";
    static final String FORMAT_VALUE = "plshortvideo-standin/1";
    static final String WIDTH = "width";
    static final String HEIGHT = "height";
    static final String BITRATE = "bitrate";
    static final String ROTATION = "rotation";
    static final String FPS = "fps";
    static final String DURATION = "duration";
    static final String FRAME_COUNT = "frameCount";
    private static final List<String> FIRST_KEYS =
            Arrays.asList(FORMAT, WIDTH, HEIGHT, BITRATE, ROTATION, FPS, DURATION, FRAME_COUNT);

    private final Map<String, String> values = new TreeMap<>();

    VideoFile() {
        values.put(FORMAT, FORMAT_VALUE);
        values.put(ROTATION, "0");
    }

    /** The file's properties, or null when it is missing or no engine video. */
    static VideoFile read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        if (!FORMAT_VALUE.equals(properties.getProperty(FORMAT))) {
            return null;
        }
        VideoFile file = new VideoFile();
        for (String key : properties.stringPropertyNames()) {
            file.values.put(key, properties.getProperty(key));
        }
        return file;
    }

    void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    String get(String key) {
        return values.get(key);
    }

    long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int getInt(String key) {
        return (int) getLong(key);
    }

    /** Drops the key and every "key.…" key. */
    void remove(String key) {
        values.remove(key);
        values.keySet().removeIf(k -> k.startsWith(key + "."));
    }

    /** Sets the duration and the frame count that follows from it at the file's fps. */
    void setDuration(long durationMs) {
        put(DURATION, durationMs);
        put(FRAME_COUNT, durationMs * getLong(FPS) / 1000);
    }

    /** Writes the file (parent folders made as needed) through a temporary file renamed into place. */
    void write(String path) throws IOException {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        List<String> keys = new ArrayList<>();
        for (String key : FIRST_KEYS) {
            if (values.containsKey(key)) {
                keys.add(key);
            }
        }
        for (String key : values.keySet()) {
            if (!FIRST_KEYS.contains(key)) {
                keys.add(key);
            }
        }
        File temp = new File(file.getPath() + ".part");
        try (Writer writer = new OutputStreamWriter(new java.io.FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write("# video engine stand-in file\n");
            for (String key : keys) {
                writer.write(key + "=" + escape(values.get(key)) + "\n");
            }
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("Cannot write " + file);
            }
        }
    }

    /** Escapes a value the way java.util.Properties reads it back. */
    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\f': out.append("\\f"); break;
                case ' ': out.append(i == 0 ? "\\ " : " "); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
