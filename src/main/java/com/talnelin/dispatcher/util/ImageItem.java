package com.talnelin.dispatcher.util;

/** One picture of the device's gallery. */
public class ImageItem {

    public String imageId;
    /** The system thumbnail, or null when the gallery has none. */
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected;
}
