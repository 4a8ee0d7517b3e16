package com.talnelin.dispatcher.logic;

/**
 * The server environment a build talks to: development, test, pre-release (UAT) and release.
 */
public enum HttpType {
    DEV, TEST, PRE, RLS
}
