/*
 * Plain request bundle with no constructor; fields are set one by one, and unset ones stay null or
 * false.
 */
package app.update;

import java.util.Map;

/**
 * A signed POST to the server: path under the base URL and body. Fields left null take the
 * UpdateSdk values (see HttpUtils.post); encrypt sends the body AES-encrypted.
 */
public class HttpRequest {
    public String path;
    public byte[] body;
    public boolean encrypt;
    public String encryptKey;
    public String baseUrl;
    public String apiKey;
    public Map<String, String> headers;
}
