package net.elvotro.ravanshenasi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Messages {
    public static void showToast(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    public static void logDebug(String str) {
        Log.d("payam",str);

    }


}
