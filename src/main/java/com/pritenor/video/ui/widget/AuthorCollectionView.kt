/*
 * Shows a row of round author avatars inside a FrameLayout built from author_collection_view.
 * setAuthor clears the container and adds one ImageView per author, loaded by Glide and cropped to
 * a circle. Tapping an avatar passes that author to authorViewClickListener.onAuthorClick, and
 * tapping allAuthorLayout calls onAllAuthorClick. Container lookups in setAuthor go through
 * findCachedView, which keeps each found view in viewCache until clearViewCache is called.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.pritenor.video.R
import com.pritenor.video.data.models.jsondata.SubscribePageData
import jp.wasabeef.glide.transformations.CropCircleTransformation

class AuthorCollectionView : FrameLayout {

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Views already looked up by id.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun initViews() {
        // Inflated with a null parent, so the inflated view's size comes only from the
        // MATCH_PARENT params given to addView.
        addView(LayoutInflater.from(context).inflate(R.layout.author_collection_view, null, false), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        var allAuthorLayout = findViewById<LinearLayout>(R.id.authorContainerLayout)
        // Children declared in the layout are removed here, so only avatars added by setAuthor
        // appear.
        allAuthorLayout.removeAllViews()

        allAuthorLayout = findViewById(R.id.allAuthorLayout)
        // The listener is read at click time, so one assigned after construction still gets the
        // click; while it is null, taps do nothing.
        allAuthorLayout.setOnClickListener { authorViewClickListener?.onAllAuthorClick() }
    }

    fun setAuthor(authors: List<SubscribePageData>) {
        try {
            // An empty list hides the view, but the container is still cleared below.
            if (authors.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            (findCachedView(R.id.authorContainerLayout) as LinearLayout).removeAllViews()
            authors.forEachIndexed { index, value ->
                val authorHeadView = ImageView(context)
                // Sizes and margins are raw pixels. The first avatar has no margin and later ones
                // get a 30 px left gap, so three avatars span 3×108 + 2×30 = 384 px.
                val layoutParam = LinearLayout.LayoutParams(108, 108)
                if (index == 0) layoutParam.setMargins(0, 0, 0, 0)
                else layoutParam.setMargins(30, 0, 0, 0)
                authorHeadView.layoutParams = layoutParam
                Glide.with(context).load(value.author.poster_url).placeholder(R.drawable.default_user_image_background).bitmapTransform(CropCircleTransformation(context)).into(authorHeadView)
                (findCachedView(R.id.authorContainerLayout) as LinearLayout).addView(authorHeadView)
                authorHeadView.setOnClickListener { authorViewClickListener?.onAuthorClick(authors[index].author) }
            }
        } catch (ex: Exception) {
            // Any failure is only logged, which can leave the row partly filled.
            ex.printStackTrace()
        }
    }

    var authorViewClickListener: AuthorViewClickListener? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        // A missing id caches null, so the lookup is repeated on every later call for it.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
