// Stand-in for net.gotev:speech, which no registry here serves: a plain view where the layout
// places the listening indicator.
package net.gotev.speech.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SpeechProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
