// Stand-in for the MSA OAID SDK (not on Maven Central): receives the device's ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
