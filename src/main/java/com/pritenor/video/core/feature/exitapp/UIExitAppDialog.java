/*
 * Provides the exit dialog's content: up to three image cards, a close button, an exit button and
 * a checkbox for adding a home-screen shortcut. initFindViews binds the views, and then setViews
 * fills the image slots and attaches the listeners. Tapping a card opens its link and closes the
 * dialog, and the close button reports the event and closes it. The exit button creates the
 * shortcut if the box is checked, counts the exit in CPreference, reports it and quits the app.
 * The shortcut is built at most once while the exitCreateShortcut preference stays set.
 */
package com.pritenor.video.core.feature.exitapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.StartupEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ShortcutUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.File;
import java.util.List;

public class UIExitAppDialog extends UIBase {
    private ImageView vClose, vImg1, vImg2, vImg3;
    private TextView vTitle, vExit; // 退出
    private CheckBox vCheck; // 创建快捷方式
    /**
     * Close action passed to setViews. It runs after a card opens its link and when the close
     * button is tapped, and it stays null until setViews accepts a non-empty list.
     */
    private OnClickListener mCloseListener;

    public UIExitAppDialog(Context context) {
        super(context);
    }

    public UIExitAppDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIExitAppDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_exitapp_dialog);
        vClose = (ImageView) findViewById(R.id.v_close);
        vTitle = (TextView) findViewById(R.id.v_title);
        vImg1 = (ImageView) findViewById(R.id.v_img1);
        vImg2 = (ImageView) findViewById(R.id.v_img2);
        vImg3 = (ImageView) findViewById(R.id.v_img3);
        vExit = (TextView) findViewById(R.id.v_exit);
        vCheck = (CheckBox) findViewById(R.id.v_check);
    }

    public void setViews(List<TinyCardEntity> tinyCardList, OnClickListener closeListener) {
        // When the list fails this check, no listener is attached and the checkbox is not reset,
        // so the buttons do nothing.
        if (EntityUtils.isNotEmpty(tinyCardList)) {
            mCloseListener = closeListener;
            // The slots show list indexes 0 to 2. A list of two cards fills the first two slots
            // and hides the third, and cards past index 2 are not shown.
            setImgView(vImg1, tinyCardList, 0);
            setImgView(vImg2, tinyCardList, 1);
            setImgView(vImg3, tinyCardList, 2);
            // The box starts checked, so exiting creates the shortcut unless the user unticks it;
            // only unticking is reported.
            vCheck.setChecked(true);
            vCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        ExitAppDialog.reportExitApp(getContext(), ExitAppDialog.EVENT_UNCHECK_SHORTCUT);
                    }
                }
            });

            vClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExitAppDialog.reportExitApp(getContext(), ExitAppDialog.EVENT_CLOSE_DIALOG);
                    if (mCloseListener != null) {
                        mCloseListener.onClick(view);
                    }
                }
            });
            vExit.setOnClickListener(eClick);
        }
    }

    private void setImgView(ImageView view, List<TinyCardEntity> tinyCardList, int index) {
        // A filled slot stores its card in the tag_object tag, which eImgClick reads. An empty
        // slot becomes INVISIBLE, so it keeps its space, and its tag is cleared so taps on it are
        // ignored.
        if (EntityUtils.isNotEmpty(tinyCardList, index)) {
            TinyCardEntity tinyCardEntity = tinyCardList.get(index);
            view.setVisibility(VISIBLE);
            ImgUtils.load(view, tinyCardList.get(index).getImageUrl(), tinyCardList.get(index).isGif());
            view.setTag(R.string.tag_object, tinyCardEntity);
            view.setOnClickListener(eImgClick);
        } else {
            view.setVisibility(INVISIBLE);
            view.setTag(R.string.tag_object, null);
            AppUtils.onDestoryViewWithImage(view);
        }
    }

    private OnClickListener eClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (vCheck.isChecked()) {
                createShortcut();
            }
            // Adds one to the stored exit-dialog counter each time the user exits from this
            // button.
            CPreference.getInstance().setExitAppDialog(CPreference.getInstance().getExitAppDialog() + 1);
            ExitAppDialog.reportExitApp(getContext(), ExitAppDialog.EVENT_EXIT_APP);
            CUtils.getInstance().exitApp();
        }
    };

    private OnClickListener eImgClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag(R.string.tag_object);
            // Only slots holding a TinyCardEntity react; a cleared tag is null and fails this
            // check.
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity tinyCardEntity = (TinyCardEntity) view.getTag(R.string.tag_object);
                CUtils.getInstance().openLink(getContext(), tinyCardEntity.getTarget(), tinyCardEntity.getTargetAddition(), null, null, 0);
                if (mCloseListener != null) {
                    mCloseListener.onClick(view);
                }
            }
        }
    };

    private boolean createShortcut() {
        // The flag is set before the shortcut is built, so any later call returns false without
        // building it again.
        if (!CPreference.getInstance().getExitCreateShortcut()) {
            CPreference.getInstance().setExitCreateShortcut(true);
            Intent intent = ShortcutUtils.createIntent(getContext().getPackageName(), "com.pritenor.video.app.IntentActivity", ExitAppDialog.LINK_EXIT_APP_SHORTCUT);
            StartupEntity mCacheStarupEntity = CEntitys.getStartupEntity();
            // The default title and icon are used when there is no cached startup data, no desktop
            // entry, or an empty desktop title or icon path. Otherwise the cached title and icon
            // file are used, with the defaults as a fallback if the file cannot be decoded.
            if (mCacheStarupEntity == null || mCacheStarupEntity.getDesktop() == null || TxtUtils.isEmpty(mCacheStarupEntity.getDesktop().getTitle()) || TxtUtils.isEmpty(mCacheStarupEntity.getIconPath())) {
                ShortcutUtils.createShortcut(getContext(), getResources().getString(R.string.v_exitapp_shortcut), BitmapFactory.decodeResource(getResources(), R.drawable.ic_exitapp_shortcut), intent);
            } else {
                Bitmap bitmap = createShortcutIcon(new File(mCacheStarupEntity.getIconPath()));
                if (bitmap != null) {
                    ShortcutUtils.createShortcut(getContext(), mCacheStarupEntity.getDesktop().getTitle(), bitmap, intent);
                } else {
                    ShortcutUtils.createShortcut(getContext(), getResources().getString(R.string.v_exitapp_shortcut), BitmapFactory.decodeResource(getResources(), R.drawable.ic_exitapp_shortcut), intent);
                }
            }
            // The create event is reported only when this call actually built a shortcut.
            ExitAppDialog.reportExitApp(getContext(), ExitAppDialog.EVENT_CREATE_SHORTCUT);
            return true;
        } else {

            return false;
        }
    }

    /**
     * 解码图标文件，占用内存超过1MB时按大小降采样重新解码
     *
     * @param file
     * @return
     */
    private Bitmap createShortcutIcon(File file) {
        // Returns null for a null or missing file, or for a file that cannot be decoded, which
        // sends createShortcut to the default icon.
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) return null;
            int bitmapByteCount = bitmap.getAllocationByteCount();
            if (bitmapByteCount >= 1024 * 1024) {
                // The sample size is the whole number of megabytes plus one. A 2621440-byte bitmap
                // gives 2 + 1 = 3, and exactly 1048576 bytes gives 2. The decoder may round this
                // value down to a power of two.
                int sampleSize = bitmapByteCount / 1024 / 1024 + 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // The file is decoded a second time with the sample size, and this result is
                // returned even if it is null.
                Bitmap newBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                return newBitmap;
            } else {
                return bitmap;
            }
        }
        return null;
    }
}
