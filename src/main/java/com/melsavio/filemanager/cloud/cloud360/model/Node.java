/*
 * Plain data holder for one node entry. Ids and sizes are boxed Long, so a missing value stays
 * null, while the int fields default to zero.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

public class Node {
    public String mtime;
    public String name;
    public String file_hash;
    public String attribute;
    public String thumb;
    public String preview;
    public Long nid;
    public Long pid;
    public Long qid;
    public Long count_size;
    public Long nv;
    public Long modify_time;
    public Long create_time;
    public int type;
    public int status;
    public int version;
    public int file_category;
    public int favorite;
    public int scid;
}
