// Stand-in for the esbasic string helper.
package com.mivetec.esbasic.helpers;

public class StringHelper {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
