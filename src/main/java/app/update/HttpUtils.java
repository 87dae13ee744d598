/*
 * Sends a signed POST to the update service and returns its status and body. post fills any
 * missing key or base URL from the UpdateSdk singleton, so UpdateSdk must be built first. It then
 * optionally AES-CBC-encrypts the body, signs the timestamp plus body with HMAC and puts the
 * signature and timestamp in the query string. After setting headers it writes the body and reads
 * the response. Any exception is printed and turned into a null result rather than thrown.
 */
package app.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * Reads in 1 KB chunks until end of stream, then closes the stream itself, so callers must not
     * reuse it.
     */
    public static byte[] readAll(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        byte[] ret = bytes.toByteArray();
        bytes.close();
        inputStream.close();
        return ret;
    }

    public static HttpResponse post(HttpRequest httpRequest) {
        String api = httpRequest.path;
        if (api == null) api = UpdateSdk.getInstance().getApiKey();
        byte[] data = httpRequest.body;
        HttpURLConnection connection = null;
        try {
            if (httpRequest.encrypt) {
                String encryptKey = httpRequest.encryptKey;
                if (encryptKey == null) encryptKey = UpdateSdk.getInstance().getEncryptKey();
                data = CryptoUtils.encryptAes(data, encryptKey, "AES/CBC/PKCS5Padding");
            }

            Map<String, String> params = new HashMap<>();
            // The timestamp that goes into the signature is the same string sent as the timestamp
            // query parameter.
            String encodedTimestamp = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            params.put("timestamp", encodedTimestamp);
            String encryptKey = httpRequest.encryptKey;
            if (encryptKey == null) encryptKey = UpdateSdk.getInstance().getEncryptKey();
            // The signature covers "timestamp" plus its value, followed by the body exactly as
            // sent, which means after encryption when encrypt is set.
            String signature = CryptoUtils.sign(params, encryptKey, data);
            String signatureParam = "sign=" + URLEncoder.encode(signature, "UTF-8");
            String timestampParam = "timestamp=" + URLEncoder.encode(encodedTimestamp, "UTF-8");
            String baseUrl = httpRequest.baseUrl;
            if (baseUrl == null) baseUrl = UpdateSdk.getInstance().getBaseUrl();
            connection = (HttpURLConnection) new URL(baseUrl + api + "?" + signatureParam + "&" + timestampParam).openConnection();
            // Ten seconds to connect and thirty seconds for each read.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            String apiKey = httpRequest.apiKey;
            if (apiKey == null) apiKey = UpdateSdk.getInstance().getApiKey();
            connection.setRequestProperty("X-ApiKey", apiKey);
            connection.setRequestProperty("X-ApiEncoding", "cbc");
            Map<String, String> headers = httpRequest.headers;
            // Caller headers are applied after the defaults, so one with the same name replaces
            // Accept, X-ApiKey or X-ApiEncoding.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry != null) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            connection.connect();

            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.flush();
            os.close();
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                responseCode = connection.getResponseCode();
            }
            if (responseCode == 200) {
                byte[] returnData = readAll(connection.getInputStream());
                // Decryption of a 200 body is tried even when the request was not encrypted. If it
                // fails, an encrypted request returns null, while a plain request returns the raw
                // body.
                try {
                    String encryptKey2 = httpRequest.encryptKey;
                    if (encryptKey2 == null)
                        encryptKey2 = UpdateSdk.getInstance().getEncryptKey();
                    byte[] plainData = CryptoUtils.decryptAes(returnData, encryptKey2, "AES/CBC/PKCS5Padding");
                    return new HttpResponse(responseCode, plainData);
                } catch (Exception e) {
                    Log.d("CZUpdateHelper", "error decrypt return data" + e);
                    if (httpRequest.encrypt) {
                        return null;
                    }
                    return new HttpResponse(responseCode, returnData);
                }
            } else {
                // A non-200 response returns the error body unchanged with its status, with no
                // decryption.
                byte[] returnData = readAll(connection.getErrorStream());
                return new HttpResponse(responseCode, returnData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect in finally runs on every exit, including the paths that return null.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

}
