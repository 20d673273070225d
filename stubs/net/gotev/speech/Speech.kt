// Stand-in for net.gotev:speech, which no registry here serves: listens through the device's
// android.speech.SpeechRecognizer in the set locale and hands its results to a SpeechDelegate.
package net.gotev.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import net.gotev.speech.ui.SpeechProgressView
import java.util.Locale

class Speech private constructor(private val context: Context, private val callingPackage: String) {
    private var locale: Locale = Locale.getDefault()
    private var recognizer: SpeechRecognizer? = null

    fun setLocale(locale: Locale): Speech {
        this.locale = locale
        return this
    }

    /** Throws when the device offers no speech recognition. */
    fun startListening(progressView: SpeechProgressView?, delegate: SpeechDelegate) {
        // Unavailable recognition raises IllegalStateException here, where net.gotev:speech throws
        // its own SpeechRecognitionNotAvailable exception.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw IllegalStateException("Speech recognition is not available on this device")
        }
        // progressView is ignored, so no listening animation is shown, whereas the library
        // animates that view as sound is heard.
        val speechRecognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = speechRecognizer
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}

            override fun onBeginningOfSpeech() = delegate.onStartOfSpeech()

            override fun onRmsChanged(rmsdB: Float) = delegate.onSpeechRmsChanged(rmsdB)

            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onEndOfSpeech() {}

            override fun onError(error: Int) = delegate.onSpeechResult("")

            override fun onResults(results: Bundle?) =
                delegate.onSpeechResult(matches(results)?.firstOrNull() ?: "")

            override fun onPartialResults(partialResults: Bundle?) =
                delegate.onSpeechPartialResults(matches(partialResults))

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag())
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage)
        speechRecognizer.startListening(intent)
    }

    fun shutdown() {
        recognizer?.destroy()
        recognizer = null
    }

    private fun matches(results: Bundle?): MutableList<String>? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

    companion object {
        private var instance: Speech? = null

        @JvmStatic
        fun init(context: Context, callingPackage: String): Speech {
            instance?.shutdown()
            return Speech(context, callingPackage).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): Speech =
            instance ?: throw IllegalStateException("Speech is not initialized: call init first")
    }
}
