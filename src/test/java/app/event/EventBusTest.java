/*
 * Exercises EventBus's two channels. observePrimary and observeSecondary return streams filtered
 * to one event class, and postToPrimary and postToSecondary push into them. Each test builds its
 * own bus instead of the shared instance, so nothing posted here reaches other tests.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rx.Subscription;

public class EventBusTest {

    /** A posted event reaches the observer of its class only; other classes are filtered out. */
    @Test
    public void deliversPostedEventToObserverOfItsClass() {
        EventBus bus = new EventBus();
        final List<Integer> types = new ArrayList<>();
        Subscription s = bus.observePrimary(RecentEvent.class).subscribe(e -> types.add(e.type));
        bus.postToPrimary(new ActionEvent(1));
        bus.postToPrimary(new RecentEvent(222));
        s.unsubscribe();
        assertEquals(List.of(222), types);
    }

    /** The primary subject drops events posted while no one observes it; the secondary one has no such check. */
    @Test
    public void primaryDropsEventsWithoutObservers() {
        EventBus bus = new EventBus();
        // Posted before anyone observes, so the observer added next is expected not to receive it.
        bus.postToPrimary(new RefreshEvent(true));
        final List<Object> got = new ArrayList<>();
        bus.observePrimary(RefreshEvent.class).subscribe(got::add);
        assertTrue(got.isEmpty());
        bus.observeSecondary(Task.class).subscribe(got::add);
        bus.postToSecondary(new Task("/sdcard/Download"));
        assertEquals(1, got.size());
    }
}
