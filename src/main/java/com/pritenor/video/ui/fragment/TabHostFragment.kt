/*
 * Hosts the main screen's five child fragments in one container and switches among them from a
 * bottom bar built at runtime from server-supplied tab entries. onActivityCreated creates or
 * recovers the fragments, then subscribes to the tab view model. Each emission goes to renderTab,
 * which builds one HomeTabItem per entry and wires its click to show the matching fragment and
 * hide the rest. After that, any route in the arguments is applied by simulating a click, and
 * routes, bus events and the public click methods all reuse those same item clicks. Bus events
 * from the home feed turn the home item into a refresh button and back, while red dots come from a
 * polling stream and a red-dot request.
 */
package com.pritenor.video.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.AppConfig
import com.pritenor.video.R
import com.pritenor.video.analytics.AnalyticsTracker
import com.pritenor.video.data.models.jsondata.BottomTabEntity
import com.pritenor.video.data.viewmodel.TabDataViewModel
import com.pritenor.video.data.viewmodel.TaskViewModel
import com.pritenor.video.events.HomeVideoPageChangeEvents
import com.pritenor.video.events.NavigateEvent
import com.pritenor.video.events.RefreshEvent
import com.pritenor.video.events.ScrollPositionChangedEvent
import com.pritenor.video.events.TabChangeEvent
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.service.NewsCountInfo
import com.pritenor.video.service.PollingService
import com.pritenor.video.small.ui.SmallVideoGridFragment
import com.pritenor.video.ui.fragment.home.HomeFragment
import com.pritenor.video.ui.fragment.home.newHomeFragment
import com.pritenor.video.ui.fragment.subscribe.SubscribeFragment
import com.pritenor.video.ui.fragment.subscribe.newSubscribeFragment
import com.pritenor.video.ui.fragment.task.TaskFragment
import com.pritenor.video.ui.fragment.task.newTaskFragment
import com.pritenor.video.ui.widget.HomeTabItem
import com.pritenor.video.util.app.EventBus
import com.pritenor.video.util.app.ToastUtils
import com.trello.rxlifecycle.FragmentEvent
import logging.util.Logger

/**
 * 主页tab容器，负责底部tab切换
 */
@Route(path = "/view/tabHost")
class TabHostFragment : BaseFragment() {

    /**
     * Route and bus tab names, compared by handleRoute and onChangeTabEvent. They are a separate
     * vocabulary from the "view-..." action strings that renderTab matches against server entries.
     */
    companion object {
        const val TAB_HOME = "homeTab"
        const val TAB_SUBSCRIBE = "subscribeTab"
        const val TAB_SMALL_VIDEO = "smallVideoTab"
        const val TAB_TASK = "taskTab"
        const val TAB_MINE = "mineTab"

        const val ARG_TARGET_TAB = "targetTab"
        const val ARG_TARGET_SUB = "sub"
    }

    /**
     * All five are assigned in onActivityCreated, either freshly or from the child fragment stack,
     * before renderTab or any click handler touches them.
     */
    private lateinit var homeFragment: HomeFragment
    private lateinit var subscribeFragment: SubscribeFragment
    private lateinit var mineFragment: MineFragment
    private lateinit var smallVideoFragment: SmallVideoGridFragment
    private lateinit var taskFragment: TaskFragment


    private lateinit var taskViewModel: TaskViewModel
    private lateinit var tabDataVideoModel: TabDataViewModel

    /**
     * Null until renderTab meets an entry with the matching action, so the click helpers below do
     * nothing before the tab data arrives.
     */
    private var mineTabItem: HomeTabItem? = null
    private var homeTabItem: HomeTabItem? = null
    private var subscribeItem: HomeTabItem? = null
    private var smallVideoItem: HomeTabItem? = null
    private var taskItem: HomeTabItem? = null

    /**
     * Overlay image for the task tab, set by initTaskTabImageView and filled by loadImage with the
     * task entry's plain or checked icon.
     */
    private var taskTabImgView: ImageView? = null

    /**
     * homeTabInfo and taskTabInfo hold the entries for the home and task tabs.
     * homeTabInfo.itemPosition and tabPosition are rewritten by the bus handlers and read by the
     * home click.
     */
    private var homeTabInfo: BottomTabEntity.DataEntity? = null
    private lateinit var taskTabInfo: BottomTabEntity.DataEntity
    private var tabInfoList: List<BottomTabEntity.DataEntity>? = null
    /**
     * Kept index-aligned with tabInfoList, because renderTab adds one item per entry in list
     * order. setTabItemsFromList and requestRedDotNotice index both lists with the same number.
     */
    private val tabItemList: ArrayList<HomeTabItem> = ArrayList()

    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private var keyBackTime: Long = 0

    // UI Events

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
            R.layout.fragment_tab_host, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null state means a fresh start, so new fragments are created. Otherwise they are
        // looked up again so the restored fragments are not duplicated.
        if (savedInstanceState == null) {
            // An absent argument becomes an empty string before being handed to the mine fragment.
            val sub: String = arguments?.getString(ARG_TARGET_SUB) ?: ""
            homeFragment = newHomeFragment()
            subscribeFragment = newSubscribeFragment()
            smallVideoFragment = SmallVideoGridFragment.newInstance()
            mineFragment = newMineFragment(false, sub)
            taskFragment = newTaskFragment()
            // The 0 picks the first fragment in the list, homeFragment, to start visible.
            // renderTab relies on that to decide which item is drawn as selected.
            loadMultipleRootFragment(R.id.tab_host_container,
                    0,
                    homeFragment, smallVideoFragment, taskFragment, subscribeFragment, mineFragment)
        } else {
            // 状态恢复时，从子Fragment栈中取回已有的实例
            homeFragment = findChildFragment(HomeFragment::class.java)
            smallVideoFragment = findChildFragment(SmallVideoGridFragment::class.java)
            taskFragment = findChildFragment(TaskFragment::class.java)
            subscribeFragment = findChildFragment(SubscribeFragment::class.java)
            mineFragment = findChildFragment(MineFragment::class.java)
        }
        // The bottom bar is forced visible on every creation, including after a restore.
        val bottomBar = view!!.findViewById<LinearLayout>(R.id.layout_bottom_nav)
        bottomBar.visibility = View.VISIBLE
        taskViewModel = TaskViewModel(context)
        tabDataVideoModel = TabDataViewModel(context)
        initTaskTabImageView()

        // handleRoute runs only after renderTab so that the item it clicks already exists. Errors
        // from the stream are ignored.
        tabDataVideoModel.tabInfo
                .compose(RxSchedulers.mainThread())
                .subscribe({ data ->
                    renderTab(data)
                    if (arguments != null) {
                        handleRoute(arguments)
                    }
                }, { })

    }



    /**
     * The view is added last to layout_content, so it draws above earlier siblings. It sits at the
     * bottom centre, with its size taken from the task icon dimensions.
     */
    private fun initTaskTabImageView() {
        taskTabImgView = ImageView(activity)
        val params = RelativeLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.task_fragment_tab_icon_width),
                resources.getDimensionPixelOffset(R.dimen.task_fragment_tab_icon_height))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        taskTabImgView?.layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.layout_content).addView(taskTabImgView)
    }

    /**
     * For each entry, picks the checked icon if its action matches the fragment currently visible
     * and the plain icon otherwise. The other icon is passed to preLoadImgToGlide. Example: with
     * homeFragment visible, the "view-home" entry gets icon_checked and is selected, while
     * "view-task" gets icon.
     */
    private fun renderTab(data: BottomTabEntity?) {
        tabInfoList = data?.data
        tabInfoList?.forEach {
            val homeTabItem = HomeTabItem(context)

            // Each block runs only for the fragment that is not hidden. Normally just one of these
            // blocks applies per entry.
            if (!homeFragment.isHidden) {
                if (it.action == "view-home") {
                    homeTabItem.setIconUrl(it.icon_checked!!)
                    preLoadImgToGlide(it.icon!!)
                    homeTabItem.select()

                } else {
                    homeTabItem.setIconUrl(it.icon!!)
                    preLoadImgToGlide(it.icon_checked!!)
                }
                homeTabItem.setText(it.name!!)
            }

            if (!smallVideoFragment.isHidden) {
                if (it.action == "view-small-video") {
                    homeTabItem.setIconUrl(it.icon_checked!!)
                    preLoadImgToGlide(it.icon!!)
                    homeTabItem.select()
                } else {
                    homeTabItem.setIconUrl(it.icon!!)
                    preLoadImgToGlide(it.icon_checked!!)
                }
            }

            if (!taskFragment.isHidden) {
                if (it.action == "view-task") {
                    homeTabItem.setIconUrl(it.icon_checked!!)
                    preLoadImgToGlide(it.icon!!)
                    homeTabItem.select()

                } else {
                    homeTabItem.setIconUrl(it.icon!!)
                    preLoadImgToGlide(it.icon_checked!!)
                }
            }


            // The task overlay first gets the plain icon, then the checked one when the task
            // fragment is showing.
            if (it.action == "view-task") {
                loadImage(this.taskTabImgView!!, it.icon!!)
                if (!taskFragment.isHidden) {
                    loadImage(this.taskTabImgView!!, it.icon_checked!!)
                }
            }

            if (!subscribeFragment.isHidden) {
                if (it.action == "view-subscribe") {
                    homeTabItem.setIconUrl(it.icon_checked!!)
                    preLoadImgToGlide(it.icon!!)
                    homeTabItem.select()

                } else {
                    homeTabItem.setIconUrl(it.icon!!)
                    preLoadImgToGlide(it.icon_checked!!)
                }
                homeTabItem.setText(it.name!!)
            }


            if (!mineFragment.isHidden) {
                if (it.action == "view-mine") {

                    homeTabItem.setIconUrl(it.icon_checked!!)
                    preLoadImgToGlide(it.icon!!)
                    homeTabItem.select()
                } else {
                    homeTabItem.setIconUrl(it.icon!!)
                    preLoadImgToGlide(it.icon_checked!!)
                }
                homeTabItem.setText(it.name!!)
            }
            // Items are appended in entry order, which keeps tabItemList aligned with tabInfoList.
            tabItemList.add(homeTabItem)
            view!!.findViewById<LinearLayout>(R.id.ll_nav_item_container).addView(homeTabItem)


            // Remembers the item (and for home and task, the entry) per action so that routes and
            // bus events can reach it later.
            if (it.action == "view-mine") {
                mineTabItem = homeTabItem
            } else if (it.action == "view-home") {
                this.homeTabItem = homeTabItem
                this.homeTabInfo = it
            } else if (it.action == "view-subscribe") {
                this.subscribeItem = homeTabItem
            } else if (it.action == "view-small-video") {
                this.smallVideoItem = homeTabItem
            } else if (it.action == "view-task") {
                this.taskItem = homeTabItem
                this.taskTabInfo = it
            }


            // Inside this listener, homeTabItem is the local item created for this entry, not the
            // field. Every branch except task first resets all items to plain icons through
            // setTabItemsFromList.
            homeTabItem.setOnClickListener { _ ->

                if (it.action == "view-task") {
                    AnalyticsTracker.track(context, "task_click", "tab")
                    reloadTabsInternal()
                } else {
                    setTabItemsFromList(data?.data)

                    if (it.action == "view-home") {
                        AnalyticsTracker.track(context, "home_click", "tab")
                        EventBus.post(NavigateEvent(HomeFragment.getHomeFragmentName(), homeFragment.getCurrentTabName()))
                        // If home is already showing, a second tap only asks the home fragment to
                        // post its current-tab event.
                        if (homeFragment.isHidden()) {
                            showHideFragment(homeFragment, smallVideoFragment)

                            showHideFragment(homeFragment, taskFragment)
                            showHideFragment(homeFragment, subscribeFragment)
                            showHideFragment(homeFragment, mineFragment)
                        } else {
                            homeFragment.postCurrentTabEvent()
                        }
                    } else if (it.action == "view-small-video") {
                        AnalyticsTracker.track(context, "small_video_click", "tab")
                        EventBus.post(NavigateEvent("SmallVideoGridFragment", smallVideoFragment.getCurrentTabId()))

                        // Tapping the tab that is already showing refreshes it. Otherwise the
                        // pairwise showHideFragment calls show it against each of the other four.
                        if (smallVideoFragment.isAdded && !smallVideoFragment.isHidden) {
                            smallVideoFragment.refresh()
                        } else {
                            showHideFragment(smallVideoFragment, homeFragment)

                            showHideFragment(smallVideoFragment, taskFragment)

                            showHideFragment(smallVideoFragment, mineFragment)
                            showHideFragment(smallVideoFragment, subscribeFragment)
                        }
                    } else if (it.action == "view-subscribe") {
                        AnalyticsTracker.track(context, "subscribe_click", "tab")
                        EventBus.post(NavigateEvent(SubscribeFragment.getTabId(), subscribeFragment.getCurrentTabId()))
                        if (subscribeFragment.isAdded && !subscribeFragment.isHidden) {
                            subscribeFragment.refresh()
                        } else {
                            showHideFragment(subscribeFragment, smallVideoFragment)

                            showHideFragment(subscribeFragment, homeFragment)
                            showHideFragment(subscribeFragment, taskFragment)
                            showHideFragment(subscribeFragment, mineFragment)
                        }
                    } else if (it.action == "view-mine") {
                        AnalyticsTracker.track(context, "mine_click", "tab")
                        EventBus.post(NavigateEvent(MineFragment.getMineFragmentName(), MineFragment.getMineTabName()))
                        showHideFragment(mineFragment, smallVideoFragment)

                        showHideFragment(mineFragment, subscribeFragment)
                        showHideFragment(mineFragment, homeFragment)

                        showHideFragment(mineFragment, taskFragment)
                    }

                    // 将点击的tab设为选中状态
                    if(it.action=="view-home"){
                        // When the feed has scrolled past the limit and the first home page is
                        // current (values set by the bus handlers), the item stays a refresh
                        // button. Otherwise it gets the checked look and its red dot is cleared.
                        if (it.itemPosition >= AppConfig.getPositionLimit() && it.tabPosition==0) {
                            setTabItemRefreshState(homeTabItem)
                        } else {
                            homeTabItem.setIconUrl(it.icon_checked!!)
                            homeTabItem.select()
                            homeTabItem.setRedDot(false)
                        }
                    }else{
                        homeTabItem.setIconUrl(it.icon_checked!!)
                        homeTabItem.select()
                        homeTabItem.setRedDot(false)
                    }
                }
            }
        }
        // Red-dot requests need tabInfoList and tabItemList to be filled, so they run after the
        // loop.
        requestRedDotNotice()
        updateNewMsgRedDot()

        // Asks the view model to fetch bottom-tab info again once the items are built.
        tabDataVideoModel.requestBottomTabInfo()
    }

    /**
     * Task-tab click path: it resets all items, then puts the checked task icon on the overlay. It
     * shows the task fragment if hidden, or runs autoSign if it is already showing.
     */
    private fun reloadTabsInternal() {
        EventBus.post(NavigateEvent("taskFragment", "task"))
        setTabItemsFromList((tabInfoList))
        loadImage(this.taskTabImgView!!, this.taskTabInfo.icon_checked!!)
        if (taskFragment.isHidden()) {
            showHideFragment(taskFragment, homeFragment)
            showHideFragment(taskFragment, smallVideoFragment)

            showHideFragment(taskFragment, subscribeFragment)
            showHideFragment(taskFragment, mineFragment)
        } else {
            taskFragment.autoSign()
        }
    }

    /**
     * Switches the home item only when the scroll position crosses the limit, storing the new
     * position so the next event compares against it. Example, with a limit of 5: stored 3 and
     * event 6 gives refresh state, event 7 changes nothing, and event 2 restores the name and
     * checked icon.
     */
    @Subscribe
    fun onVideoVisiblePositionChangeEvents(event: ScrollPositionChangedEvent) {
        if (homeTabItem == null || homeTabInfo == null) {
            return
        }
        if (event.position >= AppConfig.getPositionLimit() && homeTabInfo!!.itemPosition < AppConfig.getPositionLimit()) {
            homeTabItem!!.switchState({ homeTabInfo!!.itemPosition = event.position }, {
                setTabItemRefreshState(homeTabItem!!)
            })

        } else if (event.position < AppConfig.getPositionLimit() && homeTabInfo!!.itemPosition >= AppConfig.getPositionLimit()) {
            homeTabItem!!.switchState({ homeTabInfo!!.itemPosition = event.position }, {
                homeTabItem!!.setText(homeTabInfo!!.name!!)
                homeTabItem!!.select()
                homeTabItem!!.setIconUrl(homeTabInfo!!.icon_checked!!)
            })

        }

    }

    /**
     * Page 0 with the feed past the limit gives refresh state. Any other case restores the home
     * name and icon only when the text differs, for example while it reads "刷新". tabPosition is
     * stored either way.
     */
    @Subscribe
    fun onHomeVideoPageChangeEvents(event: HomeVideoPageChangeEvents) {
        if (homeTabItem == null || homeTabInfo == null) {
            return
        }
        if (event.position == 0 && homeTabInfo!!.itemPosition >= AppConfig.getPositionLimit()) {
            homeTabItem!!.switchState({ homeTabInfo!!.tabPosition = event.position }, {
                setTabItemRefreshState(homeTabItem!!)
            })

        } else {
            if (homeTabItem!!.getText() != homeTabInfo!!.name!!) {
                homeTabItem!!.switchState({ homeTabInfo!!.tabPosition = event.position }, {
                    homeTabItem!!.setText(homeTabInfo!!.name!!)
                    homeTabItem!!.select()
                    homeTabItem!!.setIconUrl(homeTabInfo!!.icon_checked!!)
                })
            }

        }
    }


    /**
     * A result for AppConfig's request code broadcasts a RefreshEvent, and the subscribe-create
     * code reloads the subscribe list. Other codes are ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == AppConfig.getRequestCode()) {
            EventBus.post(RefreshEvent(""))
        } else if (requestCode == SubscribeFragment.getCreateSubscribeMyCode()) {
            subscribeFragment.refreshList()
        }

    }

    /**
     * Exits only on a second press within the interval. keyBackTime != 0 keeps the first press
     * from qualifying. Example with a 2000 ms interval: a press at 10000 then one at 11500 exits,
     * while one at 13000 shows the toast again.
     */
    override fun onBackPressedSupport(): Boolean {
        if (System.currentTimeMillis() - keyBackTime <= AppConfig.getBackPressInterval() && keyBackTime != 0L) {
            return super.onBackPressedSupport()
        } else {
            keyBackTime = System.currentTimeMillis()
            // The first press also refreshes whichever of home or small video is visible.
            if (homeFragment.isVisible) {
                homeFragment.postCurrentTabEvent()
            }
            if (smallVideoFragment.isVisible()) {
                smallVideoFragment.refresh()
            }
            ToastUtils.show(context, "再按一次退出")
        }
        // Returning true consumes the press so the host does not handle it.
        return true
    }

    /**
     * Used for the home item when the feed has scrolled past the limit: a refresh label and icon,
     * drawn as selected.
     */
    private fun setTabItemRefreshState(homeTabItem: HomeTabItem) {
        homeTabItem.setText("刷新")
        homeTabItem.setIconRes(R.drawable.home_bar_icon_refresh_pressed)
        homeTabItem.select()
    }

    /**
     * These trigger the listener set in renderTab, so they do nothing until the tab data has been
     * rendered.
     */
    fun clickHomeTab() {
        homeTabItem?.performClick()
    }

    fun clickSubscribeTab() {
        subscribeItem?.performClick()
    }

    fun clickSmallVideoTab() {
        smallVideoItem?.performClick()
    }

    /**
     * With isRefresh the task fragment is refreshed before the simulated tap.
     */
    fun clickTaskTab(isRefresh: Boolean = false) {
        if (isRefresh) taskFragment.refresh()
        taskItem?.performClick()
    }


    // Private Methods

    private fun preLoadImgToGlide(url: String) {
        // Called for whichever of an entry's two icons is not shown at that moment. It uses the
        // source disk cache and original size, like loadImage, so both icons share cache settings.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .g()
                .s()
    }

    private fun loadImage(target: ImageView, url: String) {
        // High priority, because this fills the visible task overlay rather than warming the
        // cache.
        Glide.with(context)
                .load(url)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .g()
                .into(target)
    }

    private fun clickMineTab() {
        mineTabItem?.performClick()
    }

    /**
     * The subscription ends when the view is destroyed. A count of 0 hides the mine red dot and
     * any other count shows it.
     */
    private fun updateNewMsgRedDot() {
        PollingService.getNewsCountObservable()
                .compose(bindUntilEvent<Any>(FragmentEvent.DESTROY_VIEW))
                .compose(RxSchedulers.mainThread())
                .subscribe({ t ->
                    val newsCount = t as NewsCountInfo
                    if (newsCount.count == 0) {
                        mineTabItem?.setRedDot(false)
                    } else {
                        mineTabItem?.setRedDot(true)
                    }
                }, { })
    }

    /**
     * Sends the _id of every entry flagged red_point. The returned data.red_point array holds ids,
     * and the item at the same index as a matching entry gets a dot. Example: entries [home, task,
     * mine] with a reply of [task's _id] put a dot on tabItemList[1].
     */
    private fun requestRedDotNotice() {
        val tabIds = ArrayList<String>()
        val idList = ArrayList<String>()
        tabInfoList?.forEach {
            if (it.red_point) tabIds.add(it._id!!)
        }
        tabDataVideoModel.requestRedDot(tabIds).compose(RxSchedulers.mainThread()).subscribe({
            val data = it?.optJSONObject("data")
            var visitedTabs = data?.optJSONArray("red_point")
            // This inner tabIds is the array length and shadows the outer id list.
            val tabIds = visitedTabs?.length() ?: 0
            for (index in 0..tabIds) {
                val tabId = visitedTabs?.optString(index)
                tabId?.let {
                    idList.add(it)
                }
            }
            tabInfoList?.forEachIndexed({ index, tabEntity ->
                if (idList.contains(tabEntity._id)) {
                    tabItemList[index].setRedDot(true)
                }
            })
        }, { })
    }


    /**
     * Resets every item to its plain icon and name by index, so tabItemList must be at least as
     * long as the list given. It also needs taskTabInfo to have been set by a "view-task" entry,
     * because the overlay is always present here.
     */
    private fun setTabItemsFromList(tabInfoList: List<BottomTabEntity.DataEntity>?) {
        tabInfoList?.forEachIndexed { index, obj ->
            tabItemList[index].setIconUrl(obj.icon!!)
            tabItemList[index].setText(obj.name!!)
            tabItemList[index].refresh()
        }
        if (taskTabImgView != null) {
            loadImage(taskTabImgView!!, this.taskTabInfo.icon!!)
        }

    }

    /**
     * A new Bundle delivered to an existing instance is routed like the initial arguments.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        Logger.debug("onNewBundle-->" + args)
        handleRoute(args)
    }


    /**
     * Maps the target-tab argument to a simulated tab tap. A missing Bundle, missing key or
     * unknown name does nothing.
     */
    private fun handleRoute(args: Bundle?) {
        Logger.debug("handleRoute-->" + args)
        if (args?.getString(ARG_TARGET_TAB) == TAB_HOME) {
            clickHomeTab()
        } else if (args?.getString(ARG_TARGET_TAB) == TAB_MINE) {
            clickMineTab()
        } else if (args?.getString(ARG_TARGET_TAB) == TAB_SUBSCRIBE) {
            clickSubscribeTab()
        } else if (args?.getString(ARG_TARGET_TAB) == TAB_SMALL_VIDEO) {
            clickSmallVideoTab()
        } else if (args?.getString(ARG_TARGET_TAB) == TAB_TASK) {
            clickTaskTab()
        }
    }


    /**
     * Injected under the same keys that handleRoute reads, though the routing code above reads the
     * Bundle directly.
     */
    @Autowired(name = ARG_TARGET_TAB)
    @JvmField
    var targetTab: String? = ""

    @Autowired(name = ARG_TARGET_SUB)
    @JvmField
    var sub: String? = ""


    /**
     * Same name-to-tap mapping as handleRoute, driven by bus events instead of arguments. Unknown
     * names are ignored.
     */
    @Subscribe
    fun onChangeTabEvent(event: TabChangeEvent) {
        if (event.tabName == TAB_HOME) {
            clickHomeTab()
        } else if (event.tabName == TAB_MINE) {
            clickMineTab()
        } else if (event.tabName == TAB_SUBSCRIBE) {
            clickSubscribeTab()
        } else if (event.tabName == TAB_SMALL_VIDEO) {
            clickSmallVideoTab()
        } else if (event.tabName == TAB_TASK) {
            clickTaskTab()
        }
    }

}
