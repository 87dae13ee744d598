/*
 * Carries the HTTP status code and raw body bytes returned by HttpUtils.post.
 */
package app.update;

public class HttpResponse {
    public int code;
    public byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.code = statusCode;
        this.body = body;
    }
}
