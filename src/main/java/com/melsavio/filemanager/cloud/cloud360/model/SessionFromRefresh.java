/*
 * Result of ApiClient.refreshAccessToken; Session.refresh reads access_token and expires_in,
 * treating the latter as seconds.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class SessionFromRefresh {
    public String access_token;
    public String scope;
    public int expires_in;
    public String qid;
    public String key;
    public String iv;

}
