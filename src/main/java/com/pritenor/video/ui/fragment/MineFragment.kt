/*
 * Builds the "mine" tab, which shows the signed-in user's name and avatar and a row of entries
 * that open wallet, mentor, news, history, cache, collect, subscribe, setting and suggest pages.
 * onViewCreated wires every click, draws the account state, registers an account listener and
 * starts two Rx streams: polled news counts that drive the news badge, and task statuses that can
 * hide the wallet row. The account area is redrawn when the view is created, when the tab becomes
 * visible, on re-attach and on each listener callback. The listener and subscriptions live only as
 * long as the view and are released in onDestroyView. Wallet, mentor, news, collect and suggest
 * start UserAccountManager.login instead when nobody is signed in.
 */
package com.pritenor.video.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.WebActivity
import com.pritenor.video.account.AccountInfo
import com.pritenor.video.account.AccountListener
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.data.api.ApiConfig
import com.pritenor.video.data.models.jsondata.TaskConfigInfo
import com.pritenor.video.data.viewmodel.ConfigViewModel
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.service.NewsCountInfo
import com.pritenor.video.service.PollingService
import com.pritenor.video.ui.fragment.news.NewsFragment2
import com.pritenor.video.ui.fragment.subscribe.SubscribeFragment2
import com.pritenor.video.ui.widget.MineItemView
import com.pritenor.video.ui.widget.SimpleTitleBar
import com.pritenor.video.util.RxUtils
import debug.log.Logger
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

@Route(path = "/view/mine")
class MineFragment : TabFragment() {
    companion object {
        val MINE_FRAGMENT = "mineFragment"
        val MINE_TAB = "mine"
    }

    // when true, back closes the hosting activity instead of popping the fragment
    @JvmField
    @Autowired(name = "external")
    var external = false

    /**
     * True only between onViewCreated and onDestroyView, so onAttach can tell whether the view
     * lookups below are usable.
     */
    var mViewCreated = false

    /**
     * These views are looked up from view on every read; reading any of them while there is no
     * view throws, because view is null.
     */
    private val myLoginView get() = run {
        view!!.findViewById<View>(
                R.id.myLoginView
        )
    }
    private val simpleTitleBar get() = run {
        view!!.findViewById<SimpleTitleBar>(
                R.id.f_privacy_simpleTitleBar2
        )
    }
    private val myWalletView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myWallet
        )
    }
    private val myMentoringView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myMentoring
        )
    }
    private val mNewsView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myNewsLayout
        )
    }
    private val mHistoryView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myHistory
        )
    }
    private val myCollect get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myCollect
        )
    }
    private val mySubscribe get() = run {
        view!!.findViewById<MineItemView>(
                R.id.mySubscribe
        )
    }
    private val myCacheView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.myCache
        )
    }
    private val mSettingView get() = run {
        view!!.findViewById<MineItemView>(
                R.id.mySetting
        )
    }
    private val mySuggest get() = run {
        view!!.findViewById<MineItemView>(
                R.id.mySuggest
        )
    }
    private val mNameView get() = run { view!!.findViewById<android.widget.TextView>(R.id.myNameView) }
    private val mAvatarView get() = run {
        view!!.findViewById<android.widget.ImageView>(
                R.id.myAvatarView
        )
    }

    // dependency
    val userAccountManager: UserAccountManager by instance()
    val configViewModel: ConfigViewModel by instance()
    // rx dispose
    val compositeSubscription = CompositeSubscription()

    /**
     * Inflates without attaching to the container, as fragments must. Every view getter below
     * looks up an id inside this layout.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.mine_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the @Autowired external field from the route's extras before the listeners that
        // read it are wired.
        ARouter.getInstance().inject(this)
        myCacheView!!.visibility = View.VISIBLE

        // Reassigns external straight from the arguments bundle, defaulting to false when there
        // are no arguments or no such key, so the bundle value wins over whatever inject set.
        external = arguments?.getBoolean("external") ?: false

        // When signed out, the click resets name and avatar to the placeholder and starts login.
        // When signed in, it only redraws the account area.
        myLoginView!!.setOnClickListener {
            Log.d("MineFragment", "login click")
            Log.d("MineFragment", "AccountManager.getInstance(context).user(): " + userAccountManager.user())
            if (!userAccountManager.isLogin()) {
                mNameView.text = getString(R.string.click_to_login)
                mAvatarView.setImageResource(R.drawable.home_users1)

                // If the fragment has no activity, login is skipped and the click does nothing
                // more.
                activity?.run {
                    userAccountManager.login(this)
                }
            } else {
                updateAccountView()
            }
        }

        // Follows the same rule as back(): an external launch closes the activity, anything else
        // pops this fragment.
        simpleTitleBar.backLayout!!.setOnClickListener {
            val activity = activity
            if (external && activity != null) {
                activity.finish()
            } else {
                popFragment()
            }
        }

        myWalletView.setOnClickListener {
            openWalletPage()
        }

        myMentoringView.setOnClickListener {
            openMentorPage()
        }

        // News needs a signed-in user. History, cache, subscribe and setting below open without
        // any login check.
        mNewsView!!.setOnClickListener {
            if (!userAccountManager.isLogin()) {
                activity?.run {
                    userAccountManager.login(this)
                }
            } else {
                openDestination(NewsFragment2.newInstance())
            }
        }

        mHistoryView!!.setOnClickListener {
            openDestination(HistoryFragment.newInstance())
        }

        myCacheView!!.setOnClickListener {
            openDestination(CacheFragment2.newInstance())
        }

        myCollect!!.setOnClickListener {
            if (!userAccountManager.isLogin()) {
                activity?.run {
                    userAccountManager.login(this)
                }
            } else {
                openDestination(CollectFragment2.newInstance())
            }
        }

        mySubscribe!!.setOnClickListener {
            openDestination(SubscribeFragment2.newInstance())
        }

        mSettingView!!.setOnClickListener { openDestination(SettingFragment.newInstance()) }

        mySuggest!!.setOnClickListener {
            if (!userAccountManager.isLogin()) {
                activity?.run {
                    userAccountManager.login(this)
                }
            } else {
                openDestination(SuggestFragment.newInstance())
            }
        }

        // Draws the current state first, then registers for changes, so the screen is correct even
        // if no change event ever arrives.
        updateAccountView()
        userAccountManager.addAccountListener(mUserAccountUpdateListener)
        mViewCreated = true

        // Each polled NewsCountInfo sets the news badge; the error callback is empty, so a failed
        // stream only stops badge updates.
        val pollingSubscription = PollingService.observerPollingUpdate()
                .a(RxSchedulers.ioToMain())
                .subscribe(Action1<Any?> {
                    val info = it as NewsCountInfo
                    Logger.d("news count " + info.count)
                    if (info.count == 0) {
                        mNewsView.hideBadge()
                    } else {
                        // Counts above 99 are capped for display: 5 shows "5", 150 shows "99", and
                        // 0 hides the badge.
                        val showText = if (info.count > 99) "99" else Integer.toString(info.count)
                        mNewsView.setBadge(showText)
                    }
                }, Action1<Throwable> { })
        // Kept in compositeSubscription together with the task-status subscription, the one object
        // onDestroyView acts on for both.
        RxUtils.addTo(pollingSubscription, compositeSubscription)
        val signStatusSubscription = configViewModel.getTaskDailySignStatus()
                .a(RxSchedulers.ioToMain())
                .subscribe(Action1<Int> {
                    Logger.d("task MineFragment dailySignStatus: $it " +
                            " videoShareStatus: ${configViewModel.getTaskVideoShareStatus()} " +
                            " videoWatchStatus: ${configViewModel.getTaskVideoWatchStatus()} " +
                            " commentSendStatus: ${configViewModel.getTaskCommentSendStatus()}")
                    // The wallet row is hidden only when all four task statuses are offline. For
                    // example, daily sign offline but video share online leaves the row shown.
                    // Nothing in this class makes the row visible again.
                    if (it == TaskConfigInfo.TASK_STATUS_OFFLINE
                            && configViewModel.getTaskVideoShareStatus() == TaskConfigInfo.TASK_STATUS_OFFLINE
                            && configViewModel.getTaskVideoWatchStatus() == TaskConfigInfo.TASK_STATUS_OFFLINE
                            && configViewModel.getTaskCommentSendStatus() == TaskConfigInfo.TASK_STATUS_OFFLINE) {
                        myWalletView.visibility = View.GONE
                    }
                }, Action1<Throwable> { })
        RxUtils.addTo(signStatusSubscription, compositeSubscription)

        // Runs last, after every listener and subscription is in place, so a "sub" argument opens
        // its page on top of a fully set up screen.
        handleArguments()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint can arrive before the view exists, and the lookups in
        // updateAccountView would throw then.
        if (isVisibleToUser && view != null) {
            updateAccountView()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // On the first attach there is no view yet, and the view lookups would fail. Later
        // attaches refresh the name and avatar, which may have changed while the fragment was
        // detached.
        if (mViewCreated) {
            updateAccountView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeSubscription.a()
        // Pairs with the registration in onViewCreated. A callback after this point would reach
        // view lookups on a null view.
        userAccountManager.removeAccountListener(mUserAccountUpdateListener)
        mViewCreated = false
    }

    private fun handleArguments() {
        // A missing bundle or key becomes an empty string. "wallet" and "mentor" open their pages;
        // any other value opens nothing.
        val sub = arguments?.getString("sub") ?: ""
        when (sub) {
            "wallet" -> openWalletPage()
            "mentor" -> openMentorPage()
        }
    }

    private fun openWalletPage() {
        openPage(ApiConfig.instance.getWallet())
    }

    private fun openMentorPage() {
        openPage(ApiConfig.instance.getMentor())
    }

    /**
     * Shared by the wallet and mentor entries. With a signed-in user it opens the url in
     * WebActivity, otherwise it starts login, and it does nothing if the activity is gone.
     */
    private fun openPage(url: String) {
        if (!userAccountManager.isLogin()) {
            activity?.run {
                userAccountManager.login(this)
            }
        } else {
            startActivity(WebActivity.createIntent(url, context))
        }
    }

    /**
     * Registered and removed with the view's lifetime. Every account change, sign-in or sign-out,
     * goes through updateAccountView.
     */
    private val mUserAccountUpdateListener = object : AccountListener {
        override fun onAccountChanged(info: AccountInfo?) {
            updateAccountView()
        }
    }

    /**
     * Signed out shows the login prompt and placeholder avatar. Signed in shows the nickname and
     * either the placeholder, when avatarUrl is null or empty, or the image loaded from avatarUrl.
     */
    private fun updateAccountView() {
        Log.d("MineFragment", "updateAccountView")

        val user = userAccountManager.user()
        Log.d("MineFragment", "updateAccountView user = " + user)
        if (!userAccountManager.isLogin()) {
            mNameView.text = getString(R.string.click_to_login)
            mAvatarView.setImageResource(R.drawable.home_users1)
        } else {
            Log.d("MineFragment", "updateAccountView user nickName = " + user?.nickName)
            mNameView.text = user?.nickName
            if (TextUtils.isEmpty(user?.avatarUrl)) {
                mAvatarView.setImageResource(R.drawable.home_users1)
            } else {
                // Glide.with needs a context; once the fragment is detached, the avatar is left as
                // it was.
                if (context != null) {
                    Glide.with(context)
                            .load(user?.avatarUrl)
                            .a(600)
                            .a(
                                    jp.wasabeef.glide.transformations.d(context))
                            .c(R.drawable.my_avatar)
                            .priority(Priority.LOW)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(mAvatarView)
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean = back()

    /**
     * Returns true after finishing the host activity when the fragment was opened externally.
     * Otherwise the default back handling decides.
     */
    private fun back(): Boolean {
        val activity = activity
        if (external && activity != null) {
            activity.finish()
            return true
        }
        return super.onBackPressedSupport()
    }
}
