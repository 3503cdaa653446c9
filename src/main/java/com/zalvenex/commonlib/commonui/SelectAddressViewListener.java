/*
 * Callbacks for a SelectAddressView; each one passes the view that raised it.
 */
package com.zalvenex.commonlib.commonui;

public interface SelectAddressViewListener {
    void onSelect(SelectAddressView addrview);

    void onSelectQuanguo(SelectAddressView addrview);
}
