package com.norvedex.waxs.bean;

/**
 * Body of the user shelf upload (app/read/userBookshelf); nothing in the app builds one.
 */
public class UserShelfInfo {
}
