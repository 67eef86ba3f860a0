/*
 * Trees are lists of ProductTreeNode leaves and CategoryTreeNode branches. buildTree makes leaves
 * with no product. updateCategoryTree then copies the tree so that each leaf holds the product of
 * its identifier, and filterProductsBySaleDate copies it again without the products that are off
 * sale. The lookups walk the tree depth-first and rely on equals of the product and category
 * identifiers; none of these methods changes the tree passed in.
 */
package de.rendavia.mticket.model.product.category_tree;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the category tree from the backend's category JSON and answers questions about it. A
 * JSON item with "product_identifier" is a product leaf, any other item a category with "items".
 */
public class CategoryTreeHelper {
    private CategoryTreeHelper() {
    }

    /**
     * A null array gives an empty list, which is also how a category without "items" ends up with
     * no children.
     */
    public static List<TreeNode> buildTree(JsonArray items) {
        Gson gson = new Gson();
        List<TreeNode> nodes = new ArrayList<>();
        if (items == null) {
            return nodes;
        }
        for (JsonElement element : items) {
            // Every item must be a JSON object; getAsJsonObject throws for anything else.
            JsonObject item = element.getAsJsonObject();
            if (item.has("product_identifier")) {
                // The product starts as null and is filled in later by updateCategoryTree.
                nodes.add(new ProductTreeNode(gson.fromJson(item.get("product_identifier"), ProductIdentifier.class), null));
            } else {
                JsonArray children = item.has("items") ? item.getAsJsonArray("items") : null;
                // The whole item, items included, is handed to Gson to build the Category, and its
                // children are built recursively.
                nodes.add(new CategoryTreeNode(gson.fromJson(item, Category.class), buildTree(children)));
            }
        }
        return nodes;
    }

    public static List<ProductIdentifier> getAllProductIdentifiersFromTree(List<TreeNode> tree) {
        List<ProductIdentifier> identifiers = new ArrayList<>();
        // Collects depth-first and in order, keeping duplicates: [A, Cat[B, Cat[C]]] gives [A, B,
        // C].
        for (TreeNode node : tree) {
            if (node instanceof ProductTreeNode) {
                identifiers.add(((ProductTreeNode) node).getProductIdentifier());
            } else if (node instanceof CategoryTreeNode) {
                identifiers.addAll(getAllProductIdentifiersFromTree(((CategoryTreeNode) node).getItems()));
            }
        }
        return identifiers;
    }

    /** A copy of the tree whose product leaves carry the products of the same identifier. */
    /**
     * Whether the tree (at any depth) holds the product.
     */
    public static boolean hasProduct(List<TreeNode> tree, ProductIdentifier identifier) {
        // A null identifier is never found, and each call collects the whole tree before
        // searching.
        return identifier != null && getAllProductIdentifiersFromTree(tree).contains(identifier);
    }

    public static List<TreeNode> updateCategoryTree(List<TreeNode> tree, List<BaseProduct> products) {
        Map<ProductIdentifier, BaseProduct> byIdentifier = new HashMap<>();
        for (BaseProduct product : products) {
            // When two products share an identifier, the later one wins.
            byIdentifier.put(product.getProductIdentifier(), product);
        }
        return fill(tree, byIdentifier);
    }

    private static List<TreeNode> fill(List<TreeNode> tree, Map<ProductIdentifier, BaseProduct> products) {
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeNode node : tree) {
            if (node instanceof ProductTreeNode) {
                ProductIdentifier identifier = ((ProductTreeNode) node).getProductIdentifier();
                // A leaf whose identifier has no product gets null, so a product left from an
                // earlier fill is replaced.
                nodes.add(new ProductTreeNode(identifier, products.get(identifier)));
            } else if (node instanceof CategoryTreeNode) {
                CategoryTreeNode category = (CategoryTreeNode) node;
                // Categories are rebuilt with their filled children, and node kinds other than
                // these two are dropped from the copy.
                nodes.add(new CategoryTreeNode(category.getCategory(), fill(category.getItems(), products)));
            }
        }
        return nodes;
    }

    /**
     * Drops the products whose sale window does not hold the time, and the categories left empty
     * by that. Leaves without a product stay (the list shows them as missing).
     */
    public static List<TreeNode> filterProductsBySaleDate(List<TreeNode> tree, long time) {
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeNode node : tree) {
            if (node instanceof ProductTreeNode) {
                BaseProduct product = ((ProductTreeNode) node).getBaseProduct();
                // Leaf nodes are reused as they are, not copied.
                if (product == null || product.isOnSale(time)) {
                    nodes.add(node);
                }
            } else if (node instanceof CategoryTreeNode) {
                CategoryTreeNode category = (CategoryTreeNode) node;
                List<TreeNode> items = filterProductsBySaleDate(category.getItems(), time);
                // A category emptied by filtering is dropped, but one that was already empty
                // stays: Cat X[P off sale] is dropped, while Cat Y[] is kept.
                if (!items.isEmpty() || category.getItems().isEmpty()) {
                    nodes.add(new CategoryTreeNode(category.getCategory(), items));
                }
            }
        }
        return nodes;
    }

    private static CategoryTreeNode findNode(List<TreeNode> tree, CategoryIdentifier identifier) {
        for (TreeNode node : tree) {
            if (node instanceof CategoryTreeNode) {
                CategoryTreeNode category = (CategoryTreeNode) node;
                // Searches in pre-order: a category is tested before its descendants, so the first
                // match in that order wins.
                if (category.getCategory().getIdentifier().equals(identifier)) {
                    return category;
                }
                CategoryTreeNode found = findNode(category.getItems(), identifier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean hasCategory(List<TreeNode> tree, CategoryIdentifier identifier) {
        return findNode(tree, identifier) != null;
    }

    /** The items of the category, or an empty level when it is not in the tree. */
    public static List<TreeNode> getTreeLevel(List<TreeNode> tree, CategoryIdentifier identifier) {
        CategoryTreeNode node = findNode(tree, identifier);
        return node != null ? node.getItems() : new ArrayList<TreeNode>();
    }

    public static Category getCategory(List<TreeNode> tree, CategoryIdentifier identifier) {
        CategoryTreeNode node = findNode(tree, identifier);
        // Null when no category with that identifier exists.
        return node != null ? node.getCategory() : null;
    }

    public static List<Category> getAllCategories(List<TreeNode> tree) {
        List<Category> categories = new ArrayList<>();
        for (TreeNode node : tree) {
            if (node instanceof CategoryTreeNode) {
                categories.add(((CategoryTreeNode) node).getCategory());
                // Parents come before their descendants in the result.
                categories.addAll(getAllCategories(((CategoryTreeNode) node).getItems()));
            }
        }
        return categories;
    }

    /** The category whose items hold the product, or null. */
    public static Category getCategoryOfProduct(List<TreeNode> tree, ProductIdentifier identifier) {
        for (TreeNode node : tree) {
            if (node instanceof CategoryTreeNode) {
                CategoryTreeNode category = (CategoryTreeNode) node;
                // Direct children are checked before descending. For Cat A[Cat B[P]], A's items
                // hold no P leaf, so the search recurses and returns B.
                for (TreeNode item : category.getItems()) {
                    // Products at the top level, outside every category, give null, and a null
                    // identifier never matches.
                    if (item instanceof ProductTreeNode && ((ProductTreeNode) item).getProductIdentifier().equals(identifier)) {
                        return category.getCategory();
                    }
                }
                Category found = getCategoryOfProduct(category.getItems(), identifier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
