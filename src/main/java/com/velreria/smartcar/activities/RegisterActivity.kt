/*
 * Checks an entered license key against the trial keys served by Firebase Remote Config and
 * records trial state in AppPreferences. A click passes a non-empty trimmed key to activeTrial,
 * which refetches config, waits five seconds, then matches the key and opens MainActivity on
 * success. Each onResume separately compares TrueTime network time with the configured expiry
 * date.
 */
package com.velreria.smartcar.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.instacart.library.truetime.TrueTime
import com.velreria.smartcar.R
import com.velreria.smartcar.data.AppPreferences
import org.json.JSONArray
import java.text.SimpleDateFormat

class RegisterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val btnActivate = findViewById<TextView>(R.id.btnActivate)
        btnActivate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val editText = findViewById<AppCompatEditText>(R.id.edtLicense)
                // Trimmed so a key pasted with surrounding spaces still matches an entry exactly.
                val licenseKey = editText.getText().toString().trim()
                if (licenseKey.isEmpty()) {
                    showMessage(getString(R.string.activate_error_license_empty))
                } else {
                    activeTrial(licenseKey)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on a new thread because both the network work and the sleep would block the main
        // thread.
        Thread(object : Runnable {
            override fun run() {
                FirebaseRemoteConfig.getInstance().fetchAndActivate()
                // Give the remote config fetch time to finish before checking the trial date
                Thread.sleep(5000)
                getServerTime()
            }
        }).start()
    }

    private fun getServerTime() {
        try {
            // Runs on every resume; any failure here, such as no network, ends in the catch and
            // leaves the stored flags unchanged.
            TrueTime.build().initialize()
            val dateNow = TrueTime.now()

            val expiredDate = FirebaseRemoteConfig.getInstance().getString("trial_expired_date")
            // With no expiry date configured, the trial flags are left as they are.
            if (expiredDate.isEmpty()) return
            // Parsed as day/month/year at local midnight, so the trial counts as expired from the
            // first moment of the stated day.
            val dateExpire = SimpleDateFormat("dd/MM/yyyy").parse(expiredDate)
            if (dateNow.time > dateExpire.time) {
                // Expiry clears both flags; a date still ahead only re-enables the prompt and
                // leaves the trial flag as stored.
                AppPreferences.setShowTrial(false)
                AppPreferences.setTrialApp(false)
            } else {
                AppPreferences.setShowTrial(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun startMainActivity() {
        startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
        finish()
    }

    private fun activeTrial(licenseKey: String) {
        showProgress()
        // The check below reads whatever values are active five seconds later, which may still be
        // the earlier set if this fetch is slower.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()

        // Handler() binds to the calling thread's looper, here the main thread from the click.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                hideProgress()
                var valid = false
                try {
                    // Expected as a JSON array of strings, for example ["A1","B2"]; the key
                    // matches only if equal character for character.
                    val keys = FirebaseRemoteConfig.getInstance().getString("trial_keys")
                    if (keys.isNotEmpty()) {
                        val jsonArray = JSONArray(keys)
                        for (i in 0 until jsonArray.length()) {
                            val tmp = jsonArray.getString(i)
                            if (licenseKey == tmp) {
                                valid = true
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON counts as an invalid key rather than crashing.
                    valid = false
                }

                if (valid) {
                    AppPreferences.setTrialApp(true)
                    val expiredDate = FirebaseRemoteConfig.getInstance().getString("trial_expired_date")
                    // When an expiry date is configured, the user must acknowledge it in a dialog
                    // before MainActivity opens.
                    if(expiredDate.length > 0) {
                        val alertDialog = AlertDialog.Builder(this@RegisterActivity).create()
                        alertDialog.setTitle(getString(R.string.trial_key))
                        alertDialog.setMessage(getString(R.string.trial_key_message) + " " + expiredDate)
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trial_key_button),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                        startMainActivity()
                                    }
                                })
                        // Non-cancelable, so back or outside taps cannot skip the only path to
                        // MainActivity.
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    } else {
                        startMainActivity()
                    }
                } else {
                    val message = getString(R.string.activate_error_license_not_exist)
                    showMessage(message)
                }
            }
        }, 5000)
    }

    fun showMessage(message: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                Toast.makeText(this@RegisterActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun showProgress() {
        runOnUiThread(object : Runnable {
            override fun run() {
                val linearLayout = findViewById<LinearLayout>(R.id.progressView)
                linearLayout.setVisibility(View.VISIBLE)
            }
        })

    }

    fun hideProgress() {
        runOnUiThread(object : Runnable {
            override fun run() {
                val linearLayout = findViewById<LinearLayout>(R.id.progressView)
                linearLayout.setVisibility(View.GONE)
            }
        })

    }
}
