/*
 * A clickable text span that, on a tap, puts its link id into a Bundle under a fixed key and
 * passes that bundle with its action id to the listener.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
        public final int linkId;

        public final int actionId;

        public final LinkListener listener;

        public LinkSpan(int linkId, LinkListener listener, int actionId) {
            this.linkId = linkId;
            this.listener = listener;
            this.actionId = actionId;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.linkId);
            // The listener gets actionId as its first argument, and the link id reaches it only
            // inside the bundle.
            listener.onLinkClick(actionId, bundle);
        }
    }
