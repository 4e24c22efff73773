package com.ralledor.shortvideo.bean

import java.util.Locale

/** A language the app has string resources for, named in that language. */
class Language(val name: String, val locale: Locale)
