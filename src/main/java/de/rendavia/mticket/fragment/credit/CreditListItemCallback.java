package de.rendavia.mticket.fragment.credit;

/**
 * A tap on a credit of the list.
 */
public interface CreditListItemCallback {
    void onClick(CreditListElement creditListElement);
}
