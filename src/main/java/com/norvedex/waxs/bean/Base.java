/*
 * Base response envelope holding a numeric status code and a message text.
 */
package com.norvedex.waxs.bean;

import java.io.Serializable;

public class Base implements Serializable {
    public int code;
    public String msg;
}
