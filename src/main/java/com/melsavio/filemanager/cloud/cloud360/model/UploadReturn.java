/*
 * Plain holder for the strings etk and tk and the int autoCommit.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class UploadReturn {

    public String etk;
    public String tk;
    public int autoCommit;
}
