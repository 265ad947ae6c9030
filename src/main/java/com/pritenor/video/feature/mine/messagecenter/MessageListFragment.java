/*
 * Shows one type of message-center list (comment, like or notification) as a paged recycler list
 * backed by MessageListPresenter. initViewsEvent wires the pull-to-refresh, last-item and login
 * listeners, then calls initFragment, which either asks the presenter for the first page or
 * redraws rows already held. The presenter answers through refreshFirstPageInfo,
 * refreshNextPageInfo or refreshRequestError. Rows live in mPageEntity and are built by mUiFactory
 * from each message's card type. The flags isFirstPageInfoReturn, isSelectedShow and
 * isMessageAlreadyRead gate reloads and the read acknowledgement, which also clears the matching
 * RedMarkMessageManager count.
 */
package com.pritenor.video.feature.mine.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.PageEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.entity.MessageCenterListEntity;
import com.pritenor.video.core.ext.CoreFragment;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.ui.UILoadingView;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.core.ui.card.UICardMessageCenterCommentItem;
import com.pritenor.video.core.ui.card.UICardMessageCenterDelimiterItem;
import com.pritenor.video.core.ui.card.UICardMessageCenterNotifyItem;
import com.pritenor.video.core.ui.card.UICardMessageCenterPraiseItem;
import com.pritenor.video.factory.UIFactory;
import com.pritenor.video.feature.messagecenter.RedMarkMessageManager;
import com.pritenor.video.feature.mine.ui.MessageListFragmentCoverView;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends CoreFragment implements MessageListContract.IView {

    private UIRecyclerView mRecyclerView;
    private MessageListFragmentCoverView mCoverView;
    private UILoadingView mUILoadingView;
    private String mCurrentMessageType;

    /**
     * Stores the type both in the field and in the arguments, so it survives the system
     * re-creating the fragment through the no-arg constructor.
     */
    public MessageListFragment(String messageType) {
        mCurrentMessageType = messageType;
        Bundle args = new Bundle();
        args.putString("message_type", messageType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates through the no-arg constructor gets its type back here.
        if (getArguments() != null) {
            mCurrentMessageType = getArguments().getString("message_type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips until a first page has arrived, since initFragment handles the initial load.
        if (!isFirstPageInfoReturn) {
            return;
        }
        // Each type checks its own clear flag in RedMarkMessageManager, and a set flag is consumed
        // here and triggers a full reload. For example, a "like" list with isPraiseClear true
        // resets the flag to false and requests page one again.
        boolean needRefresh = false;
        if ("comment".equals(mCurrentMessageType)) {
            if (RedMarkMessageManager.getInstance().isCommentClear()){
                RedMarkMessageManager.getInstance().setCommentClear(false);
                needRefresh = true;
            }
        } else if ("like".equals(mCurrentMessageType)){
            if (RedMarkMessageManager.getInstance().isPraiseClear()){
                RedMarkMessageManager.getInstance().setPraiseClear(false);
                needRefresh = true;
            }
        } else if("notification".equals(mCurrentMessageType)){
            if(RedMarkMessageManager.getInstance().isNotifyClear()){
                RedMarkMessageManager.getInstance().setNotifyClear(false);
                needRefresh = true;
            }
        }
        if (needRefresh){
            // initFirstPageRequest must run first, because requestFirstPage returns at once while
            // isFirstPageInfoReturn is still true.
            initFirstPageRequest();
            requestFirstPage();
        }
    }

    /**
     * The system re-creates the fragment with this constructor; onCreate then reads the type from
     * the arguments the typed constructor saved. Without such arguments the type stays null, so
     * none of the type branches match.
     */
    public MessageListFragment() {
    }

    @Override
    public void initFindViews() {
        mRecyclerView = (UIRecyclerView) findViewById(R.id.ui_recycler_view);
        mCoverView = (MessageListFragmentCoverView) findViewById(R.id.cover_view);
        mUILoadingView = (UILoadingView) findViewById(R.id.ui_loadingview);
    }

    @Override
    public void initViewsValue() {
        // mUiFactory is a field initializer, so it already exists by the time the views are set
        // up.
        mRecyclerView.setUIFactory(mUiFactory);
    }

    /**
     * Called by the delete callbacks of comment and praise cards. It removes the row only for a
     * position inside the current list, then sends the delete through the presenter and redraws.
     * An empty list or an out-of-range position does nothing, so no delete request is sent either.
     */
    private void deleteMessageItem(int position, MessageCenterListEntity.MessageEntity item) {
        if (EntityUtils.isEmpty(mPageEntity.getList())) {
            return;
        }
        if (position >= 0 && position < mPageEntity.getList().size()) {
            mPageEntity.getList().remove(position);
            sendMessageDeleted(item);
            refreshRecycleList();
        }
    }

    @Override
    public void initViewsEvent() {
        // Pull-down discards the loaded state and reloads page one, while pull-up asks for the
        // next page.
        mRecyclerView.getUIRecyclerListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                initFirstPageRequest();
                requestFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestNextPage();
            }
        });
        // Reaching the last item also pages forward, and requestNextPage ignores the call when no
        // next URL is known.
        mRecyclerView.getUIRecyclerListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                requestNextPage();
            }
        });
        mCoverView.setEventListener(new MessageListFragmentCoverView.OnEventListener() {
            @Override
            public void onLoginClicked() {
                // On the isForMiUi build, login goes through the system account flow; otherwise it
                // goes through the app's login dialog. Success reloads page one either way, and
                // failures are ignored.
                if (AppMagicConfig.isForMiUi) {
                    UserManager.getInstance().requestSystemLoginWithCallback(getActivity(), new UserManager.LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            initFirstPageRequest();
                            requestFirstPage();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                } else {
                    LoginDialogUtils.showLoginDialog(getActivity(), new AccountFactory.IAccountResultCallback() {
                        @Override
                        public void onLoginSuccess(int source, UserInfo userInfo) {
                            initFirstPageRequest();
                            requestFirstPage();
                        }

                        @Override
                        public void onFailed(int source, int errCode, String msg) {

                        }
                    });
                }
            }
        });
        // Starts the first load only after all listeners are in place.
        initFragment();
    }

    /**
     * Entry point for first display, both retry buttons and tab selection. With no network it
     * shows the network retry view. Otherwise it loads page one if none has arrived yet, or
     * redraws the rows already held.
     */
    private void initFragment() {
        if (isDetached() || isDestroy() || mContext == null) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(mContext)) {
            if (!isFirstPageInfoReturn) {
                initFirstPageRequest();
                requestFirstPage();
            } else {
                refreshRecycleList();
            }
        } else {
            showNetErrorView();
        }
    }

    /**
     * Resets both gates, so the next requestFirstPage goes out and the new first message gets
     * acknowledged again.
     */
    private void initFirstPageRequest() {
        isMessageAlreadyRead = false;
        isFirstPageInfoReturn = false;
    }

    /**
     * Returns while a first page is held, so any caller wanting a reload must call
     * initFirstPageRequest first.
     */
    private void requestFirstPage() {
        if (isFirstPageInfoReturn) {
            return;
        }
        showLoadingView();
        mPresenter.requestFirstPage(mCurrentMessageType);
    }

    @Override
    public void refreshFirstPageInfo(MessageCenterListEntity entity) {
        // Set before any check, so onResume and initFragment treat the list as loaded even when it
        // comes back empty.
        isFirstPageInfoReturn = true;
        // Old rows are dropped before the new page is added, so a reload replaces the list rather
        // than appending to it.
        mPageEntity.getList().clear();
        nextPageUrl = entity.getNext();
        if (null == entity || null == entity.getList() || entity.getList().size() < 1) {
            showEmptyView();
            return;
        }
        List<MessageCenterListEntity.MessageEntity> itemList = entity.getList();
        // The first item of page one is kept as the message sent with the read acknowledgement.
        mFirstMessageEntity = itemList.get(0);
        // Each message becomes one row tagged with the message. Its layout is chosen by mUiFactory
        // from the card type, and it gets one TinyCardEntity carrying the message's target and
        // target addition.
        for (MessageCenterListEntity.MessageEntity item : itemList) {
            FeedRowEntity pageItem = new FeedRowEntity();
            pageItem.setTag(item);
            pageItem.setLayoutType(mUiFactory.getUILayoutType(item.getCardType()));
            List<TinyCardEntity> tinyCardEntityList = new ArrayList<>();
            TinyCardEntity tinyCardEntity = new TinyCardEntity();
            tinyCardEntity.setTarget(item.getTarget());
            tinyCardEntity.setTargetAddition(item.getTargetAddition());
            tinyCardEntityList.add(tinyCardEntity);
            pageItem.setList(tinyCardEntityList);
            mPageEntity.getList().add(pageItem);
        }
        // Acknowledges right away only when the tab is already selected; otherwise setSelectedShow
        // does it later.
        checkMessageAlreadyRead();
        refreshRecycleList();
        // reset the red mark clear flag
        if ("comment".equals(mCurrentMessageType)){
            RedMarkMessageManager.getInstance().setCommentClear(false);
        } else if ("like".equals(mCurrentMessageType)){
            RedMarkMessageManager.getInstance().setPraiseClear(false);
        } else if("notification".equals(mCurrentMessageType)){
            RedMarkMessageManager.getInstance().setNotifyClear(false);
        }
    }

    /**
     * An empty or null next URL marks the end of the list, so no request is made.
     */
    private void requestNextPage() {
        if (TextUtils.isEmpty(nextPageUrl)) {
            return;
        }
        mPresenter.requestNextPage(nextPageUrl);
    }

    @Override
    public void refreshNextPageInfo(MessageCenterListEntity entity) {
        // The next URL is replaced from every response, so a response without one stops further
        // paging.
        nextPageUrl = entity.getNext();
        // An empty page still redraws, which hides the loading state.
        if (null == entity || null == entity.getList() || entity.getList().size() < 1) {
            refreshRecycleList();
            return;
        }
        List<MessageCenterListEntity.MessageEntity> itemList = entity.getList();
        for (MessageCenterListEntity.MessageEntity item : itemList) {
            // Rows appended here carry only the tag and the layout type.
            FeedRowEntity pageItem = new FeedRowEntity();
            pageItem.setTag(item);
            pageItem.setLayoutType(mUiFactory.getUILayoutType(item.getCardType()));
            mPageEntity.getList().add(pageItem);
        }
        refreshRecycleList();
    }

    @Override
    public void refreshRequestError() {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            showDataRetryView();
        } else {
            showNetErrorView();
        }
    }

    /**
     * Counts the list as empty when it has no rows or every row is a delimiter (layout type 113).
     * For example, rows of types 113, 113 give true, while rows of types 113, 110 give false.
     */
    private boolean checkMessageIsEmpty() {
        boolean isListEmpty = true;
        for (FeedRowEntity item : mPageEntity.getList()) {
            if (113 != item.getLayoutType()) {
                isListEmpty = false;
                break;
            }
        }
        return isListEmpty;
    }

    /**
     * Hides loading, then either shows the empty cover or hides the cover and pushes mPageEntity
     * to the recycler, first setting its value and then showing it.
     */
    private void refreshRecycleList() {
        mUILoadingView.hideAll();
        if (checkMessageIsEmpty()) {
            showEmptyView();
            return;
        }
        mCoverView.setVisibility(View.GONE);
        mRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, mPageEntity);
        mRecyclerView.onUIRefresh("com.pritenor.video.KEY_UI_SHOW", 0, mPageEntity);
    }

    private void showEmptyView() {
        mUILoadingView.hideAll();
        mCoverView.setVisibility(View.VISIBLE);
        mCoverView.showEmptyView();
    }

    private void showLoginView() {
        mUILoadingView.hideAll();
        mCoverView.setVisibility(View.VISIBLE);
        mCoverView.showLoginView(mCurrentMessageType);
    }

    private void showLoadingView() {
        // The view fields are null until initFindViews runs, so this helper and the two below it
        // skip quietly before then.
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showLoading();
    }

    private void showDataRetryView() {
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showDataRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragment();
            }
        });
    }

    private void showNetErrorView() {
        if (mUILoadingView == null) {
            return;
        }
        mUILoadingView.showNetWrokRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragment();
            }
        });
    }

    /**
     * Called from outside with the tab's selection state. It records the state, loads or redraws
     * the list, and sends the read acknowledgement if one is due.
     */
    public void setSelectedShow(boolean selected) {
        if (isDetached()) {
            return;
        }
        isSelectedShow = selected;
        initFragment();
        checkMessageAlreadyRead();
    }

    /**
     * Needs the tab selected and a first message to send. It skips once messageAlreadyReadCallBack
     * has set isMessageAlreadyRead. The red mark count for this type is cleared locally right
     * after the request is queued, without waiting for the reply.
     */
    private void checkMessageAlreadyRead() {
        if (isMessageAlreadyRead) {
            return;
        }
        if (isSelectedShow && mFirstMessageEntity != null) {
            mPresenter.sendMessageAlreadyRead(mFirstMessageEntity);
            if ("comment".equals(mCurrentMessageType)){
                RedMarkMessageManager.getInstance().clearCommentCount();
            } else if ("like".equals(mCurrentMessageType)){
                RedMarkMessageManager.getInstance().clearPraiseCount();
            } else if("notification".equals(mCurrentMessageType)){
                RedMarkMessageManager.getInstance().clearNotifyCount();
            }
        }
    }

    @Override
    public void messageAlreadyReadCallBack() {
        // The presenter calls this after any message action gets a response body. It blocks
        // further acknowledgements until initFirstPageRequest clears the flag.
        isMessageAlreadyRead = true;
    }

    private void sendMessageDeleted(MessageCenterListEntity.MessageEntity messageEntity) {
        if (messageEntity == null) {
            return;
        }
        mPresenter.sendMessageDeleted(messageEntity);
    }

    /**
     * Maps each row's layout type to a card. Type 0 is a loading bar whose tap fetches the next
     * page, 110 and 111 are comment and praise cards that can delete their row, 112 is a notify
     * card and 113 is a delimiter. Any other type yields null.
     */
    private UIFactory mUiFactory = new UIFactory(new IUIRecyclerCreateListener() {
        @Override
        public UIRecyclerBase onCreateUI(Context context, int layoutType, ViewGroup parent, int viewType) {
            switch (layoutType) {
                case 0: {
                    final UICardLoadingBar loadingUI = new UICardLoadingBar(context, parent, viewType);
                    loadingUI.setUIClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingUI.showProgress();
                            requestNextPage();
                        }
                    });
                    return loadingUI;
                }
                case 110:
                    UICardMessageCenterCommentItem commentItem = new UICardMessageCenterCommentItem(
                            context,
                            parent,
                            viewType
                    );
                    commentItem.setEventListener(new UICardMessageCenterCommentItem.OnMessageCommentEventListener() {
                        @Override
                        public void onDelete(int position, MessageCenterListEntity.MessageEntity item) {
                            deleteMessageItem(position, item);
                        }
                    });
                    return commentItem;
                case 111:
                    UICardMessageCenterPraiseItem praiseItem = new UICardMessageCenterPraiseItem(
                            context,
                            parent,
                            viewType
                    );
                    praiseItem.setEventListener(new UICardMessageCenterPraiseItem.OnMessagePraiseEventListener() {
                        @Override
                        public void onDelete(int position, MessageCenterListEntity.MessageEntity item) {
                            deleteMessageItem(position, item);
                        }
                    });
                    return praiseItem;
                case 112:
                    return new UICardMessageCenterNotifyItem(
                            context,
                            parent,
                            viewType
                    );
                case 113:
                    return new UICardMessageCenterDelimiterItem(
                            context,
                            parent,
                            viewType
                    );
                default:
                    return null;
            }
        }
    });

    /**
     * Holds the rows shown by the recycler. The backing list lives here and setList ignores its
     * argument, so every change goes through getList().
     */
    PageEntity<FeedRowEntity> mPageEntity = new PageEntity<FeedRowEntity>() {
        private List<FeedRowEntity> list = new ArrayList<>();

        @Override
        public List<FeedRowEntity> getList() {
            return list;
        }

        @Override
        public void setList(List<FeedRowEntity> list) {
        }

        public void clear() {
            list.clear();
        }
    };

    /**
     * Starts empty, so no next page is requested before the first page supplies a next URL.
     */
    private String nextPageUrl = "";
    private boolean isFirstPageInfoReturn = false;
    private boolean isSelectedShow = false;
    private boolean isMessageAlreadyRead = false;
    private MessageListPresenter mPresenter = new MessageListPresenter(this);
    private MessageCenterListEntity.MessageEntity mFirstMessageEntity;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.fragment_messagelist;
    }
}
