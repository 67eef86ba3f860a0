/*
 * Read-only holder of the customer's email, name and address; with no constructor arguments or
 * setters, its fields are filled only by reflection, and any getter may return null.
 */
package de.rendavia.mticket.model.customer;

/**
 * The logged-in customer's personal data, as the host app receives it.
 */
public class CustomerData {

    private String email;
    private String firstName;
    private String lastName;
    private String street;
    private String zip;
    private String city;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }
}
