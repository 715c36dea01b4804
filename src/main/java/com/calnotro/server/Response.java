/*
 * Reply envelope Gson fills for each call; defaults mean failure with an empty error.
 */
package com.calnotro.server;

public class Response<T> {

    public Boolean success;

    public String error;

    public T data;

    public Response(){
        this.success = false;
        this.error = "";
        this.data = null;
    }

}
