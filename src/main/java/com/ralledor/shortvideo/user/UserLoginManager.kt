package com.ralledor.shortvideo.user

import android.content.Context
import android.content.SharedPreferences

/** Keeps the login in the preferences file "user" (key "openid"). */
object UserLoginManager {
    /**
     * Null until init. Before then getUser returns a user with a null openid, and clear does
     * nothing.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    }

    /** Never null: without a stored login the user's openid is null. */
    fun getUser(): User {
        return User(prefs?.getString("openid", null))
    }

    /**
     * Removes every key in the "user" file, not only openid.
     */
    fun clear() {
        prefs?.edit()?.clear()?.apply()
    }
}
