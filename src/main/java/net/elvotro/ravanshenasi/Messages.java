/*
 * Static helpers for long-duration toasts and for debug logs written under the "payam" tag.
 */
package net.elvotro.ravanshenasi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Messages {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logDebug(String message) {
        Log.d("payam",message);

    }


}
