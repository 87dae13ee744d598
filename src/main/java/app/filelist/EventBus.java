/*
 * Keeps one shared, lazily created bus that holds a list of rx Observers. On publish, one
 * PathBuffer is wrapped in an Observable that emits it and then completes, and each registered
 * observer is subscribed to it in list order. PathBuffer carries a list of strings.
 */
package app.filelist;

import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;


public class EventBus {

    public static EventBus instance;
    public List<Observer> subscribers;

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
        // Each subscribe call runs call() again, so every observer gets the same item once,
        // followed by onCompleted.
        Observable rxObservable = Observable.create(new Observable.OnSubscribe<PathBuffer>() {
            @Override
            public void call(Subscriber<? super PathBuffer> subscriber) {
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        });
        for (Observer rxSubscription : getInstance().getSubscribers()) {
            rxObservable.subscribe(rxSubscription);
        }
    }

    public void addSubscriber(Observer subscriber) {
        subscribers.add(subscriber);
    }

    public List<Observer> getSubscribers() {
        return subscribers;
    }

    public void removeSubscriber(Observer subscriber) {
        subscribers.remove(subscriber);
    }

    public static class PathBuffer {
        public List<String> items = new ArrayList<>();

        public void setItems(List<String> items) {
            // Clearing and refilling keeps the same list object, so anyone holding items sees the
            // new entries.
            this.items.clear();
            this.items.addAll(items);
        }
    }

}
