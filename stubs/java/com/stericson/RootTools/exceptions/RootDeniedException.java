/*
 * Stand-in for RootTools' RootDeniedException (see RootTools in stubs/): a root shell was refused.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
