// Stand-in for Material's TextInputLayout: Material's resources need aapt2, which is not here.
// A vertical LinearLayout around the field; the error it is given is kept and shown on that field.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
  private CharSequence error;

  public TextInputLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setError(CharSequence error) {
    this.error = error;
    if (getChildAt(0) instanceof EditText) ((EditText) getChildAt(0)).setError(error);
  }

  public CharSequence getError() {
    return error;
  }
}
