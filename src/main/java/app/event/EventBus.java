package app.event;

import b9.a_2;
import b9.b_2;
import b9.c_2;

public class EventBus {
    public static EventBus instance;
    public c_2<Object, Object> primarySubject = new c_2<>(a_2.A());
    public c_2<Object, Object> secondarySubject = new c_2<>(b_2.A());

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
     * Clears only the static reference; the next getInstance creates new subjects, while existing
     * subscribers keep the old ones.
     */
    public void reset() {
        instance = null;
    }

    public final boolean isPrimaryEnabled() {
        return primarySubject.z();
    }

    public void postToPrimary(Object event) {
        synchronized (EventBus.class) {
            // Events are dropped while the primary subject is not enabled; the check and the post
            // share the class lock.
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

    public <T> n8.c_2<T> observePrimary(Class<T> eventClass) {
        return primarySubject.a().q(eventClass).r();
    }

    public <T> n8.c_2<T> observeSecondary(Class<T> eventClass) {
        n8.c_2<T> r;
        synchronized (EventBus.class) {
            r = secondarySubject.a().q(eventClass).r();
        }
        return r;
    }
}
