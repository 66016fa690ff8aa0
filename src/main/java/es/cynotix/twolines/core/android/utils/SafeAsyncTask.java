package es.cynotix.twolines.core.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs call() in the background, then hands its result to onSuccess on the main thread. An
 * exception thrown by either is logged, never thrown to the app.
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                Log.e(SafeAsyncTask.class.getName(), "onSuccess failed", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(SafeAsyncTask.class.getName(), "call failed", e);
                }
            }
        });
    }

    protected void onSuccess(T result) throws Exception {
    }
}
