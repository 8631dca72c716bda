package app.browser.web.core.util;

import i.L.s.a.video.VimeoExtractor;

/**
 * Decides how a tab treats a page, from the page's URL.
 */
public final class PageTypeResolver {

    /**
     * A page with no special handling.
     */
    public static final int TYPE_PLAIN = 256;
    /**
     * A Vimeo video page: its streams are looked up and listed as media.
     */
    public static final int TYPE_VIMEO_VIDEO = 258;

    private PageTypeResolver() {
    }

    /**
     * The host is not consulted: a Vimeo video page is told by its whole URL.
     */
    public static int resolve(String url, String host) {
        if (url != null && VimeoExtractor.getInstance().vimeoUrlPattern.matcher(url).lookingAt()) {
            return TYPE_VIMEO_VIDEO;
        }
        return TYPE_PLAIN;
    }
}
