/*
 * Callback base whose run receives one value of type T.
 */
package com.calnotro.server;

abstract public class Worker<T> {

    abstract public void run(T data);

}
