/*
 * Unchecked exception that passes its message to the superclass.
 */
package com.valnetec.yunpian.app.view.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {
    public NoSuchPropertyException(String s) {
        super(s);
    }
}
