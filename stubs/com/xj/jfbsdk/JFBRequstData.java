package com.xj.jfbsdk;

/**
 * Stand-in for the JFB SDK's init answer (the SDK is not served): the page address and the script
 * to inject that its server returns.
 */
public class JFBRequstData {
    public String url;
    public String injectJs;
}
