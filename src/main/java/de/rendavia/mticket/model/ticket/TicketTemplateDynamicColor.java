package de.rendavia.mticket.model.ticket;

/**
 * One entry of the weekly ticket colour file: the colour of a calendar week.
 */
public class TicketTemplateDynamicColor {
    private int year;
    private int week;
    private String color;

    public int getYear() {
        return year;
    }

    public int getWeek() {
        return week;
    }

    public String getColor() {
        return color;
    }
}
