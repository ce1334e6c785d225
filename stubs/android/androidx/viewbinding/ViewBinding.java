// Stand-in for androidx.viewbinding:viewbinding's ViewBinding, which no registry here serves.
// Only what ActivityMainBinding uses: the root view of a bound layout.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
