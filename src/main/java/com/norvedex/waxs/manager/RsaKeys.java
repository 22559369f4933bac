/*
 * Shared static string constants for a key pair and an app id.
 */
package com.norvedex.waxs.manager;

/**
 * rsa 密钥对
 */
public class RsaKeys {

  public final static String privateKey = "YOUR_RSA_PRIVATE_KEY";
  public final static String publicKey = "YOUR_RSA_PUBLIC_KEY";
  public final static String appId = "YOUR_APP_ID";
}
