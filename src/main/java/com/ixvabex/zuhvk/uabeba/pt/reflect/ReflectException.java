/*
 * An unchecked exception that Reflect throws, carrying either a message or a wrapped cause.
 */
package com.ixvabex.zuhvk.uabeba.pt.reflect;

public class ReflectException extends RuntimeException {
    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
