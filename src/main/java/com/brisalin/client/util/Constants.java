package com.brisalin.client.util;

/**
 * Values of the "success" field of every server response.
 */
public class Constants {
    public static final String CODE_SUCCESS = "1";
    public static final String CODE_FAIL = "0";
}
