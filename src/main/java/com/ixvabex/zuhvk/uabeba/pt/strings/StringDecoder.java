package com.ixvabex.zuhvk.uabeba.pt.strings;

/**
 * Decodes nothing: the strings that Reflect hides stay hidden, and decode returns its first
 * argument as it is.
 */
public class StringDecoder {
    public static String decode(String value, String key) {
        return value;
    }
}
