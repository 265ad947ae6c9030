/*
 * Hosts a two-page ViewPager (page 0 the user's own subscriptions, page 1 hot authors) tied to a
 * tab layout, plus an author strip above it. onViewCreated builds the adapter and view model,
 * chooses the starting page from login state and a view-model stream, and loads the author strip.
 * Page changes post a TabSelectEvent with the matching tab id. Bus handlers refresh lists or route
 * drag-view clicks to video playback or the subscription page. Every method that touches the
 * adapter or views needs onViewCreated to have run first.
 */
package com.pritenor.video.ui.fragment.subscribe

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.hwangjr.rxbus.annotation.Subscribe
import com.pritenor.video.R
import com.pritenor.video.account.UserAccountManager
import com.pritenor.video.data.models.jsondata.common.CommonAuthor
import com.pritenor.video.data.models.params.VideoInfoParams
import com.pritenor.video.data.viewmodel.SubscribeMyViewModel
import com.pritenor.video.events.ClickDragSubscribeViewEvent
import com.pritenor.video.events.SubscribeAuthorClickEvent
import com.pritenor.video.events.SubscribeUpdateEvents
import com.pritenor.video.events.TabSelectEvent
import com.pritenor.video.events.ToastEvent
import com.pritenor.video.events.VideoPlayEvent
import com.pritenor.video.manager.OrientationManager
import com.pritenor.video.rx.RxSchedulers
import com.pritenor.video.ui.AuthorViewClickListener
import com.pritenor.video.ui.fragment.TabFragment
import com.pritenor.video.ui.fragment.community.CommunityFragmentFactory
import com.pritenor.video.util.app.EventBus
import com.trello.rxlifecycle.FragmentEvent
import kotlinx.android.synthetic.main.subscribe_fragment.*

class SubscribeFragment : TabFragment() {

    // Lateinit and assigned only in onViewCreated, so refreshList, refreshAllList or a bus event
    // arriving earlier would throw UninitializedPropertyAccessException.
    private lateinit var subscribePageAdapter: SubscribePageAdapter

    // Login state read here decides the starting page and whether the author strip loads at all.
    private val userAccountManager by instance<UserAccountManager>()

    private val orientationManager by instance<OrientationManager>()
    // Built from the application context, so it does not keep the fragment's context.
    private lateinit var subscribeMyViewModel: SubscribeMyViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.subscribe_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses childFragmentManager so the page fragments are nested under this fragment.
        subscribePageAdapter = SubscribePageAdapter(childFragmentManager)

        viewPager.adapter = subscribePageAdapter
        subscribeTabLayout.setupWithViewPager(viewPager)
        // Title order must match page indices: 0 is my subscriptions, 1 is hot authors, and
        // getCurrentTabId, refreshList and the page listener all rely on that.
        subscribeTabLayout.updateTabData(listOf(MY_SUBSCRIBE_TITLE, HOT_AUTHOR_TITLE))
        subscribeMyViewModel = SubscribeMyViewModel(context.applicationContext)
        lifecycle.a(subscribeMyViewModel)
        // Logged-out users land on the hot author tab; logged-in users follow whether they have subscriptions
        if (!userAccountManager.isLogin()) {
            viewPager.currentItem = 1
        } else {
            viewPager.currentItem = 0
            // A true value moves to page 1 and false to page 0; the stream is tied to
            // DESTROY_VIEW, and its second lambda does nothing.
            subscribeMyViewModel.observeSubscribeDataUpdate().a(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).a(RxSchedulers.io()).b({
                if (it) {
                    viewPager.currentItem = 1
                } else {
                    viewPager.currentItem = 0
                }
            }, { })
        }

        viewPager.a(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Skips posting while the fragment is hidden; page 0 reports SUBSCRIBE_TAB and any
                // other page reports SUBSCRIBE_AUTHOR_TAB.
                if (!isHidden) {
                    if (position == 0) {
                        EventBus.post(TabSelectEvent(-1, SUBSCRIBE_TAB))
                    } else {
                        EventBus.post(TabSelectEvent(-1, SUBSCRIBE_AUTHOR_TAB))
                    }
                }
            }

        })

        authorCollectionView.setAuthorViewClickListener(object : AuthorViewClickListener {
            override fun onMoreClick() {
                EventBus.post(ToastEvent(""))
                // Started with request code CREATE_SUBSCRIBE_MY_CODE (1012).
                startFragment(SubscribeAuthorListFragment.newInstance(), CREATE_SUBSCRIBE_MY_CODE)
            }

            override fun onAuthorClick(commonAuthor: CommonAuthor) {
                startFragment(CommunityFragmentFactory.create(commonAuthor.id, commonAuthor.author_type))
            }
        })
        updateAuthorData()
    }

    // Any item other than 0 maps to the author tab.
    fun getCurrentTabId(): String = if (viewPager.currentItem == 0) {
        SUBSCRIBE_TAB
    } else {
        SUBSCRIBE_AUTHOR_TAB
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        orientationManager.resume()

    }


    override fun onSupportInvisible() {
        super.onSupportInvisible()
        orientationManager.pause()
    }

    fun refreshList() {
        // The null checks cover calls made while there is no view; an item other than 0 or 1
        // refreshes nothing.
        if (viewPager != null && viewPager.currentItem == 0) {
            subscribePageAdapter.refreshMySubscribeList()
        } else if (viewPager != null && viewPager.currentItem == 1) {
            subscribePageAdapter.refreshHotAuthorList()
        }
    }

    // Refreshes both pages regardless of the current item, then reloads the author strip.
    fun refreshAllList() {
        subscribePageAdapter.refreshMySubscribeList()
        subscribePageAdapter.refreshHotAuthorList()
        updateAuthorData()
    }

    private fun updateAuthorData() {
        // Logged out, the strip is cleared without calling the view model; logged in, a null data
        // or page_data also clears it.
        if (!userAccountManager.isLogin()) {
            authorCollectionView.setAuthor(ArrayList())
            return
        }
        subscribeMyViewModel.getHotSubscribeAuthor().a(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).a(RxSchedulers.io()).b({
            if (it.data != null && it.data.page_data != null) {
                authorCollectionView.setAuthor(it.data.page_data)
            } else {
                authorCollectionView.setAuthor(ArrayList())
            }
        }, { e -> e.printStackTrace() })


    }

    @Subscribe
    fun onSubscribeUpdateEvents(event: SubscribeUpdateEvents) {
        // Only the my-subscriptions page and the strip reload, not the hot author page.
        subscribePageAdapter.refreshMySubscribeList()
        updateAuthorData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onClickDragSubscribeViewEvent(event: ClickDragSubscribeViewEvent) {
        if (event.isVideoClick) {
            // A video click plays the first entry of card_data with the event's position; a null
            // card posts nothing.
            if (event.card != null) {
                val params = VideoInfoParams().apply {
                    commonVideo = event.card.card_data[0]
                }
                EventBus.post(VideoPlayEvent(params, event.position))
            }
        } else {
            // Switches to page 0 before forwarding, so the click lands on the my-subscriptions
            // page; the card may be null.
            if (viewPager.currentItem != 0) {
                viewPager.currentItem = 0
            }
            EventBus.post(SubscribeAuthorClickEvent(event.position, event.card))
        }

    }


    companion object {
        val MY_SUBSCRIBE_TITLE = "我的关注"
        val HOT_AUTHOR_TITLE = "最热作者"
        val SUBSCRIBE_FRAGMENT = "subscribeFragment"
        val SUBSCRIBE_AUTHOR_TAB = "subscribeAuthor"
        val SUBSCRIBE_TAB = "subscribe"
        /**
         * Request code passed with the author list fragment in onMoreClick.
         */
        val CREATE_SUBSCRIBE_MY_CODE = 1012
    }
}
