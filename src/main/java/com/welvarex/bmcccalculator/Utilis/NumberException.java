package com.welvarex.bmcccalculator.Utilis;

/**
 * Thrown when an input field's text does not parse as a number; the message is the field's name.
 */
public class NumberException extends Exception {

    public NumberException(String fieldName) {
        super(fieldName);
    }
}
