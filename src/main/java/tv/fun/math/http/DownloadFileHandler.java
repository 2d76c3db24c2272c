/*
 * Base callback for downloads whose result is a File, keeping the target file given at
 * construction.
 */
package tv.fun.math.http;

import java.io.File;

/**
 * 文件下载回调接口
 */
public abstract class DownloadFileHandler extends CBHandler<File> {

    private static final int BUFFER_SIZE = 16384; // 2^14
    protected final File mFile;

    public DownloadFileHandler(File file) {
        this.mFile = file;
    }
}
