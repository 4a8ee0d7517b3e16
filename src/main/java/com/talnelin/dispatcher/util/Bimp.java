package com.talnelin.dispatcher.util;

import java.util.ArrayList;

/** The pictures picked in the album screens, shared between them. */
public class Bimp {

    public static ArrayList<ImageItem> tempSelectBitmaps = new ArrayList<>();
}
