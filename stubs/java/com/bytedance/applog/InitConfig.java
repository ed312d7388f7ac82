// Stand-in for ByteDance AppLog's start settings (not on Maven Central).
package com.bytedance.applog;

/**
 * Only the logger is read, by AppLog.init; the other settings are just shown by toString, where
 * the real SDK acts on them.
 */
public class InitConfig {
    final String aid;
    final String channel;
    private int uriConfig;
    ILogger logger;
    private boolean enablePlay;
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "aid=" + aid + " channel=" + channel + " uriConfig=" + uriConfig + " debugLogger=" + (logger != null)
                + " enablePlay=" + enablePlay + " autoStart=" + autoStart;
    }
}
