package com.talnelin.dispatcher.util;

import java.util.List;

/** One gallery folder and its pictures. */
public class ImageBucket {

    public String bucketName;
    public List<ImageItem> imageList;
}
