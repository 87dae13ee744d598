package server;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import app.update.CryptoUtils;
import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the maker's earn server, which cannot be had: it keeps one coin balance and takes
 * withdrawals on loopback. The app reaches it through the server SDK's base URL
 * (UpdateSdk.newBuilder(..).setBaseUrl("http://127.0.0.1:" + getListeningPort())), and it answers
 * as HttpUtils.post expects: replies encrypted with the shared key (AES/CBC, IV first).
 * POST /v1/filemanager/coin gives {"coin": balance}; POST /v1/filemanager/withdraw with
 * {"account", "coin"} takes the coins off the balance, or answers 400 when it holds too few.
 */
public class EarnServer extends NanoHTTPD {
    private final String key;
    private long coins;

    public EarnServer(long coins, String key) {
        super("127.0.0.1", 0);
        this.coins = coins;
        this.key = key;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            String length = session.getHeaders().get("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(body);
            if (session.getMethod() != Method.POST) {
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "POST only");
            }
            if ("/v1/filemanager/coin".equals(session.getUri())) {
                return reply(new JSONObject().put("coin", String.valueOf(coins)));
            }
            if ("/v1/filemanager/withdraw".equals(session.getUri())) {
                long coin = new JSONObject(new String(body, "UTF-8")).getLong("coin");
                if (coin <= 0 || coin > coins) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":\"not enough coins\"}");
                }
                coins -= coin;
                return reply(new JSONObject().put("coin", String.valueOf(coins)));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response reply(JSONObject json) throws Exception {
        byte[] data = CryptoUtils.encryptAes(json.toString().getBytes("UTF-8"), key, "AES/CBC/PKCS5Padding");
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(data), data.length);
    }
}
