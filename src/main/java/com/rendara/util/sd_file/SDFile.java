package com.rendara.util.sd_file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 应用的存储目录及文件操作
 */
public class SDFile {
    private static final SDFile instance = new SDFile();

    public static SDFile getInstance() {
        return instance;
    }

    /**
     * 应用的存储目录：外部存储的应用目录，不可用时为内部文件目录
     */
    public String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public boolean createDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 在目录中创建文件（目录不存在时先创建），失败时返回 null
     */
    public File createFile(String dirPath, String name) {
        File dir = new File(dirPath);
        if (!createDirectory(dir)) {
            return null;
        }
        File file = new File(dir, name);
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }
}
