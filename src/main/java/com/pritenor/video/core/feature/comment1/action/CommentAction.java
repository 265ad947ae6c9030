/*
 * String keys that name comment UI events and request outcomes; each value is distinct, so a key
 * can be matched with equals. Most requests pair with a *_FAILED key: list, more list, sub list,
 * more sub list and like. Like also has a completed key, and the two uncompleted-comment keys name
 * adding and updating such a comment.
 */
package com.pritenor.video.core.feature.comment1.action;

public interface CommentAction {


    String ACTION_SET_COMMENT_TEXT = "action_set_comment";
    String ACTION_GET_COMMENT_LIST = "action_get_comment_list";
    /**
     * This value and the one for more-list failure lack the action_ prefix that the other values
     * carry, so match on full strings, not on a prefix.
     */
    String ACTION_GET_COMMENT_LIST_FAILED = "get_comment_list_failed";
    String ACTION_GET_MORE_COMMENT = "action_get_comment_more";
    String ACTION_GET_MORE_COMMENT_LIST_FAILED = "get_more_comment_list_failed";
    String ACTION_LIKE = "action_like";
    String ACTION_LIKE_COMPLETED = "action_like_completed";
    String ACTION_LIKE_FAILED = "action_like_failed";
    String ACTION_GET_SUB_COMMENT_LIST = "action_get_sub_comment_list";
    String ACTION_GET_SUB_COMMENT_LIST_FAILED = "action_get_sub_comment_list_failed";
    String ACTION_CLOSE_SUB_COMMENT_LIST = "action_close_sub_comment_list";
    String ACTION_CLICK_COMMENT = "action_click_comment";
    String ACTION_LONG_CLICK_COMMENT = "action_long_click_comment";
    String ACTION_CANCEL_LIKE = "action_cancel_like";
    String ACTION_CLICK_AVATAR = "action_click_avatar";
    String ACTION_CLICK_NAME = "action_click_name";
    String ACTION_DELETE_COMMENT = "action_delete_comment";
    String ACTION_GET_SUB_MORE_COMMENT_LIST = "action_get_sub_more_comment_list";
    String ACTION_GET_SUB_MORE_COMMENT_LIST_FAILED = "action_get_sub_more_comment_list_failed";
    String ACTION_ADD_UNCOMPLETED_COMMENT = "action_add_uncompleted_comment";
    String ACTION_UPDATE_UNCOMPLETED_COMMENT = "action_update_uncompleted_comment";
    String ACTION_ENABLE_DRAG_RECYCLER_VIEW = "action_enable_drag_recycler_view";
    String ACTION_RESET_VIEW = "action_reset_view";
}
