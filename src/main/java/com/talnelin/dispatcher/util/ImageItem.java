package com.talnelin.dispatcher.util;

/** One picture of the device's gallery. */
public class ImageItem {

    public String imagePath;
}
