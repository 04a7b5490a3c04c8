/*
 * Keeps typed key-value pairs in memory and mirrors them to one Properties file. The constructor
 * calls sync to load the file, and the getters read only the in-memory map. Changes go through an
 * Editor, whose commit applies them to that map and then rewrites the whole file. Every Editor of
 * one instance shares the map and the file, so the last commit wins on disk.
 */
package com.ta.utdid2.storage.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 外存文件中的键值数据。文件为Properties格式，每个值前加一个类型字母（S、I、J、F、Z），读回时保持类型。
 */
public class FilePreferences {

    private final File file;
    /**
     * Replaced wholesale by sync and changed in place by Editor.commit; it holds String, Integer,
     * Long, Float or Boolean values.
     */
    private Map<String, Object> values = new HashMap<>();

    FilePreferences(File file) {
        this.file = file;
        // If the file is missing or unreadable, the map stays empty and the getters return their
        // defaults.
        sync();
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        // Only a stored Long matches, so a value saved with putInt comes back as an Integer and
        // yields defValue.
        return value instanceof Long ? (Long) value : defValue;
    }

    public Map<String, ?> getAll() {
        // A copy, so callers cannot change the live map through it.
        return new HashMap<>(values);
    }

    public Editor edit() {
        return new Editor();
    }

    // 从磁盘重新读取；文件不存在或读取失败时返回false
    public boolean sync() {
        if (!file.exists()) {
            return false;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            return false;
        }
        // Keys absent from the file drop out, because the whole map is replaced rather than
        // merged.
        Map<String, Object> read = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            // The first character is the type letter; for J5 the text is 5 and the stored value is
            // the Long 5.
            String text = value.substring(1);
            switch (value.charAt(0)) {
                case 'S': read.put(key, text); break;
                case 'I': read.put(key, Integer.valueOf(text)); break;
                case 'J': read.put(key, Long.valueOf(text)); break;
                case 'F': read.put(key, Float.valueOf(text)); break;
                // A letter outside these five cases leaves the key out of the map.
                case 'Z': read.put(key, Boolean.valueOf(text)); break;
            }
        }
        values = read;
        return true;
    }

    private boolean write() {
        Properties props = new Properties();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Anything that is not a String, Integer, Long or Float is tagged Z, so a Boolean true
            // is written as Ztrue.
            String type = value instanceof String ? "S" : value instanceof Integer ? "I"
                    : value instanceof Long ? "J" : value instanceof Float ? "F" : "Z";
            props.setProperty(entry.getKey(), type + value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public class Editor {

        // 值为null表示删除
        private final Map<String, Object> changes = new HashMap<>();
        private boolean clear = false;

        public Editor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public Editor remove(String key) {
            changes.put(key, null);
            return this;
        }

        public Editor clear() {
            clear = true;
            return this;
        }

        // 把修改写入数据并保存到文件，返回文件是否写成功
        public boolean commit() {
            // Clear runs before the queued changes, so clear().putString(k, v) keeps k.
            if (clear) {
                values.clear();
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                if (change.getValue() == null) {
                    values.remove(change.getKey());
                } else {
                    values.put(change.getKey(), change.getValue());
                }
            }
            // Resetting lets the same Editor be reused for another batch.
            clear = false;
            changes.clear();
            // The map already holds the changes even when this returns false.
            return write();
        }
    }
}
