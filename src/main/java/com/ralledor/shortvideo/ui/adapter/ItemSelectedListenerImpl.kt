/*
 * Implements AdapterView selection callbacks with empty bodies, so picking an item or losing the
 * selection does nothing.
 */
package com.ralledor.shortvideo.ui.adapter

import android.view.View
import android.widget.AdapterView

class ItemSelectedListenerImpl : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
}
