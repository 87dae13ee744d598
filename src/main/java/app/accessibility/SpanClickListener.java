/*
 * Defines a callback that receives a view and one of several empty marker action classes, each of
 * which inherits a settable extras Bundle from a shared abstract base.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.View;

public interface SpanClickListener {
    boolean onSpanClick(View view, SpanAction action);

    final class SpanActionD extends SpanAction {
    }

    final class SpanActionF extends SpanAction {
    }

    final class SpanActionE extends SpanAction {
    }

    final class SpanActionH extends SpanAction {
    }

    final class SpanActionG extends SpanAction {
    }

    final class SpanActionC extends SpanAction {
    }

    final class SpanActionB extends SpanAction {
    }

    /**
     * This is the base of every marker action above. Its only state is extras, which setExtras
     * replaces rather than merges.
     */
    abstract class SpanAction {
        public Bundle extras;

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }
}
