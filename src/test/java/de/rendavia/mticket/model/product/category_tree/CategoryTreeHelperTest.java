/*
 * Checks CategoryTreeHelper against the catalogue JSON from StubBackend. The response's category
 * tree is filled with its products, and levels and categories are looked up by CategoryIdentifier.
 * The tree read back from the stored categories must match. filterProductsBySaleDate is checked at
 * three points in time: it drops products outside their sale window and categories that become
 * empty. It keeps leaves whose product is unknown. filledTree is called again for every filter so
 * that each filter gets its own filled tree.
 */
package de.rendavia.mticket.model.product.category_tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import backendstub.StubBackend;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;
import de.rendavia.mticket.request.product.ProductEndpointResponse;

/** The category tree of the stand-in's catalogue: building, filling with products, sale dates. */
public class CategoryTreeHelperTest {
    /**
     * Three points in time handed to the sale-date filter, from latest to earliest; the expected
     * names below show which sale windows include each one.
     */
    private static final long JAN_2026 = 1767225600000L;
    private static final long JAN_2025 = 1735689600000L;
    private static final long JAN_2019 = 1546300800000L;

    /**
     * Parsed once per test instance; JUnit creates a new instance for each test method.
     */
    private final ProductEndpointResponse response = new Gson().fromJson(
            StubBackend.data("catalogue.json"), ProductEndpointResponse.class);

    private List<TreeNode> filledTree() {
        List<TreeNode> tree = response.getCategoryTree();
        return CategoryTreeHelper.updateCategoryTree(tree, CategoryTreeHelperTest.products(response));
    }

    private static List<BaseProduct> products(ProductEndpointResponse response) {
        // A new list, so the helper gets its own list rather than the response's.
        return new java.util.ArrayList<>(response.getProducts());
    }

    private static List<String> names(List<TreeNode> level) {
        List<String> names = new java.util.ArrayList<>();
        for (TreeNode node : level) {
            // A level mixes category nodes and product nodes; a category is named by its name, a
            // product by its ticket name.
            names.add(node instanceof CategoryTreeNode ? ((CategoryTreeNode) node).getCategory().getName()
                    : ((ProductTreeNode) node).getBaseProduct().getTicketName());
        }
        return names;
    }

    @Test
    public void treeIsBuiltAndFilledAndLevelsAreFound() {
        List<TreeNode> tree = filledTree();
        assertEquals(java.util.Arrays.asList("Single tickets", "Day tickets", "Season tickets"), names(tree));
        // getTreeLevel returns the children of the category with this identifier, here two
        // products.
        assertEquals(java.util.Arrays.asList("Day ticket regional", "Group day ticket"),
                names(CategoryTreeHelper.getTreeLevel(tree, new CategoryIdentifier("day_regional", "category"))));
        assertEquals(6, CategoryTreeHelper.getAllProductIdentifiersFromTree(tree).size());
        assertEquals(4, CategoryTreeHelper.getAllCategories(tree).size());
        // The same id with type "product" is not found, so identifiers match on both id and type.
        assertFalse(CategoryTreeHelper.hasCategory(tree, new CategoryIdentifier("day_regional", "product")));
        assertNull(CategoryTreeHelper.getCategory(tree, new CategoryIdentifier("nope", "category")));
        // The stored categories alone read back as the same tree.
        ProductEndpointResponse stored = new Gson().fromJson(response.getCategoriesJsonArray(), ProductEndpointResponse.class);
        assertEquals(names(tree), names(CategoryTreeHelper.updateCategoryTree(stored.getCategoryTree(), products(response))));
    }

    @Test
    public void productsOutsideTheirSaleWindowAndEmptiedCategoriesAreDropped() {
        // At the latest point, "Monthly ticket" is the only season product still on sale.
        List<TreeNode> now = CategoryTreeHelper.filterProductsBySaleDate(filledTree(), JAN_2026);
        assertEquals(java.util.Arrays.asList("Monthly ticket"),
                names(CategoryTreeHelper.getTreeLevel(now, new CategoryIdentifier("season", "category"))));
        List<TreeNode> winter = CategoryTreeHelper.filterProductsBySaleDate(filledTree(), JAN_2025);
        // At the middle point, "Winter pass 2024" is still within its window as well.
        assertEquals(java.util.Arrays.asList("Monthly ticket", "Winter pass 2024"),
                names(CategoryTreeHelper.getTreeLevel(winter, new CategoryIdentifier("season", "category"))));
        // Before its window the adult ticket is gone; the child ticket has no window and stays.
        List<TreeNode> early = CategoryTreeHelper.filterProductsBySaleDate(filledTree(), JAN_2019);
        assertEquals(java.util.Arrays.asList("Single ticket child"),
                names(CategoryTreeHelper.getTreeLevel(early, new CategoryIdentifier("single", "category"))));
    }

    @Test
    public void aCategoryWhoseProductsAreAllOffSaleDisappears() {
        // "Old" holds only winter_pass, while "Unknown" holds the id "gone", which the catalogue
        // does not contain.
        List<TreeNode> tree = CategoryTreeHelper.buildTree(new Gson().fromJson(
                "[{\"identifier\":{\"id\":\"old\",\"type\":\"category\"},\"name\":\"Old\",\"items\":"
                        + "[{\"product_identifier\":{\"id\":\"winter_pass\",\"type\":\"product\"}}]},"
                        + "{\"identifier\":{\"id\":\"unknown\",\"type\":\"category\"},\"name\":\"Unknown\",\"items\":"
                        + "[{\"product_identifier\":{\"id\":\"gone\",\"type\":\"product\"}}]}]", com.google.gson.JsonArray.class));
        // Filtered at the latest point, "Old" loses winter_pass and, once empty, disappears,
        // leaving only "Unknown".
        List<TreeNode> filtered = CategoryTreeHelper.filterProductsBySaleDate(
                CategoryTreeHelper.updateCategoryTree(tree, products(response)), JAN_2026);
        // A leaf whose product is unknown stays (the list shows it as missing).
        assertEquals(1, filtered.size());
        ProductTreeNode leaf = (ProductTreeNode) ((CategoryTreeNode) filtered.get(0)).getItems().get(0);
        assertEquals(new ProductIdentifier("gone", "product"), leaf.getProductIdentifier());
        // An unknown product leaves the leaf with its identifier but no product.
        assertNull(leaf.getBaseProduct());
        assertTrue(CategoryTreeHelper.hasCategory(filtered, new CategoryIdentifier("unknown", "category")));
    }
}
