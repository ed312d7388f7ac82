// Stand-in for ByteDance AppLog (not on Maven Central): where the SDK writes its debug log.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
