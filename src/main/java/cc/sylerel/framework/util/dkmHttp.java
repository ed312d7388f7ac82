/*
 * Sends form-encoded POSTs with short timeouts and holds the process-wide OAID that each event
 * upload includes.
 */
package cc.sylerel.framework.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class dkmHttp {
    /** The device's OAID, "" until the MSA SDK gives one. */
    public static String OAID = "";

    /**
     * POSTs the fields as a form and returns the response code.
     */
    public static int post(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields are joined in the map's iteration order. Example: event=marker with oaid="" gives
        // "event=marker&oaid="; a null value is sent as the text null.
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Five-second limits on connect and read, so a stalled server fails the call with an
            // IOException instead of blocking the sender thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status is returned, error codes included; only transport failures throw.
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
