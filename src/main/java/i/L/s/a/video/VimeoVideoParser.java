/*
 * Turns a video's JSON config into download entries. The constructor parses at once: it reads
 * video.title and starts one probe thread for each entry of request.files.progressive. Each thread
 * checks its URL over HTTP. When the URL is an MP4 or HLS stream that DownloadLimits doesn't
 * ignore, the thread saves it with addMedia and passes it to onSuccess. One parse can therefore
 * produce several onSuccess calls from different threads, in any order. onFailure is called only
 * when the JSON is malformed or lacks an expected key.
 */
package i.L.s.a.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.core.AnalyticsTracker;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;
import web.browser.app.core.model.DownloadLimits;
import web.browser.app.core.util.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoVideoParser {

	private static final String TAG = VimeoVideoParser.class.getSimpleName();

	private VideoCallback callback;

	private String pageUrl = "unknown";
	private String playerTitle;

	protected VimeoVideoParser(String pageUrl, @NonNull String data, VideoCallback callback) {
		this.pageUrl = pageUrl;
		this.callback = callback;
		parseVideoInfo(data);
	}

	// Parse data and get resolution list
	private void parseVideoInfo(String data) {
		// Any missing key ends the whole parse here and reports failure.
		try {
			JSONObject json = new JSONObject(data);
			// get playerTitle.
			JSONObject video = json.getJSONObject("video");
			// playerTitle is set before any probe thread starts, and Thread.start makes this write
			// visible to every thread that reads it.
			playerTitle = video.getString("title");
			// Parse progressive infomations to download.
			JSONObject request = json.getJSONObject("request");
			JSONObject files = request.getJSONObject("files");
			JSONArray progressive = files.getJSONArray("progressive");

			for (int i = 0; i < progressive.length(); i++) {
				JSONObject object = progressive.getJSONObject(i);
				String url = object.getString("url");
				// Each entry needs both url and quality; a missing key throws and ends the loop,
				// while probes that have already started keep running.
				String quality = object.getString("quality");
				new UrlProbeThread(url).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFailure();
		}
	}

	/**
	 * Probe the URL for its type and size, this is a costly operation
	 */
	private static DownloadInfo fetchFileInfo(String url, String pageUrl, String title) {
		HttpURLConnection urlConnection = null;
		int responseCode;
		DownloadInfo result = null;
		URL mUrl;
		try {
			mUrl = new URL(url);
			urlConnection = (HttpURLConnection) mUrl.openConnection();
			// Connecting may take at most 10 seconds, after which an IOException ends the probe
			// with null.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.connect();
			responseCode = urlConnection.getResponseCode();

			if (responseCode >= 200 && responseCode < 300) {
				// getContentLength returns -1 when the length is unknown, so the size limit is
				// checked only for known positive lengths.
				long contentLength = urlConnection.getContentLength();

				if (contentLength > 0 && DownloadLimits.shouldIgnore(contentLength)) {
					urlConnection.disconnect();
					return null;
				}

				String mimeType;
				if (TextUtils.isEmpty(urlConnection.getContentType())) mimeType = null;
				else mimeType = urlConnection.getContentType().toLowerCase();

				// A .m3u8 URL is accepted whatever its content type or length; other URLs need
				// both a content type and a positive length. For example, ".../clip.mp4?s=1"
				// served as application/octet-stream with 5000 bytes is relabelled video/mp4 and
				// kept.
				if (url.endsWith(".m3u8") || url.contains(".m3u8?")) {
					mimeType = "application/vnd.apple.mpegurl";
				} else if (TextUtils.isEmpty(mimeType) || contentLength <= 0) {
					urlConnection.disconnect();
					return null;
				} else {
					if (url.endsWith(".mp4") || url.contains(".mp4?")) mimeType = "video/mp4";
				}

				// Take only mp4 or m3u8
				if (mimeType.startsWith("video/mp4") || mimeType.startsWith("application/vnd.apple.mpegurl")) {

					String contentDisposition = urlConnection.getHeaderField("Content-Disposition");

					DownloadInfo info = new DownloadInfo();

					info.url = url;
					info.name = URLUtil.guessFileName(url, contentDisposition, mimeType);
					info.contentLength = contentLength;
					info.mimeType = mimeType;
					info.pageUrl = pageUrl;
					info.title = title;
					// The pageUrl built by VimeoExtractor is a vimeo.com address, so isYoutube is
					// false on that path.
					info.isYoutube = pageUrl.contains("youtube.com");
					info.timestamp = System.currentTimeMillis();
					info.source = FileUtils.getDomain(pageUrl);


					// save to the database
					DatabaseHelper helper = new DatabaseHelper(AnalyticsTracker.getInstance());
					helper.open(true);
					helper.addMedia(info);
					helper.openHelper.close();

					result = info;
				}
			}
			urlConnection.disconnect();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			// A malformed URL returns null without a connection; other I/O errors disconnect and
			// return null.
			if (urlConnection != null) urlConnection.disconnect();
		}
		return result;
	}

	/**
	 * Check url mime type, size
	 */
	private final class UrlProbeThread extends Thread {
		String url;

		public UrlProbeThread(String url) {
			this.url = url;
		}

		@Override
		public final void run() {
			DownloadInfo downloadInfo = fetchFileInfo(url, pageUrl, playerTitle);
			// A null result from a rejected or failed probe sends nothing, so if every probe fails
			// the callback receives no call at all.
			if (downloadInfo != null && callback != null) callback.onSuccess(downloadInfo);
		}
	}
}
