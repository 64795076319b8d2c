/*
 * Callback contract for a location lookup: coordinates and address on success, a message on
 * failure.
 */
package com.selrozo.quanliren.activity.location;

public interface ILocationImpl {
	public void onLocationSuccess(double Latitude, double Longitude, String address);

	public void onLocationFail(String msg);
}
