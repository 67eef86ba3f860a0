/*
 * Loads an option structure from a raw JSON resource. getOptionStructure looks up the resource id
 * by name, or by a second fallback name. It reads the resource as UTF-8 text and parses it with
 * Gson, using BaseOptionItemDeserializer for items. It then resolves each group's display name
 * against the app's string resources. A missing resource, a null parse result or a JSON syntax
 * error yields an empty OptionStructure instead of an exception.
 */
package de.rendavia.mticket.options;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.options.items.BaseOptionItem;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OptionFileReader {
    private static final String TAG = "OptionFileReader";
    private static final String ENCODING = "UTF-8";

    /**
     * This fragment is passed on to the item deserializer and is not otherwise used here.
     */
    private BaseOptionFragment mFragment;
    private Context mContext;
    private String mFilename;
    private String mFallbackFilename;


    public OptionFileReader(Context context, String filename, String fallbackFilename, BaseOptionFragment fragment) {
        mContext = context;
        mFilename = filename;
        mFallbackFilename = fallbackFilename;
        mFragment = fragment;
    }

    /**
     * Returns the raw resource id for mFilename, or for mFallbackFilename if the first name is
     * missing. A result of 0 means neither exists. Every fallback outcome is logged at error
     * level, including a successful fallback.
     */
    private int getResourceId() {
        Resources res = mContext.getResources();
        int resourceId = ResourceUtils.getIdentifier(res, mFilename, "raw");
        if (resourceId == 0) {
            LogCat.e(TAG, "resource file " + mFilename + " not found");
            resourceId = ResourceUtils.getIdentifier(res, mFallbackFilename, "raw");
            if (resourceId == 0) {
                LogCat.e(TAG, "fallback resource file " + mFallbackFilename + " not found");
            } else {
                LogCat.e(TAG, "using fallback resource file " + mFallbackFilename);
            }
        }

        return resourceId;
    }

    /**
     * Used only for the debug log. An id with no entry, such as 0 when nothing was found, gives
     * the placeholder text.
     */
    private String getResourceName(int resId) {
        String resName = "ResourceNotFound";
        try {
            resName = mContext.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            LogCat.e(TAG, "No Resource found machting the resid " + resId + ": " + e.getMessage());
        }
        return resName;
    }

    /**
     * Lines are joined without separators because readLine strips line endings. This is enough for
     * JSON whitespace, but a string value spanning lines loses its newline. On an IO error the
     * text read so far is returned, which can be "".
     */
    private String readFile(int resId) {
        String result = "";
        String line;
        try {
            Resources res = mContext.getResources();
            InputStream optionsInputStream = res.openRawResource(resId);
            InputStreamReader inputStreamReader = new InputStreamReader(optionsInputStream, ENCODING);
            BufferedReader br = new BufferedReader(inputStreamReader);
            while ((line = br.readLine()) != null) {
                result = result + line;
            }
            br.close();
            inputStreamReader.close();
            optionsInputStream.close();
        } catch (FileNotFoundException e) {
            LogCat.e(TAG, "ResourceId " + resId + " not found: " + e.getMessage());
        } catch (IOException e) {
            LogCat.e(TAG, "IOException: " + e.getMessage());
        }

        return result;
    }

    public OptionStructure getOptionStructure() {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BaseOptionItem.class, new BaseOptionItemDeserializer(mContext, mFragment))
                .create();

        try {
            int resourceId = getResourceId();
            // Starts from an empty JSON object, so a missing resource parses to a structure with
            // no groups.
            String json = "{}";

            if (resourceId != 0) {
                json = readFile(resourceId);
            }

            // Gson returns null for empty input, for example when readFile returned "". The else
            // branch below covers that case.
            OptionStructure optionStructure = gson.fromJson(json, OptionStructure.class);
            if (optionStructure != null) {
                LogCat.d(TAG, "Read option structure from \"" + getResourceName(resourceId) + "\" VU: " + optionStructure.getVU() +
                        " INSTANCE: " + optionStructure.getInstance() + " LANG: " + optionStructure.getLanguage() + " finished");
                // Null groups are skipped. Every other group has its display name resolved here,
                // and OptionGroup.getName returns that name afterwards.
                for (OptionGroup g : optionStructure.getOptionGroups()) {
                    if (g != null) {
                        g.resolveName(mContext.getResources());
                    }
                }
            } else {
                optionStructure = new OptionStructure();
            }
            return optionStructure;
        } catch (JsonSyntaxException e) {
            LogCat.e(TAG, "JsonSyntaxException while reading file " + mFilename + ": " + e.getMessage());
            return new OptionStructure();
        }
    }
}
