package lib.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lib.helpers.FileHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous GET of a JSON object; HttpGetAsync runs it in the background.
 */
public class HttpGet {

    /**
     * Returns the body parsed as a JSONObject, or null when there is no connection, the status is
     * not 200, or the body is not a JSON object.
     */
    public static JSONObject call(Param param) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
            connection.setDoInput(true);
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (!FileHelper.copy(connection.getInputStream(), body)) {
                return null;
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection on every path, a refused status included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class Param {

        private final String url;

        public Param(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

    }

}
