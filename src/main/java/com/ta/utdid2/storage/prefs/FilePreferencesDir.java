/*
 * Resolves named files inside one directory; open builds a FilePreferences for dir/name, which
 * loads that file when it is constructed.
 */
package com.ta.utdid2.storage.prefs;

import java.io.File;

/**
 * 外存中存放FilePreferences文件的目录。
 */
public class FilePreferencesDir {

    private final File dir;

    public FilePreferencesDir(String dirPath) {
        dir = new File(dirPath);
    }

    // 打开目录中的一个文件，每次打开都从磁盘重新读取
    public FilePreferences open(String name, int mode) {
        return new FilePreferences(new File(dir, name));
    }
}
