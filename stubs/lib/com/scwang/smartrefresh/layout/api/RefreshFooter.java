// Stand-in for SmartRefreshLayout 1.x (not served): type of the load-more footer passed to the listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
