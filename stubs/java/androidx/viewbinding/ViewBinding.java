// Stand-in for androidx.viewbinding (the view binding runtime of the Android build tools), which Maven
// Central does not serve: the interface the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
