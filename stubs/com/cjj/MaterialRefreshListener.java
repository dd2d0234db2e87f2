package com.cjj;

/**
 * Stand-in for the pull-to-refresh library's listener (not served by a registry):
 * a = refresh, b = load more.
 */
public abstract class MaterialRefreshListener {
    public abstract void a(MaterialRefreshLayout materialRefreshLayout);

    public void b(MaterialRefreshLayout materialRefreshLayout) {
    }
}
