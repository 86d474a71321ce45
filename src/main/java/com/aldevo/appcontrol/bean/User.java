package com.aldevo.appcontrol.bean;

/**
 * The phone's user as the car server knows it; fields carry the server's parameter names.
 */
public class User extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Renaming a field changes the name it travels under; the getters can be renamed freely.
	 */
	private String username;
	private String phone;
	private String city;
	private String carnum;
	private String imei;
	private String brand;
	private String model;
	private String version;

	public String getUserName() {
		return username;
	}

	public String getPhoneNum() {
		return phone;
	}

	public String getCity() {
		return city;
	}

	public String getCarNum() {
		return carnum;
	}

	public String getPhoneImei() {
		return imei;
	}

	public String getPhoneBrand() {
		return brand;
	}

	public String getPhoneModel() {
		return model;
	}

	public String getPhoneSysVer() {
		return version;
	}
}
