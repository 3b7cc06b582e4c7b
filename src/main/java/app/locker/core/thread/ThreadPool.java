/*
 * Lazily creates one shared instance that runs submitted tasks on a cached thread pool. The pool
 * reuses idle threads and starts new ones when none are free.
 */
package app.locker.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *    desc   : 后台任务线程池
 */
public final class ThreadPool {

    private static volatile ThreadPool instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {}

    public static ThreadPool getInstance() {
        // Double-checked locking. The volatile field ensures a thread that skips the lock sees a
        // fully built instance.
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    /** 在后台线程执行任务 */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
