/*
 * Plain holder of public fields, strings plus the int fields autoCommit and ver, with no
 * behaviour.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

//获取C端上传地址
public class ClientUploadAddr {

    public int autoCommit;
    public String up;
    public String tk;
    public String open_key;
    public int ver;
    public String url;
    public String full_path;
}
