package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Optional;

/**
 * Encapsulates user data.
 */
public final class BriteraUserData {

    /**
     * Any field may be null. The getters turn null into an absent Optional.
     */
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;

    /**
     * Constructor.
     * @param firstName  user first name.
     * @param lastName  user last name.
     * @param email  user email.
     * @param phone  user phone.
     */
    public BriteraUserData(String firstName, String lastName, String email, String phone) {
        // Values are stored unchecked, so blank strings stay present.
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
    }

    /**
     * Constructor.
     * @param firstName  user first name.
     * @param lastName  user last name.
     * @param email  user email.
     */
    public BriteraUserData(String firstName, String lastName, String email) {
        // Phone becomes an empty string, not null, so getPhone returns a present but empty value.
        this(firstName, lastName, email, "");
    }

    /**
     * Method that returns user first name.
     * @return  user first name.
     */
    public Optional<String> getFirstName() {
        return Optional.fromNullable(firstName);
    }

    /**
     * Method that returns user last name.
     * @return  user last name.
     */
    public Optional<String> getLastName() {
        return Optional.fromNullable(lastName);
    }

    /**
     * Method that returns user email.
     * @return  user email.
     */
    public Optional<String> getEmail() {
        return Optional.fromNullable(email);
    }

    /**
     * Method that returns user phone.
     * @return  user phone.
     */
    public Optional<String> getPhone() {
        // Absent only when null was passed to the four-argument constructor.
        return Optional.fromNullable(phone);
    }

}
