/*
 * Wraps a jcifs SMB URL so that listings show the given display name, such as a host name,
 * wherever getName is used, while the URL still drives all network access.
 */
package app.browse;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

/**
 * A server found on the LAN, shown under its host name instead of its address.
 */
public class NamedSmbFile extends SmbFile {
    public final String displayName;

    public NamedSmbFile(String displayName, String url) throws MalformedURLException {
        super(url);
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return displayName;
    }
}
