package com.telmera.vzcauth.utils

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * TextWatcher for TextInputLayout
 *
 * @property layoutInput TextInputLayout associated with the Edit Text to watch
 */
class InputLayoutTextWatcher(private val layoutInput: TextInputLayout) : TextWatcher {

  override fun afterTextChanged(s: Editable?) {}

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    // Clears the error once text is entered; emptying the field keeps any existing error.
    if (s.isNotEmpty()) {
      layoutInput.error = null
    }
  }
}
