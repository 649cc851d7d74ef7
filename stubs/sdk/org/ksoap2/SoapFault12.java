/* Stand-in for ksoap2 (not served): a SOAP 1.2 Fault the service answered, its message the fault's reason text. */
package org.ksoap2;

import java.io.IOException;

/**
 * Extends IOException directly in this stub, without ksoap2's SoapFault parent or its Code, Reason
 * and Detail fields.
 */
public class SoapFault12 extends IOException {

	public SoapFault12(String reason) {
		super(reason);
	}
}
