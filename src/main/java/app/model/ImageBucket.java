/*
 * Plain data holder with no constructor; every field starts null or 0 until it is filled.
 */
package app.model;

/**
 * One image album of the media store: a cover image path, the folder holding it, its image count
 * and bucket id.
 */
public class ImageBucket {
    public String path;
    public String parentPath;
    public int count;
    public String bucketId;
}
