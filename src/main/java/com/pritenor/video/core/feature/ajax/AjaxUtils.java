/*
 * Refreshes feed cards that carry an ajax key by fetching fresh data for them and copying it into
 * the existing card objects in place, then signalling a UI refresh. Cards are indexed by the
 * "map_key" parameter parsed from their ajax key, and each returned card is matched back by
 * parsing the same parameter. The singleton's long-lived map is filled by addAjaxEntity and used
 * by runAjaxEntityChanged, while the two runAjaxList overloads build per-call maps from feed rows
 * and clear them once the response arrives. The static isAjax flag gates every request.
 */
package com.pritenor.video.core.feature.ajax;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.AjaxListEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AjaxUtils {
	private static AjaxUtils mInstance = null;
	/**
	 * Cards registered through addAjaxEntity, keyed by map_key; a second card with the same
	 * map_key replaces the first.
	 */
	private HashMap<String, TinyCardEntity> mMap = new HashMap<>();

	//全局控制是否发起ajax请求
	private static boolean isAjax = true;

	/**
	 * Lazily creates the single instance, rechecking inside the class lock so concurrent first
	 * calls normally share one object.
	 */
	public static AjaxUtils getInstance() {
		if (mInstance == null) {
			synchronized (AjaxUtils.class) {
				if (mInstance == null) {
					mInstance = new AjaxUtils();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Skips null cards, cards without an ajax key, and keys that fail the "AjaxKey" host check on
	 * the raw key string.
	 */
	public void addAjaxEntity(TinyCardEntity card) {
		if(!EntityUtils.isNotNull(card))
			return;
		if(TxtUtils.isEmpty(card.getAjaxKey()))
			return;
		if(!CUtils.getInstance().checkHost("AjaxKey", card.getAjaxKey()))
			return;

		mMap.put(getAjaxMapKey(card), card);
		LogUtils.d(this, "addAjaxEntity", "size=" + mMap.size() + "  mMap=" + mMap);
	}

	public void clearAjaxEntity(){
		mMap.clear();
	}

	/**
	 * Sends the given key unchanged as the request parameter and updates matching cards in mMap,
	 * which is kept after the response. The refresh event is posted through DataUtils only when
	 * the response list is non-empty, and failures are silently ignored.
	 */
	public void runAjaxEntityChanged(String key){
		if(!isAjax) {
			return;
		}

		if(!TxtUtils.isEmpty(key)) {
			CoreApi.get().getAjaxList(key).enqueue(new HttpCallback<AjaxListEntity>() {
				@Override
				protected void onSuccess(Call<AjaxListEntity> call, Response<AjaxListEntity> response) {
					AjaxListEntity rlt = response.body();
					if (EntityUtils.isNotNull(rlt) && EntityUtils.isNotEmpty(rlt.getList())) {
						int size = rlt.getList().size();
						for (int i = 0; i < size; i++) {
							TinyCardEntity entity = rlt.getList().get(i);
							TinyCardEntity obj = mMap.get(getAjaxMapKey(entity));
							if (EntityUtils.isNotNull(obj)) {
								copyEntity(obj, entity);
							}
						}

						DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_AJAX_REFRESH", 0, null);
					}
				}

				@Override
				protected void onFail(Call<AjaxListEntity> call, HttpException e) {
				}
			});
		}
	}

	/**
	 * Walks every row and every card in it, so all eligible cards in the feed end up in one map.
	 */
	private void addAjaxList(HashMap<String, TinyCardEntity> map, List<FeedRowEntity> list){
		if(EntityUtils.isNotEmpty(list)){
			int size = list.size();
			for(int i=0;i<size;i++){
				addAjaxList(map, list.get(i));
			}
		}
	}
	private void addAjaxList(HashMap<String, TinyCardEntity> map, FeedRowEntity item){
		if(EntityUtils.isNotNull(item) && EntityUtils.isNotEmpty(item.getList())){
			int size = item.getList().size();
			for(int i=0;i<size;i++){
				addAjaxList(map, item.getList().get(i));
			}
		}
	}
	/**
	 * Unlike addAjaxEntity, the host check runs on the parsed link, and the card is stored under
	 * its map_key, so duplicates keep the last card seen.
	 */
	private void addAjaxList(HashMap<String, TinyCardEntity> map, TinyCardEntity entity){
		if(!EntityUtils.isNotNull(entity))
			return;

		if(TxtUtils.isEmpty(entity.getAjaxKey()))
			return;

		//确保目标地址是一致的
		LinkEntity link = new LinkEntity(entity.getAjaxKey());
		if(!CUtils.getInstance().checkHost("AjaxKey", link.getLink()))
			return;

		//response返回ajax一致
		map.put(link.getParams("map_key"), entity);
	}

	/**
	 * Storing and lookup both use this derivation, so a returned card only updates a local card
	 * when both ajax keys carry the same map_key value.
	 */
	private String getAjaxMapKey(TinyCardEntity entity){
		LinkEntity link = new LinkEntity(entity.getAjaxKey());
		return link.getParams("map_key");
	}
	
	/**
	 * Requests by map_key values, not full ajax keys. For map keys "a" and "b" the buffer holds
	 * ",a,b", and substring(1) sends "a,b". With no eligible cards no request is made and the
	 * listener is never called. On success the listener is called even when the body is empty; on
	 * failure it is not called.
	 */
	public void runAjaxList(List<FeedRowEntity> lst, final IActivityListener listener){
		if(!isAjax) {
			return;
		}
		final HashMap<String, TinyCardEntity> map = new HashMap<String, TinyCardEntity>();
		
		addAjaxList(map, lst);

		// fetch ajax
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, TinyCardEntity> entry : map.entrySet()) {
			sb.append(",");
			sb.append(entry.getKey());
		}

		if(sb.length() > 0){
			CoreApi.get().getAjaxList(sb.substring(1)).enqueue(new HttpCallback<AjaxListEntity>() {
				@Override
				protected void onSuccess(Call<AjaxListEntity> call, Response<AjaxListEntity> response) {
					AjaxListEntity rlt = response.body();
					if(EntityUtils.isNotNull(rlt) && EntityUtils.isNotEmpty(rlt.getList())){
						int size = rlt.getList().size();
						for(int i=0;i<size;i++){
							TinyCardEntity entity = rlt.getList().get(i);
							TinyCardEntity obj = map.get(getAjaxMapKey(entity));

							if(EntityUtils.isNotNull(obj)){
								copyEntity(obj, entity);
							}
						}
					}
					
					map.clear();
					if(listener != null){
						listener.onUIRefresh("com.pritenor.video.KEY_AJAX_REFRESH", 0, null);
					}
				}

				@Override
				protected void onFail(Call<AjaxListEntity> call, HttpException e) {
					map.clear();
				}
			});
		}
	}
	
	/**
	 * A non-empty map passed in is reused as is and lst is ignored; otherwise a new map is built
	 * from lst. This overload sends the full ajax keys, comma-joined. The returned map is the one
	 * the callback clears when the response arrives, so callers holding it see it emptied
	 * afterwards. Returns null when isAjax is false.
	 */
	public HashMap<String, TinyCardEntity> runAjaxList(List<FeedRowEntity> lst, HashMap<String, TinyCardEntity> map, final IAjaxListener listener){
		if(!isAjax) {
			return null;
		}

		if(EntityUtils.isEmpty(map)){
			map = new HashMap<String, TinyCardEntity>();
			addAjaxList(map, lst);
		}

		// fetch ajax
		StringBuffer sb = new StringBuffer();

		for (Map.Entry<String, TinyCardEntity> entry : map.entrySet()) {
			TinyCardEntity entity = entry.getValue();
			sb.append(",");
			sb.append(entity.getAjaxKey());
		}

		if(sb.length() > 0){
			final HashMap<String, TinyCardEntity> finalMap = map;
			CoreApi.get().getAjaxList(sb.substring(1)).enqueue(new HttpCallback<AjaxListEntity>() {
				@Override
				protected void onSuccess(Call<AjaxListEntity> call, Response<AjaxListEntity> response) {
					AjaxListEntity rlt = response.body();
					if(EntityUtils.isNotNull(rlt) && EntityUtils.isNotEmpty(rlt.getList())){
						int size = rlt.getList().size();
						for(int i=0;i<size;i++){
							TinyCardEntity entity = rlt.getList().get(i);
							TinyCardEntity obj = finalMap.get(getAjaxMapKey(entity));
							if(EntityUtils.isNotNull(obj)){
								copyEntity(obj, entity);
							}
						}
					}
					
					finalMap.clear();
					if(listener != null){
						listener.onAjaxFinished();
					}
				}

				@Override
				protected void onFail(Call<AjaxListEntity> call, HttpException e) {
					LogUtils.d(this, "getAjax", "error=" + e.getErrorMsg());
					finalMap.clear();
				}
			});
		}

		return map;
	}

	/**
	 * Overwrites the listed fields of dest, including its ajax key, so later lookups use the key
	 * from the response.
	 */
	private void copyEntity(TinyCardEntity dest, TinyCardEntity source){
		if(EntityUtils.isNullOr(dest, source))
			return;
		dest.setId(source.getId());
		dest.setTitle(source.getTitle());
		dest.setSubTitle(source.getSubTitle());
		dest.setTopic(source.getTopic());
		dest.setDesc(source.getDesc());
		dest.setImageUrl(source.getImageUrl());

		dest.setImageUrl1(source.getImageUrl1());
		dest.setImageUrl2(source.getImageUrl2());

		dest.setIsDownload(source.getIsDownload());
		dest.setHintTop(source.getHintTop());
		dest.setHintBottom(source.getHintBottom());
		dest.setCornerTop(source.getCornerTop());
		dest.setCornerBottom(source.getCornerBottom());
		dest.setVideoUrl(source.getVideoUrl());
		dest.setTarget(source.getTarget());
		dest.setTargetAddition(source.getTargetAddition());
		dest.setAjaxKey(source.getAjaxKey());
		dest.setDynaInfo(source.getDynaInfo());
		//刷新Gif标记
		if(!TxtUtils.isEmpty(source.getImageUrl()) && source.getImageUrl().toLowerCase().endsWith(".gif")){
			source.setGif(true);
		} else {
			source.setGif(false);
		}
		dest.setGif(source.isGif());
		dest.clearLogTime();
	}

	/**
	 * Only the map-taking runAjaxList calls this, and only after a successful response.
	 */
	public interface IAjaxListener {
		/**
		 * AJAX请求结果回调
		 */
		public abstract void onAjaxFinished();
	}

}
