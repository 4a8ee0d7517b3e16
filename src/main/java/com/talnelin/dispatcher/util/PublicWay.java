package com.talnelin.dispatcher.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open album screens, so they can be finished together. */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<>();
}
