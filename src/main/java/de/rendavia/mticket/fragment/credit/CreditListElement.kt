/*
 * Pairs a credit with the product found for it and whether the category tree holds it.
 */
package de.rendavia.mticket.fragment.credit

import de.rendavia.mticket.model.credit.CreditInfo
import de.rendavia.mticket.model.product.BaseProduct

data class CreditListElement(val creditInfo: CreditInfo, val baseProduct: BaseProduct?, val existsInCategoryTree: Boolean)
