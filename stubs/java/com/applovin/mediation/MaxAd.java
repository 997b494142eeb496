// Stand-in for the AppLovin MAX SDK's ad (an ad service, not rebuilt here).
package com.applovin.mediation;

public interface MaxAd {
}
