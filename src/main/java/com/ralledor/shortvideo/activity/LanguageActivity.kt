/*
 * Lets the user pick an app language from a list: a tap asks the adapter to select that row, and a
 * non-null result is applied through updateLanguage and its position saved in preferences.
 * updateLanguage rewrites the resources locale, calls RecordSettings.init, then relaunches
 * MainActivity so screens are rebuilt in the new language.
 */
package com.ralledor.shortvideo.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.adapter.LanguageAdapter
import com.ralledor.shortvideo.ui.activity.MainActivity
import com.ralledor.shortvideo.utils.PrefUtil
import com.ralledor.shortvideo.ybutils.RecordSettings
import java.util.Locale

class LanguageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_language)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_language).layoutManager = LinearLayoutManager(this)

        val adapter = LanguageAdapter(applicationContext, emptyList())
        adapter.setOnItemClickListener { quickAdapter, view, position ->
            val language = adapter.selectItem(position)
            if (language != null) {
                updateLanguage(language.locale)
                // The index is stored only when selectItem returned a language, so a tap that
                // yields null leaves the saved index unchanged.
                PrefUtil.putInt(applicationContext, "last_selected_lan_index", position)
            }
        }
        findViewById<RecyclerView>(R.id.rv_language).adapter = adapter
    }

     private fun updateLanguage(locale: Locale) {
        val dm = resources.displayMetrics
        val config = resources.configuration
        config.setLocale(locale)
        // updateConfiguration changes this Resources object in place, and RecordSettings.init runs
        // only after the new locale is applied.
        resources.updateConfiguration(config, dm)

         RecordSettings.init(this)

         // Restart the main screen in a fresh task so the new locale is applied everywhere
         val intent = Intent(this, MainActivity::class.java)
         // CLEAR_TASK together with NEW_TASK removes every activity in the current task, this one
         // included, before MainActivity starts.
         intent.flags =
             Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
         startActivity(intent)
    }
}
