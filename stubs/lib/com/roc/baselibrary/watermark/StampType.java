// Stand-in for com.roc.baselibrary (not served): what a Stamper draws: the watermark picture and the labels.
package com.roc.baselibrary.watermark;

public enum StampType {
    IMAGE
}
