// Stand-in for the OMCS multimedia manager factory: hands out the one manager of this process.
package com.mivetec.omcs;

public class MultimediaManagerFactory {
    private static final MultimediaManager singleton = new MultimediaManager();

    public static MultimediaManager GetSingleton() {
        return singleton;
    }
}
