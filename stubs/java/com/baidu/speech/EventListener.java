/*
 * Stand-in for the speech SDK's EventListener (com.baidu.speech), which no registry serves here.
 * Receives the events of an engine made by EventManagerFactory: the event name, its JSON params and,
 * for some events, binary data.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
