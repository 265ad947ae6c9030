/*
 * Sends the land-page request for a pgcId and ref through VideoApi and reduces the reply to the
 * presenter's callback: a body yields its page and eid, and anything else yields onFail.
 */
package com.pritenor.video.feature.channel.feature.direct;

import com.pritenor.video.feature.channel.data.BaseRepository;
import com.pritenor.video.feature.channel.data.model.RedirectChannelResponseEntity;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelPageDirectRepository extends BaseRepository {

    void requestChannelLandPage(String pgcId, String ref, final ChannelPageDirectPresenter.IRequestPageCallback callback){
            VideoApi.get().getChannelPage(pgcId,ref)
                    .enqueue(new Callback<RedirectChannelResponseEntity>() {
                        @Override
                        public void onResponse(Call<RedirectChannelResponseEntity> call, Response<RedirectChannelResponseEntity> response) {
                            // A null response or body, as with an HTTP error status, is handled
                            // like a failure; when callback is null, nothing is reported.
                            if(callback!=null && response !=null && response.body()!=null){
                                // Arguments go page first, then eid, matching
                                // IRequestPageCallback.onSuccess.
                                callback.onSuccess(response.body().getPage(),response.body().getEid());
                            }else if(callback!=null){
                                callback.onFail();
                            }
                        }

                        @Override
                        public void onFailure(Call<RedirectChannelResponseEntity> call, Throwable t) {
                            if(callback!=null){
                                callback.onFail();
                            }
                        }
                    });
    }

}
