/* Stand-in for the Velrora AR SDK (not served): the SDK's callback type; the stand-in makes no callbacks. */
package com.velrora.sdk.jni;

public interface IVelroraSDKCallback {
}
