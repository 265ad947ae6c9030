/*
 * Declares the two sides of the author page: a presenter that binds a view, and a view that
 * returns a Context and receives author details and per-channel feed updates.
 */
package com.pritenor.video.feature.author;

import android.content.Context;

import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.entity.AuthorDetailEntity;

public class AuthorDetailContract {

    interface Presenter {
        void bindView(IView view);
    }

    interface IView {

        Context getContext();

        void refreshAuthorDetailInfo(AuthorDetailEntity entity);

        void refreshChannelList(ChannelEntity entity);
    }
}
