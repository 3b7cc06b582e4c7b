/*
 * Pairs an album title with a list of image strings. The setter stores the caller's list
 * reference, so later changes to that list show through. Serializing works only if the list is
 * serializable too.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;
import java.util.List;

public class PhotoSafeBean implements Serializable {

    public String albumImageTitle;
    public List<String> imageData;

    public String getAlbumImageTitle() {
        return albumImageTitle;
    }

    public List<String> getImageData() {
        return imageData;
    }

    public void setAlbumImageTitle(String albumImageTitle) {
        this.albumImageTitle = albumImageTitle;
    }

    public void setImageData(List<String> imageData) {
        this.imageData = imageData;
    }
}
