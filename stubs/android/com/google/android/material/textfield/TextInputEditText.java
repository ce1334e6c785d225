// Stand-in for Material's TextInputEditText: Material's resources need aapt2, which is not here.
// A plain framework EditText, as the layout inflates it.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextInputEditText extends EditText {
  public TextInputEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
