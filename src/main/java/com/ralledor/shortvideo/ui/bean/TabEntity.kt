/*
 * Feeds a tab layout one tab's title plus selected and unselected icon resource ids, reading the
 * mutable fields each call.
 */
package com.ralledor.shortvideo.ui.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String, var selectedIcon: Int, var unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
