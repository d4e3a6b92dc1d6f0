/*
 * Stand-in for androidx.core.view.ViewCompat (AndroidX Core library, not served by the registries here):
 * the one member this project calls.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
