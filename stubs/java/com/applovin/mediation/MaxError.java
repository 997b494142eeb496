// Stand-in for the AppLovin MAX SDK's load or display error (an ad service, not rebuilt here).
package com.applovin.mediation;

public interface MaxError {
}
