package de.rendavia.mticket.view.viewtypes;

/** A switch that tells whether the ticket is personalized (its personal fields are shown). */
public interface IViewTypePersonalizationSwitch {
    boolean isPersonalized();
}
