/*
 * Callbacks for taps on the error view, the header's right button, and more-menu items.
 */
package me.dradeto.jsbridge.ui;

import me.dradeto.jsbridge.model.ListIconTextModel;

public interface DelegateListener {

    void onClickErrorView();

    void onClickHeaderRight(String router);

    void onClickMoreMenuItem(ListIconTextModel menuItem);
}
