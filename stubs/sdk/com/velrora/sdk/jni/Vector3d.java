/* Stand-in for the Velrora AR SDK (not served): a geometry's offset from its place; the stand-in uses z (up) only. */
package com.velrora.sdk.jni;

public class Vector3d {

	public final float z;

	public Vector3d(float x, float y, float z) {
		this.z = z;
	}
}
