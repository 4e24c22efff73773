/*
 * Binds a list of image path strings to item_selected_image rows, and Glide loads each path into
 * the row's album ImageView.
 */
package com.ralledor.shortvideo.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralledor.shortvideo.R

class SelectedImageAdapter(data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_selected_image, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        // A null holder or a null item is skipped, so that row keeps whatever image it already
        // showed.
        if (null != helper && null != item) {
            Glide.with(mContext).load(item).into(helper.getView<ImageView>(R.id.album))
        }
    }
}
