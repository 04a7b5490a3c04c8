/*
 * Keeps one set of key-value pairs in a private SharedPreferences file and in a FilePreferences
 * file under a directory on external storage, and reconciles the two by timestamp when
 * constructed. The constructor works out whether external storage can be read or written and opens
 * the external copy. It then copies one side over the other: primary instances compare key t,
 * secondary instances compare key t2. putString and remove create editors for both stores on first
 * use and only stage changes; commit writes both sides, stamps t on primary instances, and reopens
 * the files. getString prefers the local value and falls back to the external one.
 */
package com.ta.utdid2.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.util.Strings;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * 同时在本地SharedPreferences和外存文件中保存数据，并按时间戳同步两者。
 *
 */
public class DualPreferences {

    private String prefsName = "";
    private String dirName = "";
    private boolean isLog = false;
    private SharedPreferences prefs = null;
    /**
     * Both flags are set once in the constructor from the storage state: mounted sets both,
     * read-only sets only canRead, and anything else sets neither.
     */
    private boolean canRead = false;
    private boolean canWrite = false;
    /**
     * Stays null when storage is unusable, dirName is empty, or opening throws; every use checks
     * for null.
     */
    private FilePreferences extPrefs = null;
    /**
     * Created by prepareEditors on first use and kept for later putString and remove calls; commit
     * persists what it holds.
     */
    private SharedPreferences.Editor editor = null;
    private FilePreferences.Editor extEditor = null;
    private Context mContext = null;
    private FilePreferencesDir dirPrefs = null;
    /**
     * false compares t and lets commit write t; true compares t2 and never writes t.
     */
    private boolean secondary = false;

    public DualPreferences(Context ctx, String dname, String fname, boolean isLog, boolean sec) {
        this.isLog = isLog;
        secondary = sec;

        prefsName = fname;
        dirName = dname;
        mContext = ctx;

        long localTime = 0;
        if (mContext != null) {
            prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Without a context, localTime stays 0, which is treated as having no local data.
            localTime = prefs.getLong("t", 0);
        }

        long extTime = 0;
        String state = null;
        // Wrapped so that a failure here only disables external storage instead of aborting
        // construction.
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Strings.isEmpty(state)) {
            canWrite = false;
            canRead = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            canWrite = true;
            canRead = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            canRead = true;
            canWrite = false;
        } else {
            canWrite = false;
            canRead = false;
        }

        // The external copy is only opened when storage is readable or writable, a context exists
        // and dirName is non-empty.
        if ((canRead || canWrite) && mContext != null && !Strings.isEmpty(dirName)) {
            dirPrefs = openDir(dirName);
            if (dirPrefs != null) {
                try {
                    extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                    extTime = extPrefs.getLong("t", 0);
                    // Primary rule: the newer t wins, and equal values, including both 0, copy
                    // local to external. Example: local t=200 and external t=100 copies local over
                    // external, then reopens the external file so extPrefs shows the written data.
                    if (secondary == false) {
                        if (localTime > extTime) {
                            // 将local中数据复制到external中
                            copyPrefsToExternal(prefs, extPrefs);
                            // 重新打开ext中的数据，保证数据获取的一致性
                            extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);

                        } else if (localTime < extTime) {
                            // 将external中的数据复制到local中
                            copyExternalToPrefs(extPrefs, prefs);
                            // 重新打开local中的数据，保证数据获取的一致性
                            prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                        } else if (localTime == extTime) {
                            copyPrefsToExternal(prefs, extPrefs);
                            extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                        }
                    } else {
                        // 使用t2时间戳比较
                        localTime = prefs.getLong("t2", 0);
                        extTime = extPrefs.getLong("t2", 0);

                        // Secondary rule on t2: when both sides are set, the smaller t2 is copied
                        // over the other side, so the earlier stamp wins. A side with t2 of 0 is
                        // treated as empty and receives the other side. Example: local t2=100 and
                        // external t2=300 copies local to external.
                        if (localTime < extTime && localTime > 0) {
                            // 将local中数据复制到external中
                            copyPrefsToExternal(prefs, extPrefs);
                            // 重新打开ext中的数据，保证数据获取的一致性
                            extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime > extTime && extTime > 0) {
                            // 将external中的数据复制到local中
                            copyExternalToPrefs(extPrefs, prefs);
                            // 重新打开local中的数据，保证数据获取的一致性
                            prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == 0 && extTime > 0) {
                            // 将external中的数据复制到local中
                            copyExternalToPrefs(extPrefs, prefs);
                            // 重新打开local中的数据，保证数据获取的一致性
                            prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (extTime == 0 && localTime > 0) {
                            // 将local中数据复制到external中
                            copyPrefsToExternal(prefs, extPrefs);
                            // 重新打开ext中的数据，保证数据获取的一致性
                            extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == extTime) {
                            copyPrefsToExternal(prefs, extPrefs);
                            extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                        }
                    }

                } catch (Exception e) {
                }

            }
        }

        // localTime and extTime hold t for primary and t2 for secondary, both read before any
        // copy, and extTime stays 0 if the external copy was never opened. Primary instances stamp
        // t2 with the current time on both sides whenever the values differ or are both 0.
        // Secondary instances stamp t2 only when both were 0, giving a fresh pair a shared t2.
        if (localTime != extTime || (localTime == 0 && extTime == 0)) {
            long nowtime = System.currentTimeMillis();
            if (secondary == false || (secondary == true && localTime == 0 && extTime == 0)) {
                if (prefs != null) {
                    SharedPreferences.Editor loc = prefs.edit();
                    loc.putLong("t2", nowtime);
                    loc.commit();
                }
                try {
                    if (extPrefs != null) {
                        FilePreferences.Editor ext = extPrefs.edit();
                        ext.putLong("t2", nowtime);
                        ext.commit();
                    }
                } catch (Exception e) {
                }
            }

        }
    }

    // 打开外存目录，外存不可用时返回null
    private FilePreferencesDir openDir(String dirName) {
        // Also caches the result in dirPrefs, which commit reuses to reopen the file.
        File dir = getDirFile(dirName);
        if (dir != null) {
            dirPrefs = new FilePreferencesDir(dir.getAbsolutePath());
            return dirPrefs;
        } else {
            return null;
        }
    }

    private File getDirFile(String dirName) {
        File sdir = Environment.getExternalStorageDirectory();

        if (sdir != null) {
            // The path is the external storage root, a separator, then dirName; missing
            // directories are created before the File is returned.
            File dir = new File(String.format("%s%s%s", sdir.getAbsolutePath(), File.separator, dirName));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } else {
            return null;
        }
    }

    // 将sp中的数据复制到指定的外存文件中
    private void copyPrefsToExternal(SharedPreferences sp, FilePreferences ext) {
        // Replaces the external contents with sp: the file is cleared, then every String, int,
        // long, float and boolean value is copied, and other value types are dropped. Because t
        // and t2 are copied as well, both sides end with equal timestamps, so the next
        // construction takes the equal-times branch.
        if (sp == null || ext == null) {
            return;
        }

        FilePreferences.Editor editor = ext.edit();
        if (editor == null) {
            return;
        } else {
            editor.clear();

            Map<String, ?> map = sp.getAll();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Float) value).floatValue());
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                }
            }

            try {
                // A failed or throwing external write is ignored, so the constructor carries on
                // with whatever the file holds.
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    // 将外存中的数据复制到指定的sp文件中
    private void copyExternalToPrefs(FilePreferences ext, SharedPreferences sp) {
        // Works like copyPrefsToExternal in the other direction, but its commit is not wrapped in
        // a try, so an exception reaches the caller.
        if (sp == null || ext == null) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        } else {
            editor.clear();

            Map<String, ?> map = ext.getAll();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Float) value).floatValue());
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                }
            }
            editor.commit();
        }
    }

    // 同步外存中的数据，失败时重新提交
    private boolean commitExternal() {
        // When sync reports false, commit() is run to write pending edits again; commit does not
        // call back into this method, so this cannot recurse. Returns the sync result, or false
        // when there is no external copy.
        if (extPrefs != null) {
            boolean flag = extPrefs.sync();
            if (!flag) {
                commit();
            }
            return flag;
        } else {
            return false;
        }
    }

    /**
     * extEditor is only created when storage was writable at construction, so on read-only media,
     * changes reach only the local file.
     */
    private void prepareEditors() {
        // 准备editors
        if (editor == null && prefs != null) {
            editor = prefs.edit();
        }

        if (canWrite && extEditor == null) {
            if (extPrefs != null) {
                extEditor = extPrefs.edit();
            }
        }

        // 同步外存
        commitExternal();
    }

    public void putString(String key, String value) {
        // t is the timestamp that commit manages, so callers cannot overwrite or delete it; empty
        // keys are also refused.
        if (Strings.isEmpty(key) || key.equals("t")) {
            return;
        }

        // Also syncs the external file before staging; nothing here persists until commit.
        prepareEditors();

        // 分别写到本地和外存
        if (editor != null) {
            editor.putString(key, value);
        }

        if (extEditor != null) {
            extEditor.putString(key, value);
        }
    }

    public void remove(String key) {
        if (Strings.isEmpty(key) || key.equals("t")) {
            return;
        }

        prepareEditors();

        // 分别从本地和外存中删除
        if (editor != null) {
            editor.remove(key);
        }

        if (extEditor != null) {
            extEditor.remove(key);
        }
    }

    /**
     * Returns false if either store's commit fails. The local side is committed first, with t
     * stamped only for primary instances. The external side is then handled according to the
     * current storage state.
     */
    public boolean commit() {
        boolean flag = true;
        long nowtime = System.currentTimeMillis();

        if (editor != null) {
            // 存放当前时间，表示最后提交数据的时间
            if (secondary == false && prefs != null) {
                editor.putLong("t", nowtime);
            }
            if (!editor.commit()) {
                flag = false;
            }
        }

        // 重新打开prefs
        if (prefs != null && mContext != null) {
            prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Strings.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Storage that was not usable at construction but is mounted now gets opened here.
                // Primary instances copy local over it; secondary instances copy it over local. No
                // extEditor existed before this point, so there were no staged external edits; the
                // new editor serves later writes.
                if (extPrefs == null) {
                    // 打开外部存储
                    dirPrefs = openDir(dirName);
                    if (dirPrefs != null) {
                        extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                        // 同步本地和外存中的数据
                        if (secondary == false) {
                            copyPrefsToExternal(prefs, extPrefs);
                        } else {
                            copyExternalToPrefs(extPrefs, prefs);
                        }
                        // 重新获取新的editor
                        extEditor = extPrefs.edit();
                    }
                } else if (extEditor != null) {
                    try {
                        if (!extEditor.commit()) {
                            flag = false;
                        }
                    } catch (Exception e) {
                        flag = false;
                    }
                }
            }

            // The external file is reopened after writing, and also on read-only media if it was
            // already open, so later reads see what is on disk.
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && extPrefs != null)) {
                // 重新打开ext中的数据，保证数据获取的一致性
                try {
                    if (dirPrefs != null) {
                        extPrefs = dirPrefs.open(prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                }
            }
        }
        return flag;
    }

    /**
     * Runs commitExternal first. A non-empty local value wins; an empty or missing local value
     * falls through to the external copy. Example: no local entry for k and external k=x returns
     * x.
     */
    public String getString(String key) {
        commitExternal();

        String value = "";
        if (prefs != null) {
            value = prefs.getString(key, "");
            if (!Strings.isEmpty(value)) {
                return value;
            }
        }

        if (extPrefs != null) {
            return extPrefs.getString(key, "");
        }

        return "";
    }

}
