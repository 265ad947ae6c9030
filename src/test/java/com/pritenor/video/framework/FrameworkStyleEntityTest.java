/*
 * Checks that a style entity parsed by Gson from server JSON, with a nested head color item, comes
 * back intact after a Bundle holding it as a Serializable is written to a Parcel and read again.
 */
package com.pritenor.video.framework;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.pritenor.video.framework.entity.BaseStyleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A card style as the server sends it, kept in a page's saved state and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameworkStyleEntityTest {

    @Test
    public void aStyleWithAHeadColorItemSurvivesSavedState() {
        BaseStyleEntity style = new Gson().fromJson(
                "{\"card_title_color\":\"#ff0000\",\"head_color_item\":{\"bg_color\":\"#000000\"}}", BaseStyleEntity.class);
        Bundle state = new Bundle();
        state.putSerializable("style", style);
        Parcel parcel = Parcel.obtain();
        // Going through a real Parcel makes the style and its nested color item pass through Java
        // serialization, so a non-serializable field anywhere inside would fail here.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        BaseStyleEntity back = (BaseStyleEntity) restored.getSerializable("style");
        // card_title_color comes back through getTitleColor and head_color_item through
        // getColorEntity.
        assertEquals("#ff0000", back.getTitleColor());
        assertEquals("#000000", back.getColorEntity().getBgColor());
    }
}
