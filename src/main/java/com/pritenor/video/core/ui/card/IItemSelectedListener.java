/*
 * Callback that gets the position and the typed entity of a selected item.
 */
package com.pritenor.video.core.ui.card;

public interface IItemSelectedListener<T> {
    void onItemSelected(int position, T entity);
}
