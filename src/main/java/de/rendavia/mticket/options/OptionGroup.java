/*
 * One named group of option items, filled by Gson from JSON. Gson skips the transient fields.
 * getItems creates an empty list or drops null entries until setItems marks the list as filtered,
 * and after that the given list is returned as it is. getName returns the resolved name once
 * resolveName has run, and the raw name before that.
 */
package de.rendavia.mticket.options;

import android.content.res.Resources;

import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.session.MobileShopAuthType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptionGroup {

    private static final String TAG = "OptionGroup";

    /**
     * Set only by resolveName. Because the field is transient, Gson neither reads nor writes it.
     */
    private transient CharSequence mtResolvedName;

    private transient boolean mtFiltered = false;
    private String name;
    private List<BaseOptionItem> items = new ArrayList<>();

    private void setName() {
        this.name = name;
    }


    /**
     * Returns null for a position past the end of the list. A negative position still throws from
     * List.get.
     */
    public BaseOptionItem getItem(int position) {
        List<BaseOptionItem> items = getItems();

        if (items.size() > position) {
            return items.get(position);
        }

        return null;
    }

    public List<BaseOptionItem> getItems() {
        // After setItems has run, the list is returned unchanged, with no null check and no
        // removal of null entries.
        if (!mtFiltered) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                for (Iterator i = items.iterator(); i.hasNext();) {
                    Object item = i.next();
                    if (item == null) {
                        i.remove();
                    }
                }
            }
        }
        return items;
    }

    public CharSequence getName() {
        return mtResolvedName != null ? mtResolvedName : name;
    }

    /**
     * Returns true as soon as any item is visible for the given auth type, so a group with no
     * items is never visible.
     */
    public boolean isVisible(MobileShopAuthType backendAuthType) {
        List<BaseOptionItem> items = getItems();
        for (BaseOptionItem item : items) {
            if (item.isVisible(backendAuthType))
                return true;
        }
        return false;
    }

    public String name() {
        return name;
    }

    public void resolveName(Resources res) {
        // The result takes precedence over the raw name in getName.
        mtResolvedName = ResourceUtils.resolveStringOrCopy(res, name);
    }

    public void setItems(List<BaseOptionItem> items) {
        this.items = items;
        mtFiltered = true;
    }

    @Override
    public String toString() {
        return "OptionGroup{" +
                "header=" + name +
                " items=" + getItems() +
                '}';
    }

}
