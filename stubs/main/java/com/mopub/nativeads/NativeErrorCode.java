// Stand-in for the MoPub SDK, which no registry here serves: the error codes of a native ad request.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
