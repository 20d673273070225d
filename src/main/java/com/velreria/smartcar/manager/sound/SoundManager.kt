package com.velreria.smartcar.manager.sound

import android.content.Context

/**
 * Stateless object, so callers need no instance or setup.
 */
object SoundManager {

    fun playAudio(context: Context, text: String) {
    }

    fun stopAudio() {
    }
}
