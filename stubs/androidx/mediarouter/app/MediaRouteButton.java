/* Stand-in for androidx.mediarouter's MediaRouteButton (not served here): a plain view that the
 * cast manager sets up and the controls listen to. */
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A click opens no route chooser here, unlike the real button.
 */
public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
