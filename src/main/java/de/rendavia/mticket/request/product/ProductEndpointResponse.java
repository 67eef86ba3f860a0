package de.rendavia.mticket.request.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper;
import de.rendavia.mticket.model.product.category_tree.TreeNode;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The backend's product endpoint answer: the category tree and the products it names, the
 * manifest's messages and the Tickeos Connect login servers. The
 * categories alone, as stored under CATEGORIES_TREE, are again a response of this form.
 */
public class ProductEndpointResponse {
    @SerializedName("categories")
    private JsonArray mCategories;
    @SerializedName("products")
    private List<BaseProduct> mProducts;
    @SerializedName("messages")
    private List<Message> mMessages;
    @SerializedName("tconnect_servers")
    private List<TConnectServer> mTConnectServers;

    /** A JSON object holding only the categories, readable again as a ProductEndpointResponse. */
    public String getCategoriesJsonArray() {
        JsonObject categories = new JsonObject();
        categories.add("categories", mCategories != null ? mCategories : new JsonArray());
        return categories.toString();
    }

    public Collection<BaseProduct> getProducts() {
        return mProducts != null ? mProducts : new ArrayList<BaseProduct>();
    }

    public List<Message> getMessages() {
        return mMessages != null ? mMessages : new ArrayList<Message>();
    }

    public List<TConnectServer> getTConnectServers() {
        return mTConnectServers != null ? mTConnectServers : new ArrayList<TConnectServer>();
    }

    public List<TreeNode> getCategoryTree() {
        return CategoryTreeHelper.buildTree(mCategories);
    }
}
