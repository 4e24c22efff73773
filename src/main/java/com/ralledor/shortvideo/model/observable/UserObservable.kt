/*
 * Keeps the server base address set at startup and builds the logout call as a cold Observable:
 * nothing is sent until subscription, and each subscription sends one form-encoded POST to
 * serverUrl + "/user/logout" and emits a single LogoutBean or an error.
 */
package com.ralledor.shortvideo.model.observable

import com.ralledor.shortvideo.bean.LogoutBean
import io.reactivex.Observable
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Requests to the account server, whose address is the manifest's meta-data ACCOUNT_SERVER_URL. */
object UserObservable {
    /**
     * Before init(), or without the meta-data, this is null and the URL cannot be built, so the
     * Observable emits an error instead of sending.
     */
    private var serverUrl: String? = null

    fun init(serverUrl: String?) {
        this.serverUrl = serverUrl
    }

    /** Posts the account deletion; emits the server's answer, or an error when it cannot be reached. */
    fun logout(openid: String?, packageName: String?, platform: String): Observable<LogoutBean> {
        return Observable.fromCallable {
            val body = "openid=" + encode(openid) + "&package_name=" + encode(packageName) +
                    "&platform=" + encode(platform)
            val connection = URL(serverUrl + "/user/logout").openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
                // The whole body must be a JSON object with an integer "code"; anything else, or
                // an HTTP error status that makes inputStream throw, becomes an error emission.
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                LogoutBean(json.getInt("code"))
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * Null turns into an empty value, so a missing openid is sent as "openid=".
     */
    private fun encode(value: String?) = URLEncoder.encode(value ?: "", "UTF-8")
}
