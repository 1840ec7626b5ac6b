package com.talrino.JbakKeyboare;

import com.talrino.util.Pair;

/**
 * A Pair that receives an async result from BackgroundTask.
 */
abstract public class ResultCallback extends Pair {
    public ResultCallback(Object value, Object key) {
        super(value, key);
    }
    public ResultCallback()
    {
    }
    /**
     * Set by BackgroundTask when doWork throws.
     */
    Throwable failure;
    abstract public int onResult(Object result);
}
