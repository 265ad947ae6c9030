package com.pritenor.video.feature.mine;

/**
 * Marks the Mine page and its data holder, which exchange the page's string actions through
 * runAction and onUIRefresh.
 */
public interface IMineAction {
}
