/*
 * Collects a file hash, a block count and a list of blocks for one upload job. toJsonString turns
 * them into a request body nested under the key request.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadJobInfo {
    public String fhash;
    public String fpath;
    public long ctime;
    public long mtime;
    public long size;
    public int fattr;
    public int totalBlock;
    public ArrayList<UploadBlockInfo> blocks = new ArrayList<>();

    /**
     * Produces {request:{fileHash, totalblock, block_info:[...]}}. totalBlock is written as a
     * string, so 3 becomes "3", and an empty blocks list gives an empty block_info array. fpath,
     * ctime, mtime, size and fattr are not written.
     */
    public String toJsonString() throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("fileHash", fhash);
        requestJson.put("totalblock", Integer.toString(totalBlock));
        JSONArray block_info = new JSONArray();

        for (UploadBlockInfo ub : blocks) {
            JSONObject info = new JSONObject();
            info.put("bsize", ub.bsize);
            info.put("boffset", ub.boffset);
            info.put("bhash", ub.bhash);
            info.put("bidx", ub.bidx);
            info.put("dt", ub.dt);
            block_info.put(info);
        }

        requestJson.put("block_info", block_info);

        JSONObject finalobj = new JSONObject();

        finalobj.put("request", requestJson);

        return finalobj.toString();
    }
}
