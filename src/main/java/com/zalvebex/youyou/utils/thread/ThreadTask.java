package com.zalvebex.youyou.utils.thread;

/**
 * Work in two steps: doInIOThread() on a background thread, then doInUIThread() on the main
 * thread; t carries the result between them.
 */
public abstract class ThreadTask<T> {

    private T t;

    public ThreadTask() {
    }

    public ThreadTask(T t) {
        this.t = t;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public abstract void doInIOThread();

    public abstract void doInUIThread();
}
