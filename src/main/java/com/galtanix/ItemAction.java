package com.galtanix;

import java.io.Serializable;

/**
 * One action of a wallpaper item (the ex "item_actions" list): an intent in Intent.toUri
 * (intent: scheme) form, or a plain link opened with ACTION_VIEW.
 */
public class ItemAction implements Serializable {
    private static final long serialVersionUID = 1L;

    public String intent;
}
