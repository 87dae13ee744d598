/*
 * Public fields for one upload block; UploadJobInfo writes its bsize, boffset, bhash, bidx and dt
 * into block_info.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import android.annotation.SuppressLint;

public class UploadBlockInfo {
    public String dt;
    public String bhash;
    public String qid;
    public String tid;
    public long id;
    public long jobId;
    public long boffset;
    public long finishedTime;

    public int bidx;
    public int bsize;
    public int found;
    public int blockState;

    public int blockStatus;


    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format(
                "[UploadBlock: bidx=%d, id=%d, jobId=%d, boffset=%d, bsize=%d, found=%d, bhash=%s]",
                bidx, id, jobId, boffset, bsize, found, bhash);
    }
}
