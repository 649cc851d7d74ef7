/* Stand-in for the Velrora AR SDK (not served): a geometry's offset from its place; z is up. */
package com.velrora.sdk.jni;

public class Vector3d {

	public final float x, y, z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
