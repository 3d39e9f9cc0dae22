// Stand-in for the ad SDK, which is not served here: an ad, as its listeners receive it.
package com.facebook.ads;

public interface Ad {
}
