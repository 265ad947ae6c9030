/*
 * Holds one user's account strings and icon bitmap, with a debug string that prints every field
 * and a clear() that sets all six fields back to null.
 */
package com.pritenor.video.common.account.entity;

import android.graphics.Bitmap;

import com.pritenor.video.framework.entity.BaseEntity;

public class UserInfo extends BaseEntity {

    public String miID;
    public String miUserName;
    public String miNick;
    public String miEmail;
    public String miPhone;
    public Bitmap miIcon;

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("miID==").append(miID)
         .append(")")
         .append("miUserName==").append(miUserName)
         .append(")")
         .append("miNick==").append(miNick)
         .append(")")
         .append("miEmail==").append(miEmail)
         .append(")")
         .append("miPhone==").append(miPhone)
         .append(")")
         .append("miIcon==").append(miIcon)
         .append(")");
        return s.toString();
    }

    /**
     * Clearing the bitmap reference along with the strings lets the icon be garbage collected if
     * nothing else holds it.
     */
    public void clear() {
        miID = null;
        miUserName = null;
        miNick = null;
        miEmail = null;
        miPhone = null;
        miIcon = null;
    }
}
