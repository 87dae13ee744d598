/*
 * Plain holder with no logic: a long tid, an int btotal and a list of UploadBlockInfo.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import java.util.List;

public class BlockInfoReturn {

    public long tid;
    public int btotal;
    public List<UploadBlockInfo> block_info;
}
