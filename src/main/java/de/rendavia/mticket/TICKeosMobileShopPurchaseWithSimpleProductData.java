package de.rendavia.mticket;

public interface TICKeosMobileShopPurchaseWithSimpleProductData extends TICKeosMobileShopSimpleProductData {
}
