/*
 * Response envelope like Base, except that its text field is named message.
 */
package com.norvedex.waxs.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public int code;
    public String message;
}
