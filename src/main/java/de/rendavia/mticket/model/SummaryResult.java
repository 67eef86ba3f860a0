/*
 * Holds a titled set of label/value pairs and turns them into one line of text. fromBaseFavorite
 * reads the pairs from the JSON summary a favorite stores, using the project's Gson.
 * getSummaryString then joins them in the map's insertion order, which the LinkedHashMap takes
 * from the order of the JSON keys.
 */
package de.rendavia.mticket.model;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.product.BaseFavorite;

import java.util.LinkedHashMap;
import java.util.Map;

/** The filled-in fields of a form as label/value pairs, in form order, e.g. for a favorite's row. */
public class SummaryResult {
    @SerializedName("title")
    private final String mTitle;
    @SerializedName("values")
    private final LinkedHashMap<String, String> mValues;

    public SummaryResult(String title, LinkedHashMap<String, String> values) {
        mTitle = title;
        mValues = values;
    }

    public static SummaryResult fromBaseFavorite(BaseFavorite favorite) {
        String json = favorite.getFavoriteJsonFieldSummary();
        // A favorite without a stored summary yields null rather than an empty result, so callers
        // must check for it before calling getSummaryString.
        return json == null ? null : GsonUtils.getGson().fromJson(json, SummaryResult.class);
    }

    public String getTitle() {
        return mTitle;
    }

    public Map<String, String> getValues() {
        return mValues;
    }

    /** "label: value" pairs joined by commas. */
    public String getSummaryString() {
        StringBuilder builder = new StringBuilder();
        // A missing values block gives an empty string.
        if (mValues != null) {
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                // The separator goes before every pair but the first, so {"Zone": "A", "Class":
                // "2"} gives "Zone: A, Class: 2".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        return builder.toString();
    }
}
