/*
 * Callback pair reporting a registration result: success, or an error with a message.
 */
package com.calnotro.listener;

public interface RegisterListener {

    void registerSuccess();

    void registerError(String message);
}
