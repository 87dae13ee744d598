package app.archive.rar;

import java.io.File;

/**
 * 压缩文件解压缩时的进度更新
 * 用于处理 RarArchive 中解压缩时的回调
 */
public interface ExtractCallback {

    /**
     * 用于解压缩进度的更新
     *
     * @param current 当前解压进度
     * @param total   总共要解压的进度
     */
    void onProgress(long current, long total);

    /**
     * 打开下一个分卷之前调用
     *
     * @param file 下一个分卷文件
     * @return 返回 false 时不再打开该分卷
     */
    boolean shouldExtract(File file);
}
