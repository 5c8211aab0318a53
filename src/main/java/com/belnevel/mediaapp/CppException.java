/*
 * Checked exception whose four constructors pass their arguments straight to Exception.
 */
package com.belnevel.mediaapp;

class CppException extends Exception {
    public CppException () {
        super();
    }
    public CppException (String message) {
        super(message);
    }
    public CppException (String message, Throwable cause) {
        super(message, cause);
    }
    public CppException (Throwable cause) {
        super(cause);
    }
}
