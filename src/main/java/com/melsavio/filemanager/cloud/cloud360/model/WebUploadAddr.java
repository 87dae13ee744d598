/*
 * Four public string fields, url, tk, up and open_key, with no logic.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class WebUploadAddr {

    public String url;
    public String tk;
    public String up;
    public String open_key;
}
