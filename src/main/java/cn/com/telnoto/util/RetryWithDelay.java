/*
 * For retryWhen, turns each upstream error into either a delay timer, which makes retryWhen
 * resubscribe, or that same error, which ends the chain. retryCount lives in the instance and is
 * never reset, so every error stream this instance serves draws on one shared count.
 */
package cn.com.telnoto.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 用于retryWhen：失败后等待retryDelayMillis再重试，最多重试maxRetries次，之后把最后的错误传下去。
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // Worked example: with maxRetries 3, errors 1 to 3 each get a timer, and the 4th
                // error is passed on, for 4 attempts in all.
                if (++retryCount <= maxRetries) {
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
