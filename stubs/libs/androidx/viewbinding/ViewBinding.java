// Stand-in for androidx.databinding:viewbinding (not served by any registry reachable here):
// the interface that the generated binding classes in cl.elrivo.portal.databinding implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
