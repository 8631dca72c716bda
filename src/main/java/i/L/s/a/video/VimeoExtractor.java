/*
 * Fetches a video's data asynchronously with OkHttp and passes the decoded text to
 * VimeoVideoParser, which reports back through the caller's VideoCallback. One lazily created
 * instance is shared through getInstance. Its two public patterns match vimeo.com page URLs, whose
 * first group is the numeric id, and vimeocdn.com video URLs.
 */
package i.L.s.a.video;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class VimeoExtractor {

	private static final String TAG = VimeoExtractor.class.getSimpleName();

	private final String baseUrl = "https://vimeo.com/";

	// vimeo URL
	public final Pattern vimeoUrlPattern = Pattern.compile(
			"https:\\/\\/vimeo\\.com\\/(\\d+)" // vimeo.com/...
	);

	// CDN URL
	public final Pattern cdnUrlPattern = Pattern.compile("https?:\\/\\/([0-9a-z\\-]+)\\.vimeocdn\\.com\\/([0-9]+)?\\-([0-9a-z]+)\\/([0-9]+)\\/video");

	private static VimeoExtractor instance;

	private VimeoExtractor() {

	}

	public static VimeoExtractor getInstance() {
		if (instance == null) instance = new VimeoExtractor();
		return instance;
	}

	/**
	 * load video info
	 *
	 * @param videoId  video ID in Vimeo
	 * @param callback callback
	 */
	public final void loadVideo(final String videoId, final VideoCallback callback) {
		// An empty id fails at once on the caller's thread, without any network call.
		if (videoId.length() == 0) {
			callback.onFailure();
		} else {
			try {
				// OkHttp runs enqueue callbacks on its worker threads, so parsing and the
				// VideoCallback calls happen off the caller's thread.
				VimeoApi.createCall(videoId).enqueue(new Callback() {
					@Override
					public final void onResponse(Call call, Response response) throws IOException {
						// Only 2xx responses are parsed; any other status reports failure.
						if (response.code() >= 200 && response.code() < 300) {
							String url = baseUrl + videoId;
							ResponseBody body = response.body();
							byte[] bytes = body.bytes();
							MediaType contentType = body.contentType();
							// decode with the charset of the content type, else the library's default
							Charset charset;
							if (contentType != null) {
								charset = Util.UTF_8;
								if (contentType.charset() != null) charset = contentType.charset();
							} else {
								charset = Util.UTF_8;
							}
							String data = new String(bytes, charset.name());
							new VimeoVideoParser(url, data, callback); // start parsing data
						} else {
							callback.onFailure();
						}
					}

					@Override
					public final void onFailure(Call call, IOException e) {
						callback.onFailure();
					}
				});
			} catch (IOException e) {
				// This catch covers an IOException thrown by VimeoApi.createCall, which reports
				// failure before any request is queued.
				callback.onFailure();
				e.printStackTrace();
			}
		}
	}
}
