package com.quaralia.frame.core.callback;

/**
 * 同 {@link com.quaralia.frame.core.task.SearchCallbacks}
 */
public abstract class SearchCallbacks extends com.quaralia.frame.core.task.SearchCallbacks {

    /**
     * 同 {@link com.quaralia.frame.core.task.SearchCallbacks.SearchListener}
     */
    public interface SearchListener extends com.quaralia.frame.core.task.SearchCallbacks.SearchListener {
    }
}
