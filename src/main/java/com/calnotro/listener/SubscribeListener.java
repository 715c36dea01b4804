/*
 * Callback pair reporting a subscription result: success, or an error with a message.
 */
package com.calnotro.listener;

public interface SubscribeListener {

    void subscribeSuccess();

    void subscribeError(String message);
}
