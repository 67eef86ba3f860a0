package de.rendavia.mticket;

public interface TICKeosMobileShopPurchaseWithProductData extends TICKeosMobileShopProductData {
}
