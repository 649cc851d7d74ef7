/* Stand-in for the Tencent QQ SDK (not served): a failed request (the app reads nothing from it). */
package com.tencent.tauth;

/**
 * Carries nothing in this stub, unlike the QQ SDK's UiError, which holds an errorCode,
 * errorMessage and errorDetail.
 */
public class UiError {
}
