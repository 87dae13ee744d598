/*
 * Plain holder for the fields of one ARJ local file header, set directly by outside code and read
 * by HeaderEntry, with a toString that lists every field.
 */
package fennotro;

import java.util.Arrays;

/**
 * Represents a local file header
 *
 */
public class LocalFileHeader {

  public int archiverVersionNumber;

  public int minVersionToExtract;

  public int hostOS;

  /**
   * HeaderEntry tests bit 0x10 here to turn '/' in name into the platform separator.
   */
  public int arjFlags;

  public int method;

  /**
   * HeaderEntry treats the value 3 as a directory.
   */
  public int fileType;

  public int reserved;

  /**
   * Packed DOS date and time; HeaderEntry masks it with 0xFFFFFFFFL so that a negative int
   * converts as an unsigned 32-bit value.
   */
  public int dateTimeModified;

  public long compressedSize;

  public long originalSize;

  public long originalCrc32;

  public int fileSpecPosition;

  public int fileAccessMode;

  public int firstChapter;

  public int lastChapter;

  public int extendedFilePosition;

  public int dateTimeAccessed;

  public int dateTimeCreated;

  public int originalSizeEvenForVolumes;

  public String name;

  public String comment;

  /**
   * Stays null until set; toString then prints "null".
   */
  public byte[][] extendedHeaders = null;

  @Override
public String toString() {
    return "LocalFileHeader [archiverVersionNumber=" + archiverVersionNumber + ", minVersionToExtract="
        + minVersionToExtract + ", hostOS=" + hostOS + ", arjFlags=" + arjFlags + ", method=" + method
        + ", fileType=" + fileType + ", reserved=" + reserved + ", dateTimeModified=" + dateTimeModified
        + ", compressedSize=" + compressedSize + ", originalSize=" + originalSize + ", originalCrc32="
        + originalCrc32 + ", fileSpecPosition=" + fileSpecPosition + ", fileAccessMode=" + fileAccessMode
        + ", firstChapter=" + firstChapter + ", lastChapter=" + lastChapter + ", extendedFilePosition="
        + extendedFilePosition + ", dateTimeAccessed=" + dateTimeAccessed + ", dateTimeCreated="
        + dateTimeCreated + ", originalSizeEvenForVolumes=" + originalSizeEvenForVolumes + ", name=" + name
        + ", comment=" + comment + ", extendedHeaders=" + Arrays.toString(extendedHeaders) + "]";
}

}
