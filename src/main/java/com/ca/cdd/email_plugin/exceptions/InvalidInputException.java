/*
 * Unchecked exception that the services report as an input error.
 */
package com.ca.cdd.email_plugin.exceptions;

public class InvalidInputException extends RuntimeException {
    public InvalidInputException(String message) {
        super(message);
    }
}
