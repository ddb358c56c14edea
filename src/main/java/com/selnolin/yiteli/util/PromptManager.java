/*
 * Shows a short toast with the given message in the given context.
 */
package com.selnolin.yiteli.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class PromptManager {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
