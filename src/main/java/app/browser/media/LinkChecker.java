package app.browser.media;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Requests the URL given to execute in the background and tells the callback, on the main
 * thread, when the answer is a client error (4xx). A URL that cannot be reached or is not HTTP
 * reports nothing.
 */
public class LinkChecker extends AsyncTask<String, Void, Integer> {

    private final Callback callback;

    public LinkChecker(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns the HTTP status code, or -1 when there is none. A GET is sent rather than a HEAD,
     * which some servers refuse with 405; the body is not read.
     */
    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(urls[0]).openConnection();
            if (!(urlConnection instanceof HttpURLConnection))
                return -1;
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code >= 400 && code < 500)
            callback.onClientError(code);
    }

    public interface Callback {
        void onClientError(int code);
    }
}
