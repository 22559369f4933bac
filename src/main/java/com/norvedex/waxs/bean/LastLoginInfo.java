/*
 * All four fields start as empty strings, so a new instance has no null fields until one is
 * assigned.
 */
package com.norvedex.waxs.bean;

/**
 * What the login page shows of the last login: its platform, phone number, name and avatar.
 */
public class LastLoginInfo {
    public String platName = "";
    public String tel = "";
    public String userName = "";
    public String userAvater = "";
}
