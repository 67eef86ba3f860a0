/*
 * Looks up string resources by name in the app's own resource package, which is found once from a
 * known raw resource and cached in a static field; names that match no string resource come back
 * unchanged.
 */
package de.rendavia.mticket.helper;

import android.content.res.Resources;

import de.tickeos.mobile.android.R;

public class ResourceUtils {
    private static String sPackageName;

    private ResourceUtils() {
    }

    public static int getIdentifier(Resources resources, String name, String defType) {
        return resources.getIdentifier(name, defType, getPackageIdentifier(resources));
    }

    public static String getPackageIdentifier(Resources resources) {
        if (sPackageName == null) {
            sPackageName = resources.getResourcePackageName(R.raw.eos_ms_info_options);
        }
        return sPackageName;
    }

    public static CharSequence resolveStringOrCopy(Resources resources, String name) {
        if (name == null) {
            return name;
        }
        int id;
        // A name such as "@string/app_name" has its prefix stripped, so both that form and plain
        // "app_name" look up the same resource.
        if (name.startsWith("@string/")) {
            id = getIdentifier(resources, name.substring("@string/".length()), "string");
        } else {
            id = getIdentifier(resources, name, "string");
        }

        if (id != 0) {
            return resources.getText(id);
        } else {
            return name;
        }
    }

    public static CharSequence getAppLanguageISO(Resources resources) {
        return resolveStringOrCopy(resources, "eos_ms_tickeos_locale");
    }
}
