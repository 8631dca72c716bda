package app.browser.web.core.download;

import android.os.AsyncTask;

import i.L.s.a.video.VimeoExtractor;

import java.util.regex.Matcher;

/**
 * Finds the Vimeo video ID in a page URL and hands it to the callback on the main thread. A URL
 * without one reaches the callback not at all.
 */
public class PageInfoTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onPageInfo(String videoId);
    }

    private final Callback callback;

    public PageInfoTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        Matcher matcher = VimeoExtractor.getInstance().vimeoUrlPattern.matcher(urls[0]);
        return matcher.lookingAt() ? matcher.group(1) : null;
    }

    @Override
    protected void onPostExecute(String videoId) {
        if (videoId != null) callback.onPageInfo(videoId);
    }
}
