/*
 * Plain data holder pairing a User with text, type and created value.
 */
package com.calnotro.models;

public class Message {
        public Long id;
        public User user;
        public String text;
        public String type;
        public Long created;

}
