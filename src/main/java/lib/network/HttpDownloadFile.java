/*
 * Downloads one URL on a background thread and hands the stream to a caller-supplied Param
 * subclass that turns it into an object. The same Param instance carries the URL, size, progress
 * counter and result between the background thread and the UI thread. Progress is published
 * through a callback the subclass invokes while reading, and the result reaches
 * Param.onPostExecute.
 */
package lib.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadFile extends AsyncTask<HttpDownloadFile.Param, HttpDownloadFile.Param, HttpDownloadFile.Param> {

    private ProgressDialog dialog;

    public HttpDownloadFile() {

    }

    @Override
    protected HttpDownloadFile.Param doInBackground(HttpDownloadFile.Param... params) {
        // With no argument the result is null, so onPostExecute skips the callback.
        if (params.length == 0) {
            return null;
        }

        HttpDownloadFile.Param param = params[0];
        HttpURLConnection connection = null;
        try {
            URL url = new URL(param.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // On any status other than 200 the data stays null, but the Param is still returned
            // and its onPostExecute runs with null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();

                // getContentLength gives -1 when the server sends no length, so subclasses must
                // not treat size as always positive.
                param.setSize(connection.getContentLength());

                publishProgress(param);

                // The callback republishes this same Param, so the UI thread sees whatever
                // downloaded count the subclass has set at that moment.
                param.setData(param.streamToObject(input, () -> publishProgress(param)));
                input.close();
            }

        } catch (IOException err) {
            // Failures are only printed; the Param still goes to onPostExecute with data null
            // unless it was already set.
            err.printStackTrace();
        } finally {
            // Releases the connection and its stream on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return param;
    }

    @Override
    protected void onProgressUpdate(HttpDownloadFile.Param... values) {
        // Runs on the UI thread; only the first published value is used.
        values[0].onProgressUpdate();
    }

    @Override
    protected void onPostExecute(HttpDownloadFile.Param param) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (param != null) {
            param.onPostExecute(param.getData());
        }
    }

    /**
     * Subclasses supply the URL, the stream conversion and both UI callbacks.
     */
    public static abstract class Param {

        private int size = 0;
        private int downloaded = 0;
        private Object data = null;

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return this.data;
        }

        public int getSize() {
            return this.size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getDownloaded() {
            return this.downloaded;
        }

        public void setDownloaded(int downloaded) {
            this.downloaded = downloaded;
        }

        public abstract String getUrl();

        public abstract void onPostExecute(Object param);

        public abstract void onProgressUpdate();

        public abstract Object streamToObject(InputStream input, PublishProgress cb);

    }

    public interface PublishProgress {

        void publishProgress();

    }

}
