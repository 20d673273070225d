/*
 * Checks the activation gate through Phone. A fresh launch hands the user to RegisterActivity,
 * keys are checked against the trial_keys remote value, and the trial's expiry compares
 * trial_expired_date with the time from a local SNTP server. Each test boots the host first and
 * resets the remote defaults afterwards, so values set in one test do not reach the next.
 */
package com.velreria.smartcar

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velreria.smartcar.activities.MainActivity
import com.velreria.smartcar.activities.RegisterActivity
import com.velreria.smartcar.data.AppPreferences
import com.velreria.smartcar.host.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.text.SimpleDateFormat

/** The licence gate: start, activation by key and the trial's expiry against server time. */
@RunWith(RobolectricTestRunner::class)
class LicenceGateTest {
    @Before
    fun setUp() = Phone.boot()

    @After
    fun clearRemoteValues() = Phone.remoteValues()

    private fun register(): RegisterActivity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    private fun activate(screen: Activity, key: String) {
        screen.findViewById<EditText>(R.id.edtLicense).setText(key)
        screen.findViewById<TextView>(R.id.btnActivate).performClick()
    }

    @Test
    fun freshInstallOpensRegisterActivity() {
        val main = Phone.launch()
        assertEquals(RegisterActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun emptyOrUnknownKeyIsRefused() {
        val screen = register()
        // A blank key is refused at once with a toast, before any remote keys exist.
        activate(screen, "  ")
        assertEquals(screen.getString(R.string.activate_error_license_empty), ShadowToast.getTextOfLatestToast())
        Phone.remoteValues("trial_keys" to """["KEY-1"]""")
        activate(screen, "KEY-2")
        val progress = screen.findViewById<View>(R.id.progressView)
        assertEquals(View.VISIBLE, progress.visibility)
        // At 4900 ms the check is still running. The next 100 ms reach the 5000 ms mark, where the
        // progress view hides and the not-exist toast shows.
        Phone.settle(4900)
        assertEquals(View.VISIBLE, progress.visibility)
        Phone.settle(100)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(screen.getString(R.string.activate_error_license_not_exist), ShadowToast.getTextOfLatestToast())
        assertFalse(AppPreferences.isTrialApp())
    }

    @Test
    fun listedKeyStartsTheTrial() {
        Phone.remoteValues("trial_keys" to """["KEY-1"]""", "trial_expired_date" to "31/12/2099")
        val screen = register()
        activate(screen, "KEY-1")
        Phone.settle(5000)
        assertTrue(AppPreferences.isTrialApp())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message ends with the trial_expired_date value exactly as given.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith("31/12/2099"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.settle(0)
        assertEquals(MainActivity::class.java.name, shadowOf(Phone.app).nextStartedActivity.component?.className)
    }

    @Test
    fun trialExpiryFollowsServerTime() {
        // The server and its host property must be in place before any screen resumes.
        val server = sntpServer("15/06/2030")
        try {
            // Past the date: trial and show-trial cleared (register screen)
            Phone.remoteValues("trial_expired_date" to "01/06/2030")
            AppPreferences.setTrialApp(true)
            // Its onResume runs the trial check, and the wait polls the flag that the check
            // clears.
            register()
            waitForTrialCheck { !AppPreferences.isTrialApp() }
            assertFalse(AppPreferences.isTrialApp())
            assertFalse(AppPreferences.isShowTrial())

            // Not past: show-trial set, trial kept (main screen)
            Phone.remoteValues("trial_expired_date" to "01/07/2030")
            AppPreferences.setTrialApp(true)
            Phone.launch()
            waitForTrialCheck { AppPreferences.isShowTrial() }
            assertTrue(AppPreferences.isShowTrial())
            assertTrue(AppPreferences.isTrialApp())

            // No date: nothing changes
            Phone.remoteValues()
            AppPreferences.setShowTrial(false)
            Phone.launch()
            // done never turns true, so this waits the full seven seconds, giving the check time
            // to change something before the assertions run.
            waitForTrialCheck { false }
            assertFalse(AppPreferences.isShowTrial())
            assertTrue(AppPreferences.isTrialApp())
        } finally {
            server.close()
            // Clears the property so later tests do not reach a closed socket.
            System.clearProperty("truetime.host")
        }
    }

    // onResume waits 5 s for the remote values before it asks the server for the time
    private fun waitForTrialCheck(done: () -> Boolean) {
        // Seven seconds cover the five-second wait plus the time lookup. A check that never
        // finishes only ends the wait, and the assertions that follow fail.
        val end = System.nanoTime() + 7_000_000_000L
        while (!done() && System.nanoTime() < end) Thread.sleep(50)
    }

    // A small SNTP server on loopback that answers every request with the given day
    private fun sntpServer(day: String): DatagramSocket {
        val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
        // The day is parsed at local midnight, turned into whole seconds and offset by a fixed
        // constant.
        val seconds = SimpleDateFormat("dd/MM/yyyy").parse(day).time / 1000 + 2208988800L
        Thread {
            val buffer = ByteArray(48)
            while (!socket.isClosed) {
                val request = DatagramPacket(buffer, buffer.size)
                // Closing the socket from the test makes receive throw, which ends the thread's
                // loop.
                try { socket.receive(request) } catch (e: Exception) { break }
                val reply = ByteBuffer.allocate(48).put(0x24).put(1)
                // This copies request bytes 40 to 47 into the reply at offset 24 and writes the
                // seconds as a 32-bit value at offset 40. toInt keeps the low 32 bits of the long.
                reply.put(24, buffer, 40, 8).putInt(40, seconds.toInt())
                socket.send(DatagramPacket(reply.array(), 48, request.socketAddress))
            }
        }.start()
        // Port 0 lets the system pick a free port, and that port goes into the property.
        System.setProperty("truetime.host", "127.0.0.1:${socket.localPort}")
        return socket
    }
}
