/*
 * Plain holder for the fields of an ARJ archive's main header, set directly by outside code, with
 * a toString that lists every field, the extended header bytes included.
 */
package fennotro;

import java.util.Arrays;

/**
 * ARJ archive main header object.
 *
 */

public class MainHeader {

  public int archiverVersionNumber;

  public int minVersionToExtract;

  public int hostOS;

  public int arjFlags;

  public int securityVersion;

  public int fileType;

  public int reserved;

  public int dateTimeCreated;

  public int dateTimeModified;

  /**
   * A long, so archive sizes beyond the int range fit.
   */
  public long archiveSize;

  public int securityEnvelopeFilePosition;

  public int fileSpecPosition;

  public int securityEnvelopeLength;

  public int encryptionVersion;

  public int lastChapter;

  public int arjProtectionFactor;

  public int arjFlags2;

  /**
   * name and comment may be null as well; string concatenation prints them as "null".
   */
  public String name;

  public String comment;

  /**
   * Null until set; Arrays.toString in toString then prints "null" instead of throwing.
   */
  public byte[] extendedHeaderBytes = null;

  @Override
public String toString() {
    return "MainHeader [archiverVersionNumber=" + archiverVersionNumber + ", minVersionToExtract="
        + minVersionToExtract + ", hostOS=" + hostOS + ", arjFlags=" + arjFlags + ", securityVersion="
        + securityVersion + ", fileType=" + fileType + ", reserved=" + reserved + ", dateTimeCreated="
        + dateTimeCreated + ", dateTimeModified=" + dateTimeModified + ", archiveSize=" + archiveSize
        + ", securityEnvelopeFilePosition=" + securityEnvelopeFilePosition + ", fileSpecPosition="
        + fileSpecPosition + ", securityEnvelopeLength=" + securityEnvelopeLength + ", encryptionVersion="
        + encryptionVersion + ", lastChapter=" + lastChapter + ", arjProtectionFactor="
        + arjProtectionFactor + ", arjFlags2=" + arjFlags2 + ", name=" + name + ", comment=" + comment
        + ", extendedHeaderBytes=" + Arrays.toString(extendedHeaderBytes) + "]";
}

}
