package de.rendavia.mticket.model;

/**
 * Common base of the rows of the ticket list: tickets ({@code BaseTicketMeta}) and trips
 * ({@code Trip}).
 */
public abstract class BaseModel {
}
