package i.L.s.a.video;

import a.a.c_2;
import a.aa;
import a.f;
import a.t;
import a.z;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Fetches data for a Vimeo video ID and hands the decoded text to VimeoVideoParser.
 */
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
		// An empty ID reports failure at once without a request; a null ID throws here.
		if (videoId.length() == 0) {
			new IllegalArgumentException("Video identifier cannot be empty");
			callback.onFailure();
		} else {
			VimeoApi api = new VimeoApi();
			try {
				VimeoApi.createCall(videoId).a(new f() {
					@Override
					public final void a(z response) throws IOException {
						if (response.b >= 200 && response.b < 300) {
							String url = baseUrl + videoId;
							aa body = response.e;
							byte[] bytes = body.d();
							t contentType = body.a();
							// decode with the charset of the content type, else the library's default
							Charset charset;
							if (contentType != null) {
								charset = c_2.c;
								if (contentType.a != null) charset = Charset.forName(contentType.a);
							} else {
								charset = c_2.c;
							}
							String data = new String(bytes, charset.name());
							// Parsing starts in the constructor, and results reach the callback
							// later from probe threads.
							new VimeoVideoParser(url, data, callback); // start parsing data
						} else {
							VimeoApi.createError(response);
							callback.onFailure();
						}
					}

					@Override
					public final void a() {
						callback.onFailure();
					}
				});
			} catch (IOException e) {
				// A call that cannot be started is reported once through onFailure.
				callback.onFailure();
				e.printStackTrace();
			}
		}
	}
}
