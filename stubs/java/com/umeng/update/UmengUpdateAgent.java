// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): checks the vendor's
// store for a newer version. There is no such store here; the check is logged.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check for " + context.getPackageName());
    }
}
