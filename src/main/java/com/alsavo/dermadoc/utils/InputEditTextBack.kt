/*
 * Lets a text field report the Back key while the soft keyboard is open. onKeyPreIme sees the key
 * before the input method handles it, so the listener gets the field and its current text.
 */
package com.alsavo.dermadoc.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

class InputEditTextBack : TextInputEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    var onImeBackListener: EditTextImeBackListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key release fires the listener, so one Back press notifies once.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onImeBackListener?.onImeBack(this, text.toString())
        }

        // The event is not consumed, so the keyboard still closes as usual.
        return super.onKeyPreIme(keyCode, event)
    }

    interface EditTextImeBackListener {
        fun onImeBack(ctrl: InputEditTextBack, text: String)
    }
}
