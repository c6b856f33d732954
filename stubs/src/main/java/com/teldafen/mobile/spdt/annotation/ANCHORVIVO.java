// Stand-in for the flavour SDK's ANCHORVIVO flavour type.
package com.teldafen.mobile.spdt.annotation;

public class ANCHORVIVO {
}
