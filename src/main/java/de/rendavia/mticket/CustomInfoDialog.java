/*
 * Builds a CustomDialog builder with the info title; the private constructor blocks instances.
 */
package de.rendavia.mticket;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.tickeos.mobile.android.R;

public class CustomInfoDialog {

    private CustomInfoDialog() {
    }

    public static AlertDialog.Builder build(Context context) {
        return CustomDialog.build(context).setTitle(R.string.eos_ms_info);
    }

}
