/*
 * Stand-in for Google Cast's MediaStatus (Play services are not served here): the queue a
 * receiver holds and its repeat mode.
 */
package com.google.android.gms.cast;

import java.util.Arrays;
import java.util.List;

public class MediaStatus {

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final List<MediaQueueItem> queueItems;
    private final int queueRepeatMode;

    public MediaStatus(MediaQueueItem[] queueItems, int queueRepeatMode) {
        this.queueItems = Arrays.asList(queueItems);
        this.queueRepeatMode = queueRepeatMode;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getQueueRepeatMode() {
        return queueRepeatMode;
    }
}
