// Stand-in for TrueTime (com.instacart), which no registry here serves: one SNTP query through
// commons-net, then server time from the device's clock since that query. The NTP server comes from
// the system property truetime.host ("host" or "host:port"), time.google.com by default.
package com.instacart.library.truetime

import android.os.SystemClock
import org.apache.commons.net.ntp.NTPUDPClient
import java.net.InetAddress
import java.time.Duration
import java.util.Date

class TrueTime private constructor() {

    /** Blocking network call. */
    fun initialize(): TrueTime {
        val setting = System.getProperty("truetime.host", "time.google.com").split(":")
        val port = setting.getOrNull(1)?.toInt() ?: 123
        val client = NTPUDPClient()
        client.setDefaultTimeout(Duration.ofSeconds(5))
        try {
            val info = client.getTime(InetAddress.getByName(setting[0]), port)
            serverTime = info.message.transmitTimeStamp.time
            elapsedAtSync = SystemClock.elapsedRealtime()
        } finally {
            client.close()
        }
        return this
    }

    companion object {
        private var serverTime: Long? = null
        private var elapsedAtSync = 0L

        @JvmStatic
        fun build(): TrueTime = TrueTime()

        @JvmStatic
        fun now(): Date {
            val time = serverTime ?: throw IllegalStateException("TrueTime was not initialized")
            return Date(time + SystemClock.elapsedRealtime() - elapsedAtSync)
        }
    }
}
