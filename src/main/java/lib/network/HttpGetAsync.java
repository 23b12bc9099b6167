/*
 * Runs an HTTP GET through HttpGet.call in the background while an indeterminate progress dialog
 * is shown, then reports to the Param's callback. The Param is stored on the background thread and
 * read again in onPostExecute.
 */
package lib.network;

import android.app.Dialog;
import android.os.AsyncTask;

import lib.dialogs.DialogAlert;
import lib.dialogs.DialogProgressIndeterminate;
import lib.logs.LogFile;

import org.json.JSONObject;

public class HttpGetAsync extends AsyncTask<HttpGetAsync.Param, Void, JSONObject> {

    private Param param;
    private Dialog dialog;

    @Override
    protected JSONObject doInBackground(Param... params) {

        // Kept in a field so onPostExecute can reach the callback; only the first argument is
        // used.
        this.param = params[0];

        return HttpGet.call(this.param);

    }

    @Override
    protected void onPreExecute() {

        this.dialog = DialogProgressIndeterminate.create("Veuillez patienter...", "Requête en cours...");
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        // If onSuccess throws, the error is logged to a file and execution falls through to
        // onError, so both callbacks can run for one request.
        try {

            if (json != null) {
                this.param.getOnFinishProcess().onSuccess(json);
                return;
            } else {

                // A null response shows a red alert and then also calls onError below.
                DialogAlert.create("Erreur", "Une erreur est survenue lors de la synchronisation avec le serveur. Veuillez réessayer.", DialogAlert.COLOR_RED);

            }

        } catch (Exception err) {
            LogFile.create("HttpGet", err);
            err.printStackTrace();
        }

        this.param.getOnFinishProcess().onError();

    }


    /**
     * Adds the completion callback to the URL that HttpGet.Param holds.
     */
    public static class Param extends HttpGet.Param {

        private final OnFinishProcess onFinishProcess;

        public Param(String url, OnFinishProcess onFinishProcess) {
            super(url);

            this.onFinishProcess = onFinishProcess;

        }

        public OnFinishProcess getOnFinishProcess() {
            return this.onFinishProcess;
        }

    }

    public interface OnFinishProcess {

        void onError();

        void onSuccess(JSONObject json);

    }

}
