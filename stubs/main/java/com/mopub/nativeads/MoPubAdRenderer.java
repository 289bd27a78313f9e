// Stand-in for the MoPub SDK, which no registry here serves: what the native ad renderers have in common.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
