/*
 * Turns the mine list response JSON into a MineEntity, copying result and msg and converting each
 * card_list element with PFeedListV1's CardParser. A response without result, or one that throws
 * while being read, gives null; a response without card_list gives an entity with no list set.
 */
package com.pritenor.video.feature.mine;

import com.pritenor.video.common.net.BaseCustomConverter;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PMineList extends BaseCustomConverter<MineEntity> {

    @Override
    public MineEntity convert(String source) {
        try {
            JSONObject obj = new JSONObject(source);
            if (obj.has("result")) {
                MineEntity cardsEntity = new MineEntity();
                // The parser gets a UIFactory built with no listener, used only for card parsing.
                PFeedListV1 feedsParser = new PFeedListV1(new UIFactory());
                int result = JsonUtils.getInt(obj, "result");
                String msg = JsonUtils.getString(obj, "msg");
                cardsEntity.setResult(result);
                cardsEntity.setMsg(msg);
                if (obj.has("card_list")) {
                    ArrayList cardItems = new ArrayList<>();
                    List cardList;
                    try {
                        // If card_list parsing throws, cardItems becomes the list, keeping
                        // whatever it holds at that point.
                        cardList = JsonUtils.parseJsonObjectEach(obj, "card_list", cardItems, feedsParser.new CardParser());
                    } catch (JSONException e) {
                        LogUtils.catchException(this, e);
                        cardList = cardItems;
                    }
                    // A null result leaves the entity's list unset.
                    if (cardList != null) {
                        cardsEntity.setList(cardList);
                    }
                }

                return cardsEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
