/* Stand-in for ksoap2 (not served): the SOAP version constant; the stand-in speaks SOAP 1.2 only. */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER12 = 120;
}
