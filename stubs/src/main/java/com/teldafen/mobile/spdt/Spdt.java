// Stand-in for the flavour SDK (not served by any registry): the host sets the build flavour.
package com.teldafen.mobile.spdt;

public class Spdt {
    private static volatile Object flavor = new Object();

    public static void setFlavor(Object currentFlavor) {
        flavor = currentFlavor;
    }

    public static Object currentFlavor() {
        return flavor;
    }
}
