// Stand-in for Kuaishou TurboAgent (not on Maven Central): where the SDK asks for the OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
