/*
 * Receives a video lookup's result: each found DownloadInfo, or a failure.
 */
package i.L.s.a.video;

import web.browser.app.core.model.DownloadInfo;

public interface VideoCallback {
    void onSuccess(DownloadInfo downloadInfo);

    void onFailure();
}
