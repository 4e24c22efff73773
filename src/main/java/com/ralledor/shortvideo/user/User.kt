package com.ralledor.shortvideo.user

/** The signed-in user; openid is null when nobody is signed in. */
class User(val openid: String?)
