package com.zalbezo.gp.utils;

/**
 * The web pages' secret: the same encryption as the server payloads.
 */
public class CryptoUtil {
    public String encrypt(String text) {
        return AesUtil.getInstance().encrypt(text);
    }
}
