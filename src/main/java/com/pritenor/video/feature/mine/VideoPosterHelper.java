/*
 * Puts a poster into an ImageView for a play history or favourite entry, showing the mask drawable
 * first and choosing the loader by entity type. History posters go through CustomVideoGlide and
 * are skipped when empty; favourite posters go through ImgUtils.
 */
package com.pritenor.video.feature.mine;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.utils.glide.CustomVideoGlide;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;

public class VideoPosterHelper {
    public void loadPoster(Context context, BaseEntity entity, ImageView imageView) {
        // The mask stays as the image for other entity types and for history entries without a
        // poster.
        imageView.setImageResource(R.drawable.ic_poster_mask_v);
         if (entity instanceof PlayHistoryEntry) {
            loadVideoHistoryPoster(context, (PlayHistoryEntry) entity, imageView);
        } else if (entity instanceof FavouriteEntry)
                loadVideoFavouritePoster((FavouriteEntry) entity, imageView);
        }

    private void loadVideoHistoryPoster(Context context, PlayHistoryEntry entity, ImageView imageView) {
        // A null entry or empty poster leaves the mask drawable in place.
        if (entity == null || TextUtils.isEmpty(entity.getPoster())) {
            return;
        }
            CustomVideoGlide.into(entity.getPoster(), imageView, null);

    }

    private void loadVideoFavouritePoster(FavouriteEntry entity, ImageView imageView) {
        // Favourites use the ImgUtils loader rather than CustomVideoGlide.
        ImgUtils.loadmineImage(imageView, entity.getPoster());
    }
}
