/*
 * Stand-in for Google Cast's RemoteMediaClient (Play services are not served here): the
 * stand-in device's player, which keeps the queue it is given. It has no media status until a
 * queue is loaded.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

public class RemoteMediaClient {

    private MediaStatus mediaStatus;

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /**
     * Replaces the queue; playback would start at startIndex, at playPosition milliseconds.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        mediaStatus = new MediaStatus(items, repeatMode);
    }
}
