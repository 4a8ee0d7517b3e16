package com.talnelin.dispatcher.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's image compressor: id.zelory's Compressor, with setters that return this type so a
 * configured chain can be kept in a {@code Compressor} variable.
 */
public class Compressor extends id.zelory.compressor.Compressor {

    public Compressor(Context context) {
        super(context);
    }

    @Override
    public Compressor setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        return this;
    }

    @Override
    public Compressor setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        return this;
    }

    @Override
    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        super.setCompressFormat(compressFormat);
        return this;
    }

    @Override
    public Compressor setQuality(int quality) {
        super.setQuality(quality);
        return this;
    }

    @Override
    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        super.setDestinationDirectoryPath(destinationDirectoryPath);
        return this;
    }
}
