package web.browser.app.core.model;

/**
 * One media file found while browsing, or one file to download. A row of the MEDIA table.
 */
public class DownloadInfo {

    public String url;
    /**
     * File name the download is saved under.
     */
    public String name;
    public String title;
    /**
     * Cast subtitle, stored in the ARTIST column.
     */
    public String subtitle;
    public String mimeType;
    public String pageUrl;
    public String cookies;
    public long contentLength;
    /**
     * When the media was found; it identifies the MEDIA row.
     */
    public long timestamp;
    public String fileType;
    /**
     * Domain of the page the media came from, stored in the DOMAIN column.
     */
    public String source;
    public boolean isYoutube;
    public boolean selected;
}
