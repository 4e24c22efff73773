package com.ralledor.shortvideo.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.bean.Language
import com.ralledor.shortvideo.utils.PrefUtil
import java.util.Locale

/**
 * The app's languages (an empty list given means all of them: the default strings and values-en), with the
 * saved choice "last_selected_lan_index" marked.
 */
class LanguageAdapter(context: Context, languages: List<Language>) :
    BaseQuickAdapter<Language, BaseViewHolder>(R.layout.item_language, languages.ifEmpty { LANGUAGES }) {

    // The stored value is a position in this list, so reordering LANGUAGES changes which language
    // it points to.
    private var selected = PrefUtil.getInt(context, "last_selected_lan_index", 0)

    override fun convert(helper: BaseViewHolder, item: Language) {
        helper.setText(R.id.tv_language, item.name)
        helper.getView<View>(R.id.iv_selected).visibility =
            if (data.indexOf(item) == selected) View.VISIBLE else View.INVISIBLE
        helper.itemView.setOnClickListener {
            // adapterPosition is read at click time, so it stays correct after list changes. It is
            // -1 while the row is not laid out.
            onItemClickListener?.onItemClick(this, it, helper.adapterPosition)
        }
    }

    /** Marks the item at position and returns it; null for a position outside the list. */
    fun selectItem(position: Int): Language? {
        if (position !in data.indices) {
            return null
        }
        selected = position
        // Redraws every row so the old mark is cleared. Nothing is written to the preferences
        // here.
        notifyDataSetChanged()
        return data[position]
    }

    companion object {
        private val LANGUAGES = listOf(
            Language("简体中文", Locale.SIMPLIFIED_CHINESE),
            Language("English", Locale.ENGLISH)
        )
    }
}
