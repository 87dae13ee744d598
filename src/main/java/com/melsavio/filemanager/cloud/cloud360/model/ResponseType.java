/*
 * Generic wrapper of errno, a payload of type T, and errmsg; CloudOperationBar treats errno 0 with
 * non-null data as success.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class ResponseType<T> {
    public int errno;
    public T data;
    public String errmsg;
}
