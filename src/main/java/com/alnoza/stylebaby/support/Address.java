/*
 * Holds one delivery address as ten strings, set together by the full constructor or all left null
 * by the empty one; there are no setters, so the values never change after construction.
 */
package com.alnoza.stylebaby.support;

/**
 * A delivery address, as the address form and the order screen fill it from their fields or
 * from the saved preferences.
 */
public class Address {

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String street;
    private String pincode;
    private String city;
    private String state;
    private String country;
    private String telephone;

    public Address() {
    }

    /**
     * Arguments are stored by position and all are Strings, so swapping two of them, such as the
     * city and the state, still compiles and only shows up as wrong data.
     */
    public Address(String id, String email, String firstName, String lastName, String street,
                   String pincode, String city, String state, String country, String telephone) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.street = street;
        this.pincode = pincode;
        this.city = city;
        this.state = state;
        this.country = country;
        this.telephone = telephone;
    }

    /**
     * The id is stored, but no getter for it is offered here.
     */
    public String getEmail() { return email; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getStreet() { return street; }
    public String getPincode() { return pincode; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
    public String getTelephone() { return telephone; }
}
