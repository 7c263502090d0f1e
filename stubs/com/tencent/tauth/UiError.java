// Stand-in for the Tencent QQ open SDK: a failed QQ request (the stand-in's requests never fail).
package com.tencent.tauth;

/**
 * This class has none of the SDK's errorCode and errorMessage fields.
 */
public class UiError {
}
