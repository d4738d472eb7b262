/*
 * Declares reading an AddressInfo and binding one with its list position.
 */
package com.Valrerel.Carry_O.callback;

import com.Valrerel.Carry_O.model.AddressInfo;

public interface ItemBinder {
    public AddressInfo getItem();

    public void bindItem(AddressInfo addressInfo, int pos);
}
