// Stand-in for the esbasic time helper.
package com.mivetec.esbasic.helpers;

import java.util.Date;

public class TimeHelper {
    public static Date addSecond(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }
}
