package fennotro;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipUtil;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * A {@link HeaderEntry} represents an entry in an archive
 */
public class HeaderEntry implements ArchiveEntry {

  public final LocalFileHeader header;

  /**
   * Constructor
   *
   * @param header The local file header
   */
  public HeaderEntry(LocalFileHeader header) {
    this.header = header;
  }

  @Override
  public String getName() {
    final String name;
    // with flag 0x10 set, '/' in the stored name becomes the platform separator
    if ((header.arjFlags & 0x10) != 0) {
      name = header.name.replaceAll("/", Matcher.quoteReplacement(File.separator));
    } else {
      name = header.name;
    }
    return name;
  }

  @Override
  public long getSize() {
    // Returns the uncompressed size stored in the header.
    return header.originalSize;
  }

  @Override
  public boolean isDirectory() {
    // Only fileType 3 counts as a directory; every other value is treated as a file.
    return header.fileType == 3;
  }

  @Override
  public Date getLastModifiedDate() {
    return new Date(ZipUtil.dosToJavaTime(0xFFFFFFFFL & header.dateTimeModified));
  }

}
