package de.rendavia.mticket.modelutils;

import java.util.List;

import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;

/**
 * Layout block helpers.
 */
public class BlockUtils {

    private BlockUtils() {
    }

    /**
     * True when a field of the blocks is shown, i.e. is not of type "hidden".
     */
    public static boolean containsVisibleFields(List<BaseLayoutBlock> blocks) {
        for (BaseLayoutBlock block : blocks) {
            for (BaseLayoutField field : block.getFields()) {
                if (!"hidden".equals(field.getType())) {
                    return true;
                }
            }
        }
        return false;
    }
}
