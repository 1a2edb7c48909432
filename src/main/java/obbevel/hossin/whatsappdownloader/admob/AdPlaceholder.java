/*
 * Offers a background getter that never hands a drawable back to its caller.
 */
package obbevel.hossin.whatsappdownloader.admob;

import android.graphics.drawable.ColorDrawable;

public class AdPlaceholder {

    public ColorDrawable getBackground() {
        // Always throws a NullPointerException.
        throw null;
    }
}
