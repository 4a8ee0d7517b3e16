// Stand-in for SmartRefreshLayout 1.x (not served): type of the pull header passed to the listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
