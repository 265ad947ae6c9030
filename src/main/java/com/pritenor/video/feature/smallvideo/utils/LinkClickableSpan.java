/*
 * Clickable text span bound to one video entity: a tap opens the entity's target link and its
 * extra target data through VUtils, with the same fixed trailing arguments that launchMarket uses.
 */
package com.pritenor.video.feature.smallvideo.utils;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pritenor.video.VUtils;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;

final class LinkClickableSpan extends ClickableSpan {

    final Context context;
    final SmallVideoEntity entity;


    LinkClickableSpan(Context context, SmallVideoEntity videoEntity) {
        this.context = context;
        this.entity = videoEntity;
    }

    @Override
    public void onClick(View widget) {
        VUtils.getInstance().openLink(context, entity.getTarget(), entity.getTargetAddition(), null, "", 1);
    }
}
