/*
 * Interface for collecting signals from two string arrays, reported through a SignalsHandler.
 */
package ads.signals;

import android.content.Context;

import com.unity3d.services.ads.gmascar.handlers.SignalsHandler;

public interface SignalsCollector {
   /**
    * Returns nothing, so the handler is the only channel in this signature for results.
    */
   void collectSignals(Context context, String[] strings, String[] strings2, SignalsHandler signalsHandler);
}
