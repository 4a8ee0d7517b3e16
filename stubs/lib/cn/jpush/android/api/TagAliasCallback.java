// Stand-in for the JPush SDK (not served): the result of setting the push alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 is success. */
    void gotResult(int code, String alias, Set<String> tags);
}
