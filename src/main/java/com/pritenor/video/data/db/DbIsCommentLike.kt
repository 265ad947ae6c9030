/*
 * Stores a pairing of a user id and a comment id as a SabresObject, read and written through keyed
 * get and put calls; query builds a SabresQuery over these records.
 */
package com.pritenor.video.data.db

import com.sabres.SabresObject
import com.sabres.SabresQuery

class DbIsCommentLike : SabresObject() {
    fun getUserId() = getString(USER_ID)
    fun setUserId(userId: String)=put(USER_ID,userId)

    fun getCommentId() = getString(COMMENT_ID)
    fun setCommentId(commentId: String)=put(COMMENT_ID,commentId)

    companion object {
        val USER_ID = "user_id"
        val COMMENT_ID = "comment_id"
        val query: SabresQuery<DbIsCommentLike>
            get() = SabresQuery.getQuery(DbIsCommentLike::class.java)
    }
}
