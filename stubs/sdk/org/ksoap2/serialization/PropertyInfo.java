/* Stand-in for ksoap2 (not served): one named request parameter, written as a child element of the method. */
package org.ksoap2.serialization;

/**
 * Only name and value in this stub; ksoap2's PropertyInfo also has namespace and type fields.
 */
public class PropertyInfo {

	public String name;
	public Object value;
}
