package com.talnelin.dispatcher.util;

/** Request code of the "install unknown apps" settings screen opened by MyUtils.install. */
public class InstallUtil {

    public static final int UNKNOWN_CODE = 2001;
}
