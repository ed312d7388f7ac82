// Stand-in for the MSA OAID SDK (not on Maven Central): the device's ids.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
