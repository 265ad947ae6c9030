/*
 * Declares the UI feedback a screen provides: toasts, loading and progress indicators, error and
 * empty pages, and soft keyboard control.
 */
package me.dradeto.jsbridge.ui;

public interface ActionView {

    void showToast(String msg);

    void showLoading();

    void showLoading(String msg);

    void hideLoading();

    void showProgress();

    void hideProgress();

    void showError(String msg);

    void setErrorPageVisible(boolean visible);

    /**
     * The overloads taking imgUri also let the caller pick an image for the page.
     */
    void setErrorPageVisible(boolean visible, String imgUri);

    void setEmptyPageVisible(boolean visible);

    void setEmptyPageVisible(boolean visible, String imgUri);

    void showSoftKeyBoard();

    void hideSoftKeyBoard();
}
