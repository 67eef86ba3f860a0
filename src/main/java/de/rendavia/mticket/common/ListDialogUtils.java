/*
 * Builds an AlertDialog.Builder from a list of items that each handle their own click.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class ListDialogUtils {
    private static final String TAG = "ListDialogUtils";

    public static abstract class DialogItem implements DialogInterface.OnClickListener {
        CharSequence mText;

        @Override
        public abstract void onClick(DialogInterface dialogInterface, int i);

        public DialogItem(CharSequence text) {
            this.mText = text;
        }

        /**
         * Used only as the message of a single-item dialog. It is null by default, so such a
         * dialog has no message unless a subclass overrides this.
         */
        public CharSequence getMessage() {
            return null;
        }
    }

    public static AlertDialog.Builder newMaybeList(Context context, final ArrayList<DialogItem> mList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int size = mList.size();
        // Two or more items become a list that forwards each tap to the item at that index. One
        // item becomes a message with a positive button whose listener is the item itself. An
        // empty list leaves the builder as created.
        if (size > 1) {
            CharSequence[] names = new CharSequence[size];
            for (int i = 0; i < size; i++) {
                names[i] = mList.get(i).mText;
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //method parameter checks for bad indexing, like -1
                    if (which >= 0 && which < mList.size()) {
                        mList.get(which).onClick(dialog, which);
                    }
                }
            });
        } else if (size == 1) {
            builder.setMessage(mList.get(0).getMessage());
            builder.setPositiveButton(mList.get(0).mText, mList.get(0));
        }
        return builder;
    }
}
