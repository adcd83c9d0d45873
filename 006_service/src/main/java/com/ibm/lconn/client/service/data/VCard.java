package com.ibm.lconn.client.service.data;

/**
 * Written for ProfileService (absent from the first commit): one person of a profiles search, as
 * read from one hCard ("vcard" span) of the search feed. Every field is the text of its hCard
 * class and stays null when the card lacks it.
 */
public class VCard {

	private String name;
	private String email;
	private String photoUri;
	private String role;
	private String title;
	private String org;
	private String tel;
	private String streetAddress;
	private String locality;
	private String postalCode;
	private String countryName;
	private String officeBuilding;
	private String floor;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getOfficeBuilding() {
		return officeBuilding;
	}

	public void setOfficeBuilding(String officeBuilding) {
		this.officeBuilding = officeBuilding;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
}
