/*
 * Turns user actions (watching or sharing a video, posting a comment or reply, reading a push)
 * into bonus-task check requests, hands each to the bonus repository and returns its TaskInfo
 * stream unchanged. It also passes through the sign-in task and novice-status streams. A private
 * preferences file keeps the date the sign-in banner was closed. A companion helper enlarges the
 * streak-day and bonus figures inside the sign-in message. Each task call builds a fresh request,
 * so the calls share no state and need no order.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

import com.f2prateek.rx.preferences.RxSharedPreferences
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.models.jsondata.TaskInfo
import com.pritenor.video.data.models.jsondata.TaskSignInfo
import com.pritenor.video.data.models.jsondata.UserNoviceInfo
import com.pritenor.video.data.repositories.BonusRepository
import com.pritenor.video.network.request.TaskCheckRequest

import rx.Observable

class TaskViewModel(val context: Context)
    : BaseViewModel(context), KodeinInjected {

    private val bonusRepo by injector.a().c(object : TypeReference<BonusRepository>() {}, null)



    companion object {

        // Action-type strings passed as the first argument of TaskCheckRequest; COMMENT_SEND
        // serves both new comments and replies, which are told apart by whether replyId is set.
        const val VIDEO_WATCH = "video_watch"
        const val VIDEO_SHARE = "video_share"
        const val COMMENT_SEND = "comment_send"
        const val PUSH_READ = "push_read"

        /**
         * 签到或者未登陆栏目关闭需要保持的文件名
         */
        val SIGN_CLOSE_NAME = "sign_close_name"

        /**
         * 关闭签到栏目时间的key值
         */
        val SIGN_CLOSE_KEY = "sign_close_key"

        /**
         * 领取状态为0
         */
        val STATUS_NO_AWARD = "0"

        /**
         * 领取状态为1
         */
        val STATUS_AWARD = "1"

        val STATUS_ALREADY_AWARD = "2"

        /**
         * 根据签到信息生成提示文字，连续签到天数和赠送的文豆数按 textSize 显示
         * @param textSize 统一设置需要放大的字体大小
         */
        fun getSignNotifyMessage(taskSignInfo: TaskSignInfo, textSize: Int): SpannableString {
            // Span indices are taken from the trimmed text they are applied to.
            val text = taskSignInfo.data.msg.trim()
            // Span indices below are positions in this trimmed text, so the days and bonus figures
            // are searched in that same string.
            val spannableString = SpannableString(text)
            //需要对天数和赠送的文豆改变字体大小
            //获取需要改变大小的天数
            val highlightDay = taskSignInfo.data.continuous_days.toString().trim()
            //获取需要高亮的字符的起始索引
            val currentDayIndex = text.indexOf(highlightDay)
            // Computed even when the figure is missing, but only used once currentDayIndex > -1;
            // indexOf picks the first match, so with msg "第3天签到，连续3天" and continuous_days 3 the
            // first "3" is enlarged.
            val endIndex = currentDayIndex + highlightDay.length
            //判断是否找到天数
            if (currentDayIndex > -1) {
                spannableString.setSpan(AbsoluteSizeSpan(textSize), currentDayIndex, endIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            //获取需要改变大小的文豆数
            val needHighLightScore = taskSignInfo.data.should_bonus.toString().trim()
            //获取需要高亮文豆的起始索引
            val startScoreIndex = text.lastIndexOf(needHighLightScore)
            //计算结束的索引
            val endScoreIndex = startScoreIndex + needHighLightScore.length

            // lastIndexOf searches from the end, so in "连续10天，奖励10" with both values 10 the days
            // span covers the first "10" and the bonus span the second; if the figure occurs once,
            // both spans land on it.
            if (startScoreIndex > -1) {
                //判断是否需要高亮文豆
                spannableString.setSpan(AbsoluteSizeSpan(textSize), startScoreIndex, endScoreIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            return spannableString
        }
    }


    /**
     * Opened on SIGN_CLOSE_NAME in private mode when the view model is constructed, so every
     * instance reads and writes the same file.
     */
    private var rxSharedPreferences: RxSharedPreferences = RxSharedPreferences.create(
            context.getSharedPreferences(SIGN_CLOSE_NAME, Context.MODE_PRIVATE))
    /**
     * Stores the string as given under SIGN_CLOSE_KEY, replacing any earlier date; no format is
     * checked.
     */
    fun saveCloseDate(date:String){
        rxSharedPreferences.getString(SIGN_CLOSE_KEY).set(date)
    }

    /**
     * Nullable because the key may not have been written yet.
     */
    fun getCloseDate():String?{
        return rxSharedPreferences.getString(SIGN_CLOSE_KEY).get()
    }



    /**
     * 视频播放任务
     * @param vid
     */
    fun doVideoWatchTaskAction(vid: String, videoType:Int, viewTime:Long, durationTime:Long): Observable<TaskInfo> {
        // Watch times are sent as decimal strings (viewTime as startTime, durationTime as endTime)
        // and videoType travels as rate.
        val taskCheckRequest = TaskCheckRequest(VIDEO_WATCH, vid, rate = videoType, commentId = null, replyId = null, startTime = viewTime.toString(), endTime = durationTime.toString())
        return bonusRepo.doAction(taskCheckRequest)
    }

    fun doPushWatchTaskAction(vid: String, videoType:Int, viewTime:Long, durationTime:Long):Observable<TaskInfo>{
        // Same payload as the watch task; only the action type PUSH_READ differs.
        val taskCheckRequest = TaskCheckRequest(PUSH_READ,vid, rate = videoType, commentId = null, replyId = null, startTime = viewTime.toString(), endTime = durationTime.toString())
        return bonusRepo.doAction(taskCheckRequest)
    }

    /**
     * 视频分享任务
     * @param vid
     */
    fun doVideoShareTaskAction(vid: String, videoType: Int): Observable<TaskInfo> {
        // Sets only the action, video id and rate; no comment, reply or time fields are passed.
        val taskCheckRequest = TaskCheckRequest(VIDEO_SHARE, vid, rate = videoType)
        return bonusRepo.doAction(taskCheckRequest)
    }


    /**
     * 评论视频任务
     * @param videoId
     */
    fun doCommentVideoTaskAction(videoId: String, newCommentId: String): Observable<TaskInfo> {
        // A comment on a video carries the video id and the new comment id, with no rate and no
        // reply target.
        val taskCheckRequest = TaskCheckRequest(COMMENT_SEND, videoId, rate = null, commentId = newCommentId, replyId = null)
        return bonusRepo.doAction(taskCheckRequest)

    }

    /**
     * 评论回复任务
     * @param newCommentId
     */
    fun doCommentReplyTaskAction(newCommentId: String, mainCommentId: String): Observable<TaskInfo> {
        // A reply sends no video id; replyId names the parent comment, and this distinguishes it
        // from a top-level comment.
        val taskCheckRequest = TaskCheckRequest(COMMENT_SEND, null, rate = null, commentId = newCommentId, replyId = mainCommentId)
        return bonusRepo.doAction(taskCheckRequest)

    }


    /**
     * 监听签到任务信息
     */
    fun observeSignTask(): Observable<TaskSignInfo> {
        return bonusRepo.getSignTaskInfo()
    }


    fun getUserNoviceStates(): Observable<UserNoviceInfo> {
        return bonusRepo.getUserNoviceInfo()
    }

    /**
     * Holds no subscriptions or resources of its own, so there is nothing to free.
     */
    override fun release() {

    }

}
