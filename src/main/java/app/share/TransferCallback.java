/*
 * Hooks on the receiving side that hold the sender session and the node list, look up nodes by
 * name, and report progress and completion.
 */
package app.share;

import java.util.List;

import app.model.FileItem;
import app.model.SenderInfo;

public interface TransferCallback {

    public void setSession(SenderInfo sender);

    public List<FileItem> getNodes();

    public void setNodes(List<FileItem> items);

    public void onProgress();

    public void onFinished();

    public FileItem findNode(String name);
}
