/*
 * Callback through which a finished FindAddress task delivers its geocoding results.
 */
package com.velberio.core;

import android.location.Address;

import java.util.List;

public interface FindAddressListener {
	public void onFindAddressReady(List<Address> addressList, Address foundAddress, FindAddress finder);
}
