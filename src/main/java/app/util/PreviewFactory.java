/*
 * Chooses the preview content and its window size for one file: archive names get a page from
 * PreviewManager, and everything else gets a NormalPreview layout bound to the node.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.NormalPreview;

import app.desktop2.FileNode;
import preview.FilePreviewPage;
import preview.PreviewManager;

/**
 * 文件预览界面的创建工厂
 */
public class PreviewFactory {
    /**
     * 创建文件预览界面
     *
     * @param node     数据源
     * @param maxSize  可供分配的最大窗口尺寸
     * @param protocol 数据来源协议
     */
    @SuppressLint({"InflateParams"})
    public static PreviewResult createPreview(Context context,
                                              FileNode node, Point maxSize, String protocol) throws Exception {
        PreviewResult result = new PreviewResult();
        if (FileUtils.isArchiveName(node.getUri())) {
            FilePreviewPage page = PreviewManager.createPreviewPage(context, node.getUri());
            result.view = page.createView(context);
            // Archive pages return (-1, -1) as the size, and the page is kept as provider so the
            // caller can reach it; the normal branch leaves provider null.
            result.size = new Point(-1, -1);
            result.provider = page;
        } else {
            NormalPreview preview = (NormalPreview) LayoutInflater.from(context).inflate(R.layout.preview_normal, null);
            preview.setData(node);
            int width = (int) DeviceUtils.dpToPx(context.getResources(), 500);
            int height = (int) DeviceUtils.dpToPx(context.getResources(), 250);

            // Width is 500dp clamped to maxSize.x, and height is a fixed 250dp that is not
            // clamped. At density 2 with a maxSize.x of 800px, the size is 800 by 500px.
            result.size = new Point(
                    width < maxSize.x ? width : maxSize.x,
                    height);
            result.view = preview;
            result.provider = null;
        }
        return result;
    }

    public static class PreviewResult {
        public View view;
        public FilePreviewPage provider;
        public Point size;
    }

}
