/*
 * Process-wide event bus built on two RxJava subjects, each wrapped in a SerializedSubject so
 * concurrent onNext calls are serialized. The primary subject is a BehaviorSubject that replays
 * the latest event to new subscribers, but posts to it are dropped while it has no observers. The
 * secondary subject is a PublishSubject that delivers only to current subscribers. Both observe
 * methods filter by event class and buffer under backpressure.
 */
package app.event;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class EventBus {
    public static EventBus instance;
    public SerializedSubject<Object, Object> primarySubject = new SerializedSubject<>(BehaviorSubject.create());
    public SerializedSubject<Object, Object> secondarySubject = new SerializedSubject<>(PublishSubject.create());

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the static reference. Existing subscribers keep the old subjects, and the next
     * getInstance call builds new ones.
     */
    public void reset() {
        instance = null;
    }

    public final boolean isPrimaryEnabled() {
        return primarySubject.hasObservers();
    }

    public void postToPrimary(Object event) {
        synchronized (EventBus.class) {
            // With no observers the event is discarded, so the BehaviorSubject never holds it for
            // later subscribers.
            if (isPrimaryEnabled()) {
                primarySubject.onNext(event);
            }
        }
    }

    public void postToSecondary(Object event) {
        synchronized (EventBus.class) {
            secondarySubject.onNext(event);
        }
    }

    public <T> Observable<T> observePrimary(Class<T> eventClass) {
        return primarySubject.asObservable().ofType(eventClass).onBackpressureBuffer();
    }

    public <T> Observable<T> observeSecondary(Class<T> eventClass) {
        Observable<T> r;
        synchronized (EventBus.class) {
            r = secondarySubject.asObservable().ofType(eventClass).onBackpressureBuffer();
        }
        return r;
    }
}
