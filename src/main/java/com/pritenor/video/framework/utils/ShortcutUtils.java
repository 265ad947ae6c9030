/*
 * Builds an explicit view intent aimed at one activity and asks the launcher to pin a shortcut
 * that carries it; the intent from createIntent can be handed to createShortcut.
 */
package com.pritenor.video.framework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home screen shortcuts that open a link in one of the app's activities.
 */
public class ShortcutUtils {

    public static Intent createIntent(String packageName, String className, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The component sends the intent only to className in packageName, with the link as its
        // data.
        intent.setComponent(new ComponentName(packageName, className));
        return intent;
    }

    /** Asks the launcher to pin the shortcut; false when it can't. */
    public static boolean createShortcut(Context context, String title, Bitmap icon, Intent intent) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return false;
        // The title doubles as the shortcut id, so two shortcuts with one title share an id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, title)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        // True means the request reached the launcher; with a null callback the caller never
        // learns whether the user confirmed.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
