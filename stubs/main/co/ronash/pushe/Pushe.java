// Stand-in for the Pushe push notification service, which no registry here serves.
// It keeps only the member the app calls: it logs the start and receives no notifications.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "push service stand-in initialised for " + context.getPackageName());
    }
}
