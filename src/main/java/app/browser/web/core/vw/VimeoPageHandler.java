package app.browser.web.core.vw;

import app.browser.web.core.download.PageInfoTask;
import i.L.s.a.video.VideoCallback;
import i.L.s.a.video.VimeoExtractor;
import web.browser.app.core.model.DownloadInfo;

/**
 * A tab's handler of a Vimeo video page: loads the video's streams, which the parser stores in
 * the MEDIA table where the media list shows them.
 */
public class VimeoPageHandler implements PageInfoTask.Callback, VideoCallback {

    /**
     * The tab whose page named the video. Its streams go to MEDIA, so the tab itself is not kept.
     */
    public VimeoPageHandler(AlbumView tab) {
    }

    @Override
    public void onPageInfo(String videoId) {
        VimeoExtractor.getInstance().loadVideo(videoId, this);
    }

    /**
     * The stream is in MEDIA already; the tab has nothing more to do.
     */
    @Override
    public void onSuccess(DownloadInfo downloadInfo) {
    }

    /**
     * The page stays as it is, with no media listed for it.
     */
    @Override
    public void onFailure() {
    }
}
