/*
 * Plain data holder for a user's profile; every field is nullable.
 */
package com.calnotro.models;

public class User {
    public String name;
    public Integer age;
    public String genre;
    public Boolean notify;
    public Long birthdate;
    public String country;
}
