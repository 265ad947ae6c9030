/*
 * Reads the raw response twice. org.json only checks that a "result" key is present, then Gson
 * parses the whole string into MySubscribedRowEntity. The result, message and hasMore are copied
 * into a new SubscribeAuthorFeedEntity, and each author becomes its own FeedRowEntity that wraps a
 * single TinyCardEntity. A missing "result" key or any exception gives null, so callers must treat
 * null as a failed parse.
 */
package com.pritenor.video.core.feature.subscribe.entity;

import com.google.gson.Gson;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Converts the subscribed author list response into feed rows, one author card per row.
 */
public class PMySubscribedAuthorList extends BaseCustomConverter<SubscribeAuthorFeedEntity> {

    @Override
    public SubscribeAuthorFeedEntity convert(String jsonOriginResponse) {
        SubscribeAuthorFeedEntity feedEntity;
        FeedRowEntity tempFeedRowEntity;
        TinyCardEntity tempCardEntity;
        MySubscribedRowEntity mySubscribedRowEntity;

        try {
            JSONObject jsonObject = new JSONObject(jsonOriginResponse);
            // Without this key nothing is built and control falls through to the final return
            // null.
            if (jsonObject.has("result")) {
                feedEntity = new SubscribeAuthorFeedEntity();
                mySubscribedRowEntity = new Gson().fromJson(jsonOriginResponse, MySubscribedRowEntity.class);
                feedEntity.setResult(mySubscribedRowEntity.getResult());
                feedEntity.setMsg(mySubscribedRowEntity.getMsg());
                feedEntity.setHasMore(mySubscribedRowEntity.isHasMore());
                // An empty or null author list still returns the entity, with its list left null
                // rather than set to an empty list.
                if (EntityUtils.isNotEmpty(mySubscribedRowEntity.getAuthorList())) {
                    // Presized to the author count, because exactly one row is added per author.
                    List<FeedRowEntity> mySubscribedRowList = new ArrayList<>(mySubscribedRowEntity.getAuthorList().size());
                    MySubscribedRowEntity.MySubscribedItem item;
                    for (int i = 0; i < mySubscribedRowEntity.getAuthorList().size(); i++) {
                        item = mySubscribedRowEntity.getAuthorList().get(i);
                        tempFeedRowEntity = new FeedRowEntity();
                        // Every row gets the same layout type, so all authors render with one card
                        // layout.
                        tempFeedRowEntity.setLayoutType(137);
                        tempCardEntity = new TinyCardEntity();
                        // Author fields go onto generic card slots: avatar becomes image URL, name
                        // becomes title, and description becomes subtitle.
                        tempCardEntity.setAuthorId(item.getAuthorId());
                        tempCardEntity.setAuthorType(item.getAuthorType());
                        tempCardEntity.setImageUrl(item.getAuthorIcon());
                        tempCardEntity.setTitle(item.getAuthorName());
                        tempCardEntity.setSubTitle(item.getDescription());
                        tempCardEntity.setFollow(item.isFollow());
                        tempCardEntity.setOffset(item.getOffset());
                        tempCardEntity.setTarget(item.getTarget());
                        tempCardEntity.setTargetAddition(item.getTargetAddition());
                        // Each row holds a one-element card list. So three authors give three rows
                        // of one card each, not one row of three.
                        List<TinyCardEntity> tinyCardEntities = new ArrayList<>(1);
                        tinyCardEntities.add(tempCardEntity);
                        tempFeedRowEntity.setList(tinyCardEntities);
                        mySubscribedRowList.add(tempFeedRowEntity);
                    }
                    feedEntity.setList(mySubscribedRowList);
                }
                return feedEntity;
            }
        } catch (Exception e) {
            // Errors from malformed JSON or from Gson are printed and swallowed here. The caller
            // sees only the null returned below.
            e.printStackTrace();
        }
        return null;
    }
}
