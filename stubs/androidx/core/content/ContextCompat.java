/*
 * Stand-in for androidx.core.content.ContextCompat (AndroidX Core library, not served by the registries here):
 * the one member this project calls.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
