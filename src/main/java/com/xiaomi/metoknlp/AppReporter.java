package com.xiaomi.metoknlp;

/**
 * Implemented by the context given to DiscoverManager.init: it receives the finished report.
 */
public interface AppReporter {
    void report(String json);
}
