// Stand-in for Material's MaterialSwitch: Material is served, but its resources need aapt2, which
// is not here (Debian's aapt can't compile them). A plain framework Switch, as the layout inflates it.
package com.google.android.material.materialswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class MaterialSwitch extends Switch {
  public MaterialSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
