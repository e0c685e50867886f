// Stand-in for com.unity3d.services.ads.gmascar.handlers.SignalsHandler (Unity Ads' signal-collection
// handler, not served): the type ads.signals.SignalsCollector names, nothing more.
package com.unity3d.services.ads.gmascar.handlers;

public class SignalsHandler {
}
