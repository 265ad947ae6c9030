/*
 * Shows one author's profile page, reached through the "/view/author" route, with a collapsing
 * header, two follow buttons kept in step, a share action and one child video list. onViewCreated
 * works out the author id, creates the share sheet and calls initLayoutView, which wires the
 * header and loads the child list chosen by ARG_AUTHOR_TYPE. updateAuthorInfo fills the header and
 * both follow buttons from a CommonAuthor. It is called during setup, from the follow-button
 * streams, from RxBus events and from the public updateAuthor methods. The author and share fields
 * hold the state the share click reads. Each updateAuthorInfo call also subscribes to the CP
 * config stream, which sets the click action on the source row.
 */
package com.pritenor.video.ui.fragment.community

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Priority
import com.bumptech.glide.l
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.PlayActivity
import com.pritenor.video.R
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.share.ShareHelper
import com.pritenor.video.data.models.jsondata.CpConfInfo
import com.pritenor.video.data.models.jsondata.CpInfo
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.jsondata.common.CommonShare
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.events.PageBackEvent
import com.pritenor.video.events.SubscribeChangeEvent
import com.pritenor.video.events.VideoDetailSubscribeChangeEvent
import com.pritenor.video.ui.dialog.ShareSheetDialog
import com.pritenor.video.ui.fragment.BaseFragment
import com.pritenor.video.util.text.StringFormatter
import com.pritenor.video.util.app.EventBus
import com.pritenor.video.util.app.ToastUtils
import com.pritenor.video.videoplayer.util.ImmersiveUtils
import com.trello.rxlifecycle.FragmentEvent
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.community_fragment.*
import org.json.JSONObject
import rx.functions.Action1

@Route(path = "/view/author")
class CommunityFragment : BaseFragment() {
    /**
     * ARouter injection fills this from the "author_id" route parameter, and onViewCreated falls
     * back to the arguments bundle when it is null or empty.
     */
    @JvmField
    @Autowired(name = "author_id")
    var authorId: String? = ""

    /**
     * At most one of these two is created, depending on the author type, so the other stays null
     * and updateChildFragment's safe calls skip it.
     */
    private var communityVideoFragment: CommunityVideoFragment? = null
    private var communitySmallFragment: CommunitySmallFragment? = null


    private val configViewModel: ConfigViewModel by instance()
    private lateinit var shareSheet: ShareSheetDialog

    /**
     * The share click reads cp and id from this author. It is replaced by updateAuthor and
     * SubscribeChangeEvent, but not by the follow-button streams or
     * VideoDetailSubscribeChangeEvent, which only refresh views.
     */
    private var author = CommonAuthor()
    /**
     * Stays the default instance until a SubscribeChangeEvent supplies a share payload.
     */
    private var share: CommonShare = CommonShare()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.community_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must run before the emptiness check below. Otherwise the route value would
        // never be seen.
        ARouter.getInstance().inject(this)
        // Example: a route carrying author_id "42" keeps "42". If the injected id is null or
        // empty, ARG_AUTHOR_ID is read from arguments, and the id becomes "" when that is missing
        // too.
        authorId = when (TextUtils.isEmpty(authorId)) {
            true -> arguments?.getString(ARG_AUTHOR_ID) ?: ""
            false -> authorId
        }
        author = CommonAuthor()
        author.id = authorId ?: ""
        // shareSheet is lateinit and only created here. onStop reads it, so it must exist before
        // the fragment can stop.
        shareSheet = ShareSheetDialog(activity as Activity)

        initLayoutView(author)

        subscribeShareLayout.setOnClickListener {
            AnalyticsTracker.track(context, SHARE_ACTION, SHARE_CATEGORY, JSONObject().put(SHARE_TRACK_ID, author.id))
            // The click is tracked first, then an author with an empty cp gets a toast instead of
            // the sheet.
            if (author.cp.isEmpty()) {
                //不能分享
                val disableShareText = context!!.resources.getString(R.string.sorry_no_able_share_author)
                ToastUtils.show(context, disableShareText)
            } else {
                val shareData = ShareHelper.buildShareData(author, share)
                // For an author share, the copy-link, report and favorite entries are hidden.
                shareSheet.setShowCopyLink(false)
                shareSheet.setShowReport(false)
                shareSheet.setShowFavorite(false)
                shareSheet.setShareData(shareData)
                shareSheet.show()
            }
        }
        communityBackImage.setOnClickListener {
            handleBack()
        }

        // These four subscriptions form two mirrored pairs. When either button follows or
        // unfollows, the other button is set to the emitted author and the header is refreshed,
        // and stream errors go to ignorers that drop them.
        subscribeAuthorImage.observeSubscribeCancel().compose<CommonAuthor>(RxSchedulers.mainThread()).subscribe({
            val subscribeView2 = subscribeAuthorImage2
            //同步另一个关注按钮
            subscribeView2.setAuthorValue(it, mFragmentName)
            updateAuthorInfo(it)
        }, SubscribeErrorIgnorer2)

        subscribeAuthorImage.observeSubscribe().compose<CommonAuthor>(RxSchedulers.mainThread()).subscribe({
            val subscribeView2 = subscribeAuthorImage2
            //同步另一个关注按钮
            subscribeView2.setAuthorValue(it, mFragmentName)
            updateAuthorInfo(it)
        }, SubscribeErrorIgnorer3)

        subscribeAuthorImage2.observeSubscribeCancel().compose<CommonAuthor>(RxSchedulers.mainThread()).subscribe({
            val subscribeView1 = subscribeAuthorImage
            //同步另一个关注按钮
            subscribeView1.setAuthorValue(it, mFragmentName)
            updateAuthorInfo(it)
        }, SubscribeErrorIgnorer4)

        subscribeAuthorImage2.observeSubscribe().compose<CommonAuthor>(RxSchedulers.mainThread()).subscribe({
            //同步另一个关注按钮
            val subscribeView1 = subscribeAuthorImage
            subscribeView1.setAuthorValue(it, mFragmentName)
            updateAuthorInfo(it)
        }, SubscribeErrorIgnorer1)
    }


    override fun onStop() {
        super.onStop()
        arguments?.let {
            // A missing key reads as false, so the immersive state is restored only when the
            // caller asked for it.
            if (it.getBoolean(ARG_FINISH_MOVE_SBAR)) {
                ImmersiveUtils.restore(context)
            }
        }
        // 关闭分享弹窗
        if (shareSheet.isShowing()) {
            shareSheet.dismiss()
        }
    }

    /**
     * Replaces the author with a new one holding only the id, refreshes the header from it and
     * tells the child list to reload. A null id becomes "".
     */
    fun updateAuthor(authorId: String?) {
        author = CommonAuthor()
        author.id = authorId ?: ""
        updateAuthorInfo(author)
        updateChildFragment(authorId)
    }

    /**
     * The header is refreshed only while attached, but the child list is told the new id either
     * way.
     */
    fun updateAuthor(author: CommonAuthor) {
        if (this.isAdded)
            updateAuthorInfo(author)
        updateChildFragment(author.id)
    }

    private fun updateChildFragment(authorId: String?) {
        communitySmallFragment?.updateCommunitySmall(authorId ?: "")
        communityVideoFragment?.updateCommunityVideo(authorId ?: "")
    }

    companion object {
        const val ARG_AUTHOR_ID = "author_id"
        const val ARG_FINISH_MOVE_SBAR = "finish_move_sbar"
        const val ARG_AUTHOR_TYPE = "author_type"
        /**
         * These are the values of ARG_AUTHOR_TYPE. Bundle.getInt returns 0 for a missing key, so
         * arguments without a type select the PRITENOR video list.
         */
        const val COMMUNITY_TYPE_PRITENOR_VIDEO = 0
        const val COMMUNITY_TYPE_SMALL_VIDEO = 1

        const val SHARE_ACTION = "share_author_click"
        const val SHARE_CATEGORY = "share"
        const val SHARE_TRACK_ID = "authorId"

    }

    private fun initLayoutView(authorInfo: CommonAuthor) {
        // Maps the header's collapse offset to three display states.
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (titleText != null) {
                if (appBarLayout != null) {
                    // verticalOffset is 0 when fully expanded and negative while collapsing.
                    // Example: with totalScrollRange 300, an offset of -300 gives 300, which
                    // counts as collapsed and shows the title and small follow button. An offset
                    // of -120 falls in the middle band, which looks like the expanded state.
                    val offset = Math.abs(verticalOffset)
                    if (offset == 0) {
                        //展开
                        titleText.visibility = View.GONE
                        subscribeAuthorImage.visibility = View.GONE
                        communityTopContainer.alpha = 1f
                    } else if (offset >= appbarLayout.totalScrollRange) {
                        //收缩
                        titleText.visibility = View.VISIBLE
                        subscribeAuthorImage.visibility = View.VISIBLE
                        communityTopContainer.alpha = 0f
                    } else {
                        //间位置
                        titleText.visibility = View.GONE
                        subscribeAuthorImage.visibility = View.GONE
                        communityTopContainer.alpha = 1f
                    }
                }
            }
        })

        updateAuthorInfo(authorInfo)

        // Type 0 loads the video list and type 1 the small-video list. Any other value, or null
        // arguments, loads no child and leaves both fields null.
        if (arguments != null && arguments!!.getInt(ARG_AUTHOR_TYPE) == COMMUNITY_TYPE_PRITENOR_VIDEO) {
            //视频list布局
            communityVideoFragment = CommunityVideoFragmentFactory.newInstance(authorInfo.id)
            loadRootFragment(R.id.communityContainerLayout, communityVideoFragment!!)
        } else if (arguments != null && arguments!!.getInt(ARG_AUTHOR_TYPE) == COMMUNITY_TYPE_SMALL_VIDEO) {
            //小视频list布局
            communitySmallFragment = CommunitySmallFragmentFactory.newInstance(authorInfo.id)
            loadRootFragment(R.id.communityContainerLayout, communitySmallFragment!!)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        return handleBack()
    }

    /**
     * The interaction listener gets the first chance. If it is absent or returns false,
     * PlayActivity hosts get a PageBackEvent and other hosts pop this fragment. The method always
     * returns true, so the back press is consumed.
     */
    private fun handleBack(): Boolean {
        if (mInteractionListener == null || !mInteractionListener!!.onHandleBack()) {
            if (isAdded && activity is PlayActivity) {
                EventBus.post(PageBackEvent(""))
            } else {
                pop()
            }
        }
        return true
    }

    /**
     * Handles each CP config emission for a snapshot of one author and sets what tapping the
     * source row does.
     */
    private class CpConfSubscriber internal constructor(private val fragment: CommunityFragment, private val author: CommonAuthor) : Action1<CpConfInfo> {

        override fun call(cpConfInfo: CpConfInfo?) {
            var cp: CpInfo? = null
            if (cpConfInfo != null) {
                cp = fragment.configViewModel.getCpInfo(author.cp, cpConfInfo)
            }
            // When there is no config, no matching CP or an empty package_url, a no-op listener
            // replaces any earlier one, so a previous link does not stay active.
            if (cp == null || TextUtils.isEmpty(cp.package_url)) {
                val communityFrom = fragment.communityFromLayout
                communityFrom.setOnClickListener(View.OnClickListener { })
            } else {
                val communityFrom = fragment.communityFromLayout
                val finalCp = cp
                communityFrom.setOnClickListener(View.OnClickListener {
                    val downloadMarketLink = "market://details?id=" + finalCp.package_url + "&back=true"
                    val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(downloadMarketLink))
                    // The intent is started only when some activity can handle it. Without that
                    // check, startActivity would throw when no store app is installed.
                    if (viewIntent.resolveActivity(fragment.context!!.packageManager) != null) {
                        fragment.startActivity(viewIntent)
                    }
                })
            }
        }
    }

    private fun updateAuthorInfo(author: CommonAuthor) {
        // Does nothing while the synthetic views are absent, so events arriving before or after
        // the view exists leave the UI untouched.
        if (titleText != null) {
            titleText.text = author.name
            communityName.text = author.name
            communityFrom.text = StringFormatter.format(author.cp_name)
            videoCountText.text = StringFormatter.format(author.video_count)
            subCountText.text = StringFormatter.format(author.sub_count)

            subscribeAuthorImage.setAuthorValue(author, mFragmentName)
            subscribeAuthorImage2.setAuthorValue(author, mFragmentName)

            // Poster loading is skipped when the icon view is missing.
            if (communityIcon != null) {
                l.c(context).a(author.poster_url)
                        .a(600)
                        .a(Priority.NORMAL)
                        .c(R.drawable.default_user_image_background)
                        .a(jp.wasabeef.glide.transformations.d(context))
                        .a(DiskCacheStrategy.RESULT)
                        .a(communityIcon)
            }

            // Each call adds its own subscription, and every one of them ends at DESTROY_VIEW.
            // Because of this, repeated refreshes do not outlive the view.
            val cpConf = configViewModel.observeCpConfig()

            cpConf.compose<CpConfInfo>(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .compose<CpConfInfo>(RxSchedulers.mainThread())
                    .subscribe(CpConfSubscriber(this, author), CpErrorIgnorer)
        }
    }

    @Subscribe
    fun onSubscribeChangeEvent(event: SubscribeChangeEvent) {
        val eventAuthor = event.author
        if (null != eventAuthor && isAdded) {
            author = eventAuthor
            share = event.share
            updateAuthorInfo(eventAuthor)
        }
    }

    @Subscribe
    fun onVideoDetailSubscribeChangeEvent(event: VideoDetailSubscribeChangeEvent) {
        if (subscribeAuthorImage != null && subscribeAuthorImage2 != null) {
            subscribeAuthorImage.setAuthorValue(event.author, mFragmentName)
            subscribeAuthorImage2.setAuthorValue(event.author, mFragmentName)
        }
        updateAuthorInfo(event.author)
    }

    /**
     * Errors from the CP config stream are dropped, leaving the source row's listener as it was.
     */
    private object CpErrorIgnorer : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // ignore
        }
    }

    /**
     * This one and the next three swallow errors from the follow-button streams, one per
     * subscription.
     */
    private object SubscribeErrorIgnorer1 : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // ignore
        }
    }

    private object SubscribeErrorIgnorer2 : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // ignore
        }
    }
    private object SubscribeErrorIgnorer3 : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // ignore
        }
    }
    private object SubscribeErrorIgnorer4 : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            // ignore
        }
    }



}
