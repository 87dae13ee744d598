package app.filelist;

import java.util.ArrayList;
import java.util.List;

import n8.c_2;
import n8.d_2;
import n8.g_2;

/**
 * A single shared list of subscribers, created on first use.
 */
public class EventBus {

    public static EventBus instance;
    public List<d_2> subscribers;

    public EventBus() {
        subscribers = new ArrayList<>();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    // Emits the buffer once to every registered subscriber
    public static void publish(PathBuffer item) {
        c_2 rxObservable = c_2.c(new c_2.a_2<PathBuffer>() {
            @Override
            public void call(g_2<? super PathBuffer> subscriber) {
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        });
        // Subscribers are served in registration order, and all of them receive the same
        // PathBuffer instance. A subscriber added twice receives it twice.
        for (d_2 rxSubscription : getInstance().getSubscribers()) {
            rxObservable.t(rxSubscription);
        }
    }

    public void addSubscriber(d_2 subscriber) {
        subscribers.add(subscriber);
    }

    public List<d_2> getSubscribers() {
        return subscribers;
    }

    public void removeSubscriber(d_2 subscriber) {
        // This removes only one occurrence of a subscriber that was added more than once.
        subscribers.remove(subscriber);
    }

    public static class PathBuffer {
        public List<String> items = new ArrayList<>();

        /**
         * The contents are copied, so later changes to the caller's list do not reach the buffer.
         * Passing the buffer's own list leaves it empty, because it is cleared first.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

}
