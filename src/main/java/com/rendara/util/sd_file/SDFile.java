/*
 * Lazily created singleton with helpers for the app's storage: getStoragePath gives the app's
 * external files folder, and createFile makes a file in a folder after creating the folder chain.
 */
package com.rendara.util.sd_file;

import android.content.Context;

import com.rendara.util.QLog;

import java.io.File;
import java.io.IOException;

/**
 * 应用的存储目录（日志、语音缓存、下载的安装包）
 */
public class SDFile {

    private static SDFile instance;

    public static SDFile getInstance() {
        if (instance == null) {
            instance = new SDFile();
        }
        return instance;
    }

    /**
     * 应用在外部存储上的私有目录
     */
    public String getStoragePath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public boolean createDirectory(File dir) {
        if (dir.exists()) {
            return true;
        }
        // mkdirs also creates every missing parent, and returns false when the folder could not be
        // made.
        return dir.mkdirs();
    }

    /**
     * 在目录 dir 下创建文件 name（目录不存在时一并创建），失败时返回 null
     */
    public File createFile(String dir, String name) {
        createDirectory(new File(dir));
        File file = new File(dir, name);
        try {
            // An existing file is returned as it is, neither emptied nor replaced. If the folder
            // could not be made, createNewFile throws and null is returned.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            QLog.debug("创建文件出错：" + e.getMessage());
            return null;
        }
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }
}
