/*
 * Binds one ad banner card in a recycler feed: an image, title, hint, sponsor text, a close button
 * and an action button that reads "view detail", "open" or a download state. A bind
 * ("ACTION_SET_VALUE") takes the next entity of the FeedRowEntity and reads from it the package
 * name, card type and download flag that the button code uses. Download events from
 * AdApkDownloadManger and package-status refreshes all go through refreshDownloadStatus, which
 * updates the views on the UI handler and stores the status in a static map keyed by package. The
 * listener is added on attach or show and removed on detach or hide. Showing the card also starts
 * a short animation that switches the button to its highlighted colors and icons.
 */
package com.pritenor.video.core.ui.card;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IRecyclerViewItemScrollListener;
import com.pritenor.video.framework.impl.IUIResumeListener;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

import java.util.HashMap;

public class UIBannerNative extends UICoreRecyclerBase implements IRecyclerViewItemScrollListener , IUIResumeListener {

  protected ImageView mImg;
  protected TextView mAdOwner;
  private TextView mCountTxt;
  private ImageView mAdIcon;
  private TextView mTitle;
  private FeedRowEntity mFeedEntity;
  private ImageView vBottomRight;
  private LinkEntity mLinkEntity;
  protected RelativeLayout mBannerLayout, mBtnContainer;
  private String mPackageName;
  /**
   * Last status that refreshDownloadStatus applied to this card.
   */
  private String mDownloadStatus = "";
  protected TextView mDownloadText;
  private ImageView mIcon;
  /**
   * Picks the blue text color and the highlight icon variants; initAnim sets it halfway through
   * its color animation, and hiding clears it.
   */
  private boolean mIsHighLight = false;
  /**
   * Parsed from the entity type: 1 hides title, hint and mask; 2 skips the highlight animation and
   * keeps the highlight when hidden.
   */
  private int mType;
  private String isDownload;
  private ImageView mMaskBg;

  /**
   * Static, so every card instance shares it; a card bound again for the same package starts from
   * the last status seen by any card.
   */
  private static HashMap<String, String> mDownloadStatusMap = new HashMap<>();
  /**
   * Together with isInDownloadProgress, this picks what a button click does: resume if paused,
   * pause if running, and otherwise open the link.
   */
  private boolean isDownloadPause = false;
  private boolean isInDownloadProgress = false;

  /**
   * Read only by the check in onUIRefresh; cleared when the item is hidden.
   */
  private boolean justShow = false;

  // 关闭广告回调接口
  private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
    // A result of -1 does nothing; otherwise the card drops its pending download, logs the close
    // with the link and additions stored by initCloseButton, and asks the feed to delete the item
    // at this adapter position.
    @Override
    public void onFinished(int resultCode) {
      if (resultCode == -1) {
        return;
      }
      AdApkDownloadManger.removeDownload(mPackageName);
      AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity,
          LinkEntity.convert(mFeedEntity.getShowEntity().getTargetAddition()));
      DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedEntity);
    }
  };

  /**
   * Uses the default banner layout.
   */
  public UIBannerNative(Context context, ViewGroup parent, int viewType) {
    super(context, parent, R.layout.ui_card_banner_native, viewType);
  }

  /**
   * Any layout passed here must contain every id that initFindViews casts, or the casts or later
   * calls fail.
   */
  public UIBannerNative(Context context, ViewGroup parent, int layoutId, int viewType) {
    super(context, parent, layoutId, viewType);
  }

  @Override
  public void initFindViews() {
    mBannerLayout = (RelativeLayout) findViewById(R.id.rl_banner);
    mBtnContainer = (RelativeLayout) findViewById(R.id.rl_btn_container);
    mDownloadText = (TextView) findViewById(R.id.tv_action);
    mImg = (ImageView) findViewById(R.id.banner_img);
    mAdOwner = (TextView) findViewById(R.id.v_title);
    FontUtils.setTypeface(mAdOwner, FontUtils.MIPRO_REGULAR);
    mTitle = (TextView) findViewById(R.id.ad_title_1);
    mCountTxt = (TextView) findViewById(R.id.count_txt);
    mAdIcon = (ImageView) findViewById(R.id.icon);
    mMaskBg = (ImageView) findViewById(R.id.mask_bg);
    mIcon = (ImageView) findViewById(R.id.download_icon);
  }

  @Override
  public void onUIAttached() {
    super.onUIAttached();
    // Registration is paired with onUIDetached; onItemShow and onItemHide add and remove the same
    // listener too.
    AdApkDownloadManger.addEventListener(listener);
  }

  @Override
  public void onUIDetached() {
    super.onUIDetached();
    AdApkDownloadManger.removeEventListener(listener);
  }

  @Override
  public void onUIRefresh(String key, int pos, Object obj) {
    // The payload is expected to be a String[] of {package, status}; a wrong type or a short array
    // is caught and printed. The update is applied only on MIUI V9 or above.
    if (key.equals("com.pritenor.video.packagestatus")) {
      if (MiuiUtils.isMIUIV9Above()){
        try{
          String[] info = (String[]) obj;
          refreshDownloadStatus(info[0], info[1]);
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    } else if ("ACTION_SET_VALUE".equals(key) && obj instanceof FeedRowEntity) {
      super.onUIRefresh(key, pos, obj);
      // A highlight left from the previous bind is cleared so the new data starts with gray
      // colors.
      if (mIsHighLight && justShow ==false){
        justShow = true;
        mIsHighLight = false;
      }
      // This local shadows the field; the field is set later, inside initCloseButton.
      FeedRowEntity mFeedEntity = (FeedRowEntity) obj;
      if (EntityUtils.isNotEmpty(mFeedEntity.getList())){
        try{
          // nextIndex runs before getShowEntity, so the entity shown is read after that call.
          mFeedEntity.nextIndex();
          TinyCardEntity entity = mFeedEntity.getShowEntity();
          // A non-numeric type throws here, and the catch below skips the rest of the bind.
          mType = Integer.valueOf(entity.getType());
          LinkEntity linkEntity = new LinkEntity(entity.getTarget());
          // An empty package name makes the button a plain "view detail" link.
          mPackageName = linkEntity.getParams("package_name");
          initImage(mFeedEntity);
          initTitle(entity);
          isDownload = entity.getIsDownload();
          initDownloadButton(isDownload,mPackageName);
          initCloseButton(mFeedEntity, linkEntity, getExtraData(entity));
          // The tags hold the entity so the shared click listeners know which target to open,
          // including the download views when no download is running.
          mBannerLayout.setTag(entity);
          mBannerLayout.setOnClickListener(mOnClickListener);
          mBtnContainer.setTag(entity);
          mBtnContainer.setOnClickListener(mOnClickListener);
          mDownloadText.setTag(entity);
          mIcon.setTag(entity);

          if (!TextUtils.isEmpty(entity.getTagId())){
            // A setData time of 0 marks the entity as not yet reported, so each entity is reported
            // once, not on every bind.
            if (entity.getLogTime("setData") == 0){
              entity.setLogTime("setData",System.currentTimeMillis());
              AdStatisticsUtil.logAdSetData2Business(entity.getTagId());
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }

      }
    }
  }

  private void initImage(FeedRowEntity mFeedEntity) {
    TinyCardEntity entity = mFeedEntity.getShowEntity();
    String url = TxtUtils.isEmpty(entity.getImageUrl(), entity.getImageUrl1());
    ImgUtils.load(mImg, url, R.drawable.d_1, 0, R.drawable.bg_default_tiny_image, entity.isGif());
  }

  private void initTitle(TinyCardEntity entity) {
    // init title and hint textView
    if (!TextUtils.isEmpty(entity.getTitle()) && mType!=1) {
      mTitle.setText(entity.getTitle());
      mTitle.setVisibility(View.VISIBLE);
      // init hint text View
      if (!TextUtils.isEmpty(entity.getHintTop())) {
        mCountTxt.setVisibility(View.VISIBLE);
        mCountTxt.setText(entity.getHintTop());
      } else {
        mCountTxt.setVisibility(View.GONE);
      }
      mMaskBg.setVisibility(View.VISIBLE);
    }else{
      mTitle.setVisibility(View.GONE);
      mCountTxt.setVisibility(View.GONE);
      mMaskBg.setVisibility(View.GONE);
    }

    // init adIcon imageView
    if (!TextUtils.isEmpty(entity.getImageUrl2())) {
      ImgUtils.load(mAdIcon, entity.getImageUrl2());
    } else {
      mAdIcon.setImageResource(R.drawable.ic_ad_normal);
    }

    // init adOwner textView
    if (!TxtUtils.isEmpty(entity.getSubTitle())) {
      mAdOwner.setText(entity.getSubTitle());
    } else {
      // Cleared so a reused view keeps no sponsor text from an earlier card.
      mAdOwner.setText("");
    }
  }

  private void initDownloadButton(String isDownload,String packageName) {

    // The color is set first so every branch below shows the current highlight state.
    mDownloadText.setTextColor(mDownloadText.getResources().getColor(mIsHighLight ? R.color.color_blue : R.color.color_gray_b8));

    // update button status
    if (TextUtils.isEmpty(packageName) || "0".equals(isDownload)){
      mDownloadText.setText(R.string.view_detail);
      mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_link_light : R.drawable.ic_ad_link);
    }else{
      if (AppUtils.isPackageInstalled(mContext,packageName)){
        mDownloadText.setText(R.string.ui_card_banner_btn_open);
        mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
      }else{
        // A package that is not installed takes its state from the shared status cache.
        String status = mDownloadStatusMap.get(packageName);
        // Guards against a stale cache: an app cached as installed but now removed shows as
        // downloadable again.
        if ("APP_INSTALL_SUCCESS".equals(status) && !AppUtils.isPackageInstalled(
           mContext,packageName)){
          // 缓存状态为安装成功但应用未安装时，忽略缓存状态
          status = null;
        }
        // A missing cache entry becomes "", which reaches the default branch and shows "download".
        refreshDownloadStatus(mPackageName, status == null? "":status);
      }
      mIcon.setOnClickListener(downloadListener);
      mDownloadText.setOnClickListener(downloadListener);
    }

  }

  private void refreshDownloadStatus(String packageName, String status){
    // The view update is posted to the UI handler; packageName and status are read when the
    // runnable runs.
    AsyncTaskUtils.runOnUIHandler(() -> {

      if (status == null){
        return;
      }
      // An empty package resets its cached status to "" and shows the download button; another
      // card's package is ignored.
      if (!TextUtils.isEmpty(packageName) && packageName.equals(mPackageName)) {
        mDownloadStatus = status;
        mDownloadStatusMap.put(packageName, mDownloadStatus);
        mDownloadText.setTextColor(mDownloadText.getResources().getColor(mIsHighLight ? R.color.color_blue : R.color.color_gray_b8));
        // Progress comes from the manager, not from the event: 42 shows the downloading text plus
        // "42%", 0 shows no suffix, and 100 or more leaves the button unchanged.
        if (status.equals("APP_DOWNLOAD_RUNING")){
          int downloadProgress = AdApkDownloadManger.getDownloadProgress(packageName);
          if (downloadProgress >= 100){
            return;
          }
          String progress = downloadProgress > 0 ? downloadProgress + "%" : "";
          String downloading = mContext.getResources().getString(R.string.ui_card_banner_btn_downloading) + progress;
          mDownloadText.setText(downloading);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
          mIcon.setVisibility(View.VISIBLE);
        }else if (status.equals("APP_INSTALL_SUCCESS")){
          mDownloadText.setText(R.string.ui_card_banner_btn_open);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
        }else if (status.equals("APP_DOWNLOAD_PAUSE")){
          mDownloadText.setText(R.string.resume_download);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
          mIcon.setVisibility(View.VISIBLE);
          // Both flags are set so the next click resumes the download.
          isInDownloadProgress = true;
          isDownloadPause = true;
        }else if (status.equals("APP_DOWNLOAD_CANCEL") || status.equals("APP_DOWNLOAD_FAILED")){
          mDownloadText.setText(R.string.ui_card_banner_btn_download);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
          mIcon.setVisibility(View.VISIBLE);
        }else if (status.equals("APP_INSTALL_START")){
          mDownloadText.setText(R.string.installing_nopoint);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
        }else {
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
          mDownloadText.setText(R.string.ui_card_banner_btn_download);
          mIcon.setVisibility(View.VISIBLE);
        }
      }else if (TextUtils.isEmpty(packageName)){
        mDownloadStatus = "";
        mDownloadStatusMap.put(packageName,mDownloadStatus);
        mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
        mDownloadText.setText(R.string.ui_card_banner_btn_download);
        mIcon.setVisibility(View.VISIBLE);
      }
    });
  }

  private void initCloseButton(FeedRowEntity entity, LinkEntity linkEntity, final String extraData) {
    // Both flags default to false when the link lacks them or they do not parse.
    boolean closeable = FormatUtils.parseBoolean(linkEntity.getParams("closeable"), false);
    boolean xoutable = FormatUtils.parseBoolean(linkEntity.getParams("xoutable"), false);
    mFeedEntity = entity;
    vBottomRight = (ImageView) findViewById(R.id.close_btn);
    vBottomRight.setVisibility(closeable ? View.VISIBLE : View.GONE);
    mLinkEntity = linkEntity;
    vBottomRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // An xoutable card shows the dislike window with the payload from getExtraData and
          // deletes only through the feedback callback; otherwise the delete is sent at once.
          if (xoutable) {
            xoutUtils.showDislikeWindow(mContext, extraData, mIAdFeedbackListener);
          } else {
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedEntity);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Opens the target link and its additions of the entity stored in the clicked view's tag; views
   * without a TinyCardEntity tag do nothing.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Object obj = view.getTag();
      if (obj instanceof TinyCardEntity) {
        TinyCardEntity entity = (TinyCardEntity) obj;
        CUtils.getInstance().openLink(view.getContext(), entity.getTarget(), entity.getTargetAddition(), null, null, 0);
      }
    }
  };

  /**
   * Events can name any package; refreshDownloadStatus only changes the views when the name equals
   * this card's package.
   */
  AdApkDownloadManger.OnEventListener listener = new AdApkDownloadManger.OnEventListener() {
    @Override
    public void onRemoveDownload(String packageName) {
      isInDownloadProgress = false;
      isDownloadPause = false;
      // A removed download is treated as installed if the package is now present, otherwise as
      // cancelled.
      if(AppUtils.isPackageInstalled(mContext, packageName)){
        mDownloadStatus = "APP_INSTALL_SUCCESS";
      }else{
        mDownloadStatus = "APP_DOWNLOAD_CANCEL";
      }
      refreshDownloadStatus(packageName, mDownloadStatus);
    }

    @Override
    public void onProgress(String packageName, int progress) {
      // Progress is ignored while paused and at 100 or above, so a final tick does not overwrite
      // the install states.
      if (isDownloadPause){
        return;
      }
      if (progress >= 100){
        return;
      }
      mDownloadStatus = "APP_DOWNLOAD_RUNING";
      refreshDownloadStatus(packageName, mDownloadStatus);
      isInDownloadProgress = true;
    }

    @Override
    public void onComplete(String packageName) {
      mDownloadStatus = "APP_INSTALL_START";
      refreshDownloadStatus(packageName, mDownloadStatus);
      // The open icon is set here at once, not through the UI handler post that
      // refreshDownloadStatus uses.
      mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
      isInDownloadProgress = false;
    }

    @Override
    public void onInstall(String packageName) {
      mDownloadStatus = "APP_INSTALL_START";
      refreshDownloadStatus(packageName, mDownloadStatus);
      mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
      isInDownloadProgress = false;
    }

    @Override
    public void onInstallComplete(String packageName) {
      // Clears the progress flag so a click opens the link instead of pausing.
      mDownloadStatus = "APP_INSTALL_SUCCESS";
      refreshDownloadStatus(packageName, mDownloadStatus);
      isInDownloadProgress = false;
    }

    @Override
    public void onPause(String packageName) {
      // The flags are set before the refresh, so a click right after a pause resumes.
      mDownloadStatus = "APP_DOWNLOAD_PAUSE";
      isInDownloadProgress = true;
      isDownloadPause = true;
      refreshDownloadStatus(packageName, mDownloadStatus);
    }

    @Override
    public void onResume(String packageName) {
      // This status has no branch of its own in refreshDownloadStatus and shows as "download"
      // until the next progress event.
      mDownloadStatus = "APP_DOWNLOAD_RESUME";
      isInDownloadProgress = true;
      isDownloadPause = false;
      refreshDownloadStatus(packageName, mDownloadStatus);
    }
  };

  /**
   * Returns the "payload" parameter of the first target addition whose host matches "LogEMC", or
   * "" when none matches or there are no additions.
   */
  private String getExtraData(TinyCardEntity entity) {
    if (EntityUtils.isNotNull(entity) && EntityUtils.isNotEmpty(entity.getTargetAddition())) {
      for (String item : entity.getTargetAddition()) {
        if (CUtils.getInstance().checkHost("LogEMC",item)){
          LinkEntity linkEntity = new LinkEntity(item);
          return linkEntity.getParams("payload");
        }
      }
    }
    return "";
  }

  private View.OnClickListener downloadListener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only a download that is running or paused is driven from here; otherwise the click behaves
      // like a click on the card.
      if (isInDownloadProgress){
        if (isDownloadPause){
          AdApkDownloadManger.resumeDownload(mPackageName);
          isDownloadPause = false;
          // Marks the cached status as running, then rebuilds the button from it.
          mDownloadStatusMap.put(mPackageName, "APP_DOWNLOAD_RUNING");
          initDownloadButton(isDownload,mPackageName);
        }else{
          AdApkDownloadManger.pauseDownload(mPackageName);
          mIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
          // The paused label is set directly; the status cache is left as it was until a pause
          // event arrives.
          mDownloadText.setText(R.string.continue_download);
          isDownloadPause = true;
        }
      }else{
        mOnClickListener.onClick(v);
      }
    }
  };

  public void initAnim(){
    // Runs only while not highlighted, so showing a highlighted card again does not restart it.
    if (!mIsHighLight){
      // Text 颜色动画
      ValueAnimator colorAnim = ValueAnimator.ofArgb(0xffb8b8b8,0xff0c80ff);
      colorAnim.setStartDelay(1000);
      colorAnim.setDuration(500);
      colorAnim.setEvaluator(new ArgbEvaluator());
      colorAnim.setRepeatCount(0);
      colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // text_color 的动画渐变
          mDownloadText.setTextColor((int)animation.getAnimatedValue());
          mDownloadText.invalidate();
          // At half the color run (about 1250 ms after start), and only if the icon is visible,
          // the highlight is set once and the button rebuilt with highlight icons; later frames
          // keep setting the animated text color.
          if (animation.getAnimatedFraction() >= 0.5){
            if (!mIsHighLight && mIcon.getVisibility()==View.VISIBLE) {
              mIsHighLight = true;
              initDownloadButton(isDownload, mPackageName);
              mIcon.invalidate();
            }
           }
          }
      });
      // icon alpha动画
      AlphaAnimation alphaAnim = new AlphaAnimation(0,1);
      // The icon fades in from 1200 ms for the same 500 ms, so it becomes opaque about when the
      // highlight switch happens.
      alphaAnim.setStartOffset(1200);
      alphaAnim.setDuration(colorAnim.getDuration());
      mIcon.startAnimation(alphaAnim);
      colorAnim.start();
    }
  }

  @Override
  public void onItemShow() {
    // Type 2 cards stay without the animation and keep their highlight.
    if (mType != 2){
      initAnim();
    }
    AdApkDownloadManger.addEventListener(listener);
  }

  @Override
  public void onItemHide() {
    justShow = false;
    if (mType != 2){
      // Hiding resets the button to gray so the animation can run again on the next show.
      mIsHighLight = false;
      initDownloadButton(isDownload,mPackageName);
    }
    AdApkDownloadManger.removeEventListener(listener);
  }

  @Override
  public void onUIResume() {
    // Rebuilt because isPackageInstalled may give a different answer after the app comes back,
    // such as after an install done elsewhere.
    initDownloadButton(isDownload,mPackageName);
  }
}
