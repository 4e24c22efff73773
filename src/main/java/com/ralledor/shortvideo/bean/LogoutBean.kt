package com.ralledor.shortvideo.bean

/** The account server's answer to a logout; code 0 means the account was deleted. */
class LogoutBean(val code: Int)
