package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.category_tree.app_models.Category;

/** Told when the list drills into a category, or leaves the tree (goingBack, no category). */
public interface CategoryLevelUpdateCallback {
    void updateCategoryLevel(Category category, boolean goingBack);
}
