// Stand-in for net.gotev:speech, which no registry here serves: the callbacks MainActivity implements.
package net.gotev.speech

interface SpeechDelegate {
    fun onStartOfSpeech()

    fun onSpeechRmsChanged(value: Float)

    fun onSpeechPartialResults(results: MutableList<String>?)

    /** The best final result; empty when nothing was heard or recognition failed. */
    fun onSpeechResult(result: String?)
}
