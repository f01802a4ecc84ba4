package com.telvinix;

/**
 * Thrown by a wrapper that cannot load or initialise; the start logs it and drops the wrapper.
 */
public class TelvinixException extends Exception {
}
