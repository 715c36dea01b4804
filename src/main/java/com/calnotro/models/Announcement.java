/*
 * Plain data holder for an announcement: public fields, no behavior.
 */
package com.calnotro.models;

public class Announcement {
    public Long id;
    public String icon;
    public String action;
    public String type;
    public String title;
    public String description;
}
