package i.L.s.a.video;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

/**
 * Requests of Vimeo's player data.
 */
public class VimeoApi {

    /**
     * Address of a video's player config JSON; "%s" stands for the video ID.
     */
    public static String configUrl = "https://player.vimeo.com/video/%s/config";

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A GET of the player config for the video, not yet started.
     *
     * @throws IOException when the ID gives no valid address
     */
    public static Call createCall(String videoId) throws IOException {
        HttpUrl url = HttpUrl.parse(String.format(configUrl, videoId));
        if (url == null) throw new IOException("No valid config address for video " + videoId);
        return client.newCall(new Request.Builder().url(url).get().build());
    }
}
