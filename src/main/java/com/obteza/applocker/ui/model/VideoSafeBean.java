/*
 * Pairs a title with a list of video strings. The setter stores the caller's list reference, not a
 * copy. Serializing works only if the list is serializable too.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;
import java.util.List;

public class VideoSafeBean implements Serializable {

    public String albumImageTitle;
    public List<String> videoData;

    public String getAlbumImageTitle() {
        return albumImageTitle;
    }

    public List<String> getVideoData() {
        return videoData;
    }

    public void setAlbumImageTitle(String albumImageTitle) {
        this.albumImageTitle = albumImageTitle;
    }

    public void setVideoData(List<String> videoData) {
        this.videoData = videoData;
    }
}
