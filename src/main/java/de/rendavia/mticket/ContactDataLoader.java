package de.rendavia.mticket;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import de.rendavia.mticket.model.price.LayoutFieldIdentification;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.viewtypes.ViewTypeProfileImage;

import java.util.HashMap;

/**
 * Reads a picked contact for a form: first_name, last_name and the photo (Base64), the names as
 * the form fields' roles use them.
 */
public final class ContactDataLoader {

    private ContactDataLoader() {
    }

    public static HashMap<String, String> load(Context context, Uri contactUri) {
        HashMap<String, String> fields = new HashMap<>();
        String id = contactUri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, null)) {
            while (c != null && c.moveToNext()) {
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0))) {
                    fields.put("first_name", c.getString(1));
                    fields.put("last_name", c.getString(2));
                } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(c.getString(0)) && c.getBlob(3) != null) {
                    fields.put("photo", Base64.encodeToString(c.getBlob(3), Base64.NO_WRAP));
                }
            }
        }
        return fields;
    }

    /**
     * Puts the contact's photo into the form's profile image field and takes it out of the fields.
     */
    public static void applyPhoto(HashMap<String, String> fields, FieldHandler handler, LayoutFieldIdentification field) {
        String photo = fields.remove("photo");
        LayoutFieldManager manager = handler.findField(field);
        if (photo != null && manager != null && manager.getViewType() instanceof ViewTypeProfileImage) {
            byte[] data = Base64.decode(photo, Base64.NO_WRAP);
            ((ViewTypeProfileImage) manager.getViewType()).setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }
}
