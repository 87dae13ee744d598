/*
 * Holds a single int, interval, with no behaviour.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class UploadBlockReturn {

    public int interval;
}
