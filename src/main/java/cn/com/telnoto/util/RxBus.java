package cn.com.telnoto.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：全局共用一个，任何线程都可以发送事件。
 * Subscribers get only the events posted after they subscribe.
 */
public class RxBus {
    private static final long DELAY_MILLIS = 500;
    /**
     * volatile makes the double-checked locking hold, so no thread sees a partly built instance.
     */
    private static volatile RxBus defaultInstance;
    private final Subject<Object, Object> bus;

    private RxBus() {
        // The serializing wrapper lets post be called from several threads at once; a bare
        // PublishSubject needs its onNext calls serialized.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    /**
     * Posts after a short delay, so that a subscription made on another thread just before is in
     * place when the event arrives.
     */
    public void postDelay(final Object o) {
        // The timer runs on the computation scheduler, so the delayed post reaches subscribers
        // without observeOn on that thread.
        Observable.timer(DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        post(o);
                    }
                });
    }

    /**
     * 只接收指定类型的事件
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // Subclasses of eventType pass too.
        return bus.ofType(eventType);
    }
}
