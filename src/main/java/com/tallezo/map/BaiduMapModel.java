/*
 * Holds a location result as strings; address and city can only be set, while lat and longitude
 * can also be read.
 */
package com.tallezo.map;

/**
 * 定位结果
 */
public class BaiduMapModel {
	private String address;
	private String city;
	private String lat;
	private String longitude;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
