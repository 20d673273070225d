package com.velreria.smartcar.manager.sound

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * An object, so callers need no instance or setup: one TextToSpeech engine is made on first use
 * from the application context. Text that arrives before the engine is ready is spoken once it is.
 */
object SoundManager {
    private var engine: TextToSpeech? = null
    private var engineContext: Context? = null
    private var ready = false
    private var pendingText: String? = null

    fun playAudio(context: Context, text: String) {
        val appContext = context.applicationContext
        if (engine == null || engineContext !== appContext) {
            engine?.shutdown()
            ready = false
            engineContext = appContext
            engine = TextToSpeech(appContext) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    ready = true
                    engine?.language = Locale("vi")
                    pendingText?.let { speak(it) }
                    pendingText = null
                }
            }
        }
        if (ready) speak(text) else pendingText = text
    }

    fun stopAudio() {
        engine?.stop()
    }

    // Replaces whatever was being said
    private fun speak(text: String) {
        engine?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
