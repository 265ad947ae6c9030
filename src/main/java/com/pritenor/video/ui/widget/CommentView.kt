/*
 * CommentView is a LinearLayout that holds a comment input in one of two states: a small bar that
 * starts a write, and an expanded editor with a send button. Tapping the small bar asks the user
 * to log in, or tells the listener to start writing. Send posts either a top-level video comment
 * or a reply to a comment, chosen by isReplyVideo. On success it clears and collapses the input,
 * tells the listener, and may request a task award. The target ids, sender source and mode must be
 * set through the update methods before send, and the views exist only after onFinishInflate.
 */
package com.pritenor.video.ui.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import logging.core.Logger
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.account.AccountInfo
import com.pritenor.video.account.AccountListener
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.data.models.jsondata.CommentReplyData
import com.pritenor.video.data.models.jsondata.TaskInfo
import com.pritenor.video.data.repositories.CommentRepository
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.data.viewmodel.TaskViewModel
import com.pritenor.video.manager.SpManager
import com.pritenor.video.network.request.WriteCommentRequest
import com.pritenor.video.network.request.WriteSubCommentRequest
import com.pritenor.video.util.app.ActivityUtils
import com.pritenor.video.util.app.ToastUtils

import org.jetbrains.anko.onClick

class CommentView : LinearLayout, KodeinInjected {

    /**
     * Each constructor calls initInjector, so the instance() fields below resolve from the
     * application Kodein before any of them is read.
     */
    override val injector = KodeinInjector()

    private val spManager: SpManager by instance()
    /**
     * Both this field and accountManager have type UserAccountManager: this one handles the login
     * click, and accountManager handles listener registration and the hint text.
     */
    private val userAccountManager: UserAccountManager by instance()
    private val commentRepo: CommentRepository by instance()
    private val accountManager: UserAccountManager by instance()
    private val configViewModel: ConfigViewModel by instance()

    /**
     * Set on the expanded EditText in onFinishInflate, so back presses while typing collapse the
     * editor.
     */
    private val backKeyListener = BackKeyListener(this)
    /**
     * Registered only while the view is attached, so account changes never update the hint of a
     * detached view.
     */
    private val accountUpdateListener = UserAccountListener(this)

    /**
     * These lateinit views are assigned in onFinishInflate; calling showReplyInput or sending
     * before inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var videoCommentWriteReplyBig: EditText
    private lateinit var videoCommentBottomWriteSmall: LinearLayout
    private lateinit var videoCommentBottomWriteBig: LinearLayout
    private lateinit var tvCommentSend: TextView
    private lateinit var videoCommentReplyText: TextView

    /**
     * Read at send time: true calls replyVideo, false calls replyComment. It is also passed to the
     * listener when the input closes.
     */
    private var isReplyVideo: Boolean = false
    /**
     * Mirrors visibility: onFinishInflate, show and hide keep it in sync, but the isHidden setter
     * changes only the flag.
     */
    private var hidden = false
    private var commentViewListener: CommentViewListener? = null

    /**
     * These start empty. replyComment sends nothing while videoId or commentId is empty. commentId
     * is nullable but only ever gets non-null strings.
     */
    private var videoId: String = ""
    private var commentId: String? = ""
    private var toUserId: String = ""
    private var senderFrom: String = ""

    private lateinit var taskViewModel: TaskViewModel

    var isHidden: Boolean
        get() = hidden
        set(value) {
            hidden = value
        }

    constructor(context: Context) : super(context) {
        initInjector()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initInjector()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initInjector()
    }

    fun initInjector() {
        inject(appKodein())
    }

    /**
     * Catches Back before the soft keyboard consumes it and lets the listener decide. With no
     * listener it returns false, so the key goes on as normal. Other keys keep the default
     * handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = if (commentViewListener != null) {
                commentViewListener!!.onBackPressed()
            } else {
                false
            }
        } else {
            handled = super.onKeyPreIme(keyCode, event)
        }
        return handled
    }

    /**
     * Pairs with onDetachedFromWindow so the account manager does not keep a listener for a
     * detached view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        accountManager.addListener(accountUpdateListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accountManager.removeListener(accountUpdateListener)
    }

    /* Collapses the expanded input back to the small bar; returns whether it was expanded */
    private fun hideVideoCommentBottomWriteBig(): Boolean {
        var handled = false
        // A GONE small bar means the expanded editor is showing. When it is already collapsed this
        // returns false, so the Back key falls through to other handlers.
        if (videoCommentBottomWriteSmall.visibility == View.GONE) {
            videoCommentBottomWriteSmall.visibility = View.VISIBLE
            videoCommentBottomWriteBig.visibility = View.GONE
            // Casts context to Activity, so the view must be inflated with an Activity context or
            // this throws ClassCastException.
            ActivityUtils.hideKeyboard(context as Activity)

            if (commentViewListener != null) {
                // Passes false and null because the editor closed without sending anything.
                commentViewListener!!.onReplyInputClosed(false, isReplyVideo, null)
            }

            handled = true
        }
        return handled
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // With attachToRoot set to true, inflate returns this view itself, so the findViewById
        // calls below search the inflated children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.comment_reply_fragment, this, true)
        videoCommentWriteReplyBig = rootView.findViewById(R.id.videoCommentWriteReplyBig)
        videoCommentBottomWriteSmall = rootView.findViewById(R.id.videoCommentBottomWriteSmall)
        videoCommentBottomWriteBig = rootView.findViewById(R.id.videoCommentBottomWriteBig)
        tvCommentSend = rootView.findViewById(R.id.tv_comment_send)
        videoCommentReplyText = rootView.findViewById(R.id.videoCommentReplyText)
        taskViewModel = TaskViewModel(context)

        videoCommentWriteReplyBig.setOnKeyListener(backKeyListener)

        // Takes the starting hidden flag from the visibility set in the layout XML.
        hidden = visibility != View.VISIBLE

        // A user who is not logged in gets the login flow instead of the editor; onStartWrite
        // fires only for logged-in users.
        videoCommentBottomWriteSmall.onClick {
            if (!userAccountManager.isLogin) {
                userAccountManager.login(context as Activity)
            } else {
                commentViewListener?.onStartWrite()
            }
        }

        // Tracks the click with the current videoId and senderFrom before sending, so the update
        // methods must run first for the event to be correct.
        tvCommentSend.onClick {
            AnalyticsTracker.track(context, videoId, "reply_commit_click", senderFrom)
            if (isReplyVideo) {
                replyVideo()
            } else {
                replyComment()
            }
        }

    }

    fun setCommentViewListener(commentViewListener: CommentViewListener) {
        this.commentViewListener = commentViewListener
    }

    fun show() {
        visibility = View.VISIBLE
        hidden = false
        if (commentViewListener != null) {
            commentViewListener!!.onVisibilityChanged(true)
        }
    }

    fun hide() {
        visibility = View.GONE
        hidden = true
        if (commentViewListener != null) {
            commentViewListener!!.onVisibilityChanged(false)
        }
    }

    /**
     * Runs the same path as tapping the small bar: either login or onStartWrite.
     */
    fun performPublic() {
        videoCommentBottomWriteSmall.performClick()
    }

    fun updateVideoId(videoId: String) {
        this.videoId = videoId
    }

    /**
     * Unlike updateIdentity, this leaves isReplyVideo and senderFrom unchanged, so the mode stays
     * whatever was set last.
     */
    fun updateCommentIdentity(videoId: String, commentId: String, toUserId: String) {
        this.videoId = videoId
        this.commentId = commentId
        this.toUserId = toUserId
    }

    fun updateIsReplyVideo(isReplyVideo: Boolean) {
        this.isReplyVideo = isReplyVideo
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * showing would hide it.
     */
    fun showReplyInput() {
        videoCommentBottomWriteSmall.visibility = View.GONE
        videoCommentBottomWriteBig.visibility = View.VISIBLE
        videoCommentWriteReplyBig.requestFocus()

        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Runs only after a successful send: it empties the editor, returns to the small bar, hides
     * the keyboard and reports true together with the created reply.
     */
    private fun updateUIAfterSendReply(isReplyVideo: Boolean, data: CommentReplyData) {
        videoCommentWriteReplyBig.setText("")
        videoCommentBottomWriteSmall.visibility = View.VISIBLE
        videoCommentBottomWriteBig.visibility = View.GONE

        ActivityUtils.hideKeyboard(context as Activity)

        if (commentViewListener != null) {
            commentViewListener!!.onReplyInputClosed(true, isReplyVideo, data)
        }
    }

    private fun replyComment() {
        // Content is read before the request, so the task check later sees the sent text even
        // though updateUIAfterSendReply clears the field.
        val content: String = videoCommentWriteReplyBig.text.toString()
        // With either id empty the click does nothing: no request, no toast, and the send button
        // stays clickable.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(commentId)) {
            // Disables send until the response or error arrives, which blocks duplicate
            // submissions.
            tvCommentSend.isClickable = false

            /* 回复别人的评论 */
            commentRepo.writeSubComment(WriteSubCommentRequest(content, commentId!!, videoId, toUserId)).compose(RxSchedulers.mainThread()).subscribe({ reply ->
                if (context != null) {
                    // A response without data counts as failure: an error toast is shown and the
                    // editor stays open with its text.
                    if (reply.data != null) {
                        ToastUtils.showToast(context, context.resources.getString(R.string.comment_sub_reply_success))
                        updateUIAfterSendReply(isReplyVideo, reply.data!!)

                        doCommentReplyTaskAction(content, reply.data!!.id, commentId!!)
                    } else {
                        ToastUtils.showToast(context, context.resources.getString(R.string.comment_sub_reply_error))
                    }

                    // Send is re-enabled on both success and failure.
                    tvCommentSend.isClickable = true
                }
            }, {
                if (context != null) {
                    ToastUtils.showToast(context, context.resources.getString(R.string.comment_sub_reply_error))
                    tvCommentSend.isClickable = true
                }
            })
        }
    }

    /**
     * Runs only when the config flag equals 1 and the content reaches the minimum length. For
     * example, with a minimum of 5, "great" (5 characters) qualifies and "nice" (4) does not.
     * Errors are ignored.
     */
    private fun doCommentVideoTaskAction(content: String, replyId: String, videoId: String) {
        if (configViewModel.taskCommentSendStatus == 1) {
            Logger.debug("task doCommentVideoTaskAction......... content: $content")
            if (!TextUtils.isEmpty(content) && content.length >= configViewModel.taskMinCommentWordCount) {
                taskViewModel.doCommentVideoTaskAction(videoId, replyId)
                        .compose(RxSchedulers.mainThread())
                        .subscribe({ commentVideoTaskInfo: TaskInfo ->
                            Logger.debug("task doCommentVideoTaskAction   commentVideoTaskStatus: ${commentVideoTaskInfo.data.status}")
                            // The award toast appears only when the returned status equals
                            // TaskViewModel.statusAward, and shows the coin count as text.
                            if (context != null && commentVideoTaskInfo.data.status == TaskViewModel.statusAward) {
                                TaskAwardToasts.create(context, "${commentVideoTaskInfo.data.coin}", context.resources.getString(R.string.task_comment_award)).show()
                            }
                        }, { })
            }
        }
    }

    /**
     * Same checks as doCommentVideoTaskAction, but the request is keyed by the new reply id and
     * the parent commentId.
     */
    private fun doCommentReplyTaskAction(content: String, replyId: String, commentId: String) {
        if (configViewModel.taskCommentSendStatus == 1) {
            Logger.debug("task doCommentReplyTaskAction..........")
            if (!TextUtils.isEmpty(content) && content.length >= configViewModel.taskMinCommentWordCount) {
                taskViewModel.doCommentReplyTaskAction(replyId, commentId)
                        .compose(RxSchedulers.mainThread())
                        .subscribe({ commentReplyTaskInfo: TaskInfo ->
                            Logger.debug("task doCommentReplyTaskAction commentReplyTaskStatus: ${commentReplyTaskInfo.data.status}")
                            if (context != null && commentReplyTaskInfo.data.status == TaskViewModel.statusAward) {
                                TaskAwardToasts.create(context, "${commentReplyTaskInfo.data.coin}", context.resources.getString(R.string.task_comment_award)).show()
                            }
                        }, { })
            }
        }
    }

    /**
     * Posts a top-level comment on videoId. Unlike replyComment, there is no check that the id is
     * non-empty before sending.
     */
    private fun replyVideo() {
        val content: String = videoCommentWriteReplyBig.text.toString()
        tvCommentSend.isClickable = false

        val request = WriteCommentRequest(content, videoId)

        commentRepo.writeComment(request).compose(RxSchedulers.mainThread()).subscribe({ reply ->
            if (context != null) {
                if (reply.data != null) {
                    ToastUtils.showToast(context, context.resources.getString(R.string.comment_reply_success))
                    updateUIAfterSendReply(isReplyVideo, reply.data!!)

                    doCommentVideoTaskAction(content, reply.data!!.id, videoId)
                } else {
                    ToastUtils.showToast(context, context.resources.getString(R.string.comment_reply_error))
                }

                tvCommentSend.isClickable = true
            }
        }, {
            if (context != null) {
                ToastUtils.showToast(context, context.resources.getString(R.string.comment_reply_error))
                tvCommentSend.isClickable = true
            }
        })

    }

    /**
     * Sets the mode and sender source, and picks the hint text from the current login state. It
     * does not change the target ids.
     */
    fun updateToPublish(senderFrom: String, isReplyVideo: Boolean) {
        this.isReplyVideo = isReplyVideo
        this.senderFrom = senderFrom
        if (!accountManager.isLogin) {
            videoCommentReplyText.text = context.resources.getString(R.string.video_comment_no_login)
        } else {
            videoCommentReplyText.text = context.resources.getString(R.string.video_comment_reply_comment)
        }
    }

    /**
     * Always switches to reply-to-comment mode and sets every target field at once.
     */
    fun updateIdentity(senderFrom: String, videoId: String, commentId: String, toUserId: String) {
        this.isReplyVideo = false
        this.senderFrom = senderFrom
        this.videoId = videoId
        this.commentId = commentId
        this.toUserId = toUserId
    }

    /* Back key released inside the input: notify the listener and collapse the input */
    private class BackKeyListener(val commentView: CommentView) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            var handled = false
            // Acts only on ACTION_UP, so one press is handled once rather than on both down and
            // up. The event!! throws if the event is null.
            if (event!!.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (commentView.commentViewListener != null) {
                    commentView.commentViewListener!!.onBackPressed()
                }
                // The listener is told about Back even when the editor is already collapsed. The
                // key counts as handled only if this call collapsed it.
                handled = commentView.hideVideoCommentBottomWriteBig()
            }
            return handled
        }
    }

    private class UserAccountListener(val commentView: CommentView) : AccountListener {
        /**
         * The accountInfo argument is ignored: login state is read again from the manager, using
         * the same hint choice as updateToPublish.
         */
        override fun onUserAccountUpdated(accountInfo: AccountInfo?) {
            if (!commentView.accountManager.isLogin) {
                commentView.videoCommentReplyText.text = commentView.context.resources.getString(R.string.video_comment_no_login)
            } else {
                commentView.videoCommentReplyText.text = commentView.context.resources.getString(R.string.video_comment_reply_comment)
            }
        }
    }
}
