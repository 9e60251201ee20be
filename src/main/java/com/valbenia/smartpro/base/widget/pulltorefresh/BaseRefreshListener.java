package com.valbenia.smartpro.base.widget.pulltorefresh;

/**
 * Told when the user pulls PullToRefreshLayout down far enough (refresh) or up at the end of the
 * content (loadMore). The listener ends either with finishRefresh.
 */
public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
