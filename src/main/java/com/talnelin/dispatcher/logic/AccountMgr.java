package com.talnelin.dispatcher.logic;

import android.content.Context;

import com.talnelin.dispatcher.util.ACache;

/**
 * The signed-in user's values. They live in ACache under {@code key.toString()}, where some screens
 * read them directly.
 */
public class AccountMgr {

    private final ACache cache;

    public AccountMgr(Context context) {
        cache = ACache.get(context);
    }

    /** The stored value, or "" when there is none. */
    public String getVal(UniqueKey key) {
        String value = cache.getAsString(key.toString());
        return value == null ? "" : value;
    }

    /** The stored value, or null when there is none. */
    public String getString(UniqueKey key) {
        return cache.getAsString(key.toString());
    }

    public void putString(UniqueKey key, String value) {
        cache.put(key.toString(), value);
    }

    /** Logs out: every value kept under a UniqueKey is removed. */
    public void clear() {
        for (UniqueKey key : UniqueKey.values()) {
            cache.remove(key.toString());
        }
    }
}
