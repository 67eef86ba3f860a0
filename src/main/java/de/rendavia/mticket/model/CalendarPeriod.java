/*
 * Models a time span between two Calendar instants with both ends inclusive, built either from
 * explicit bounds or from a start plus a day, week or month length. Membership tests compare epoch
 * milliseconds, and equality and hashing use both bounds.
 */
package de.rendavia.mticket.model;

import java.util.Calendar;

public class CalendarPeriod {

    public enum PeriodTyp {
        DAY,
        WEEK,
        MONTH
    }

    /**
     * Both bounds are held by reference, so later changes to the caller's Calendar objects move
     * the period; the no-argument constructor leaves them null, and contains and toString then
     * throw NullPointerException.
     */
    private Calendar mPeriodBegin;
    private Calendar mPeriodEnd;

    public Calendar getPeriodBegin() {
        return mPeriodBegin;
    }

    public void setPeriodBegin(Calendar periodBegin) {
        mPeriodBegin = periodBegin;
    }

    public Calendar getPeriodEnd() {
        return mPeriodEnd;
    }

    public void setPeriodEnd(Calendar periodEnd) {
        mPeriodEnd = periodEnd;
    }

    public CalendarPeriod() {
    }

    public CalendarPeriod(Calendar periodBegin, Calendar periodEnd) {
        super();
        mPeriodBegin = periodBegin;
        mPeriodEnd = periodEnd;
    }

    public CalendarPeriod(Calendar periodBegin, PeriodTyp periodTyp) {
        super();
        mPeriodBegin = periodBegin;

        // The end is a clone so that shifting it does not move the begin Calendar.
        mPeriodEnd = (Calendar) periodBegin.clone();

        switch (periodTyp) {
            case DAY:
                mPeriodEnd.add(Calendar.DAY_OF_MONTH, 1);
                // Taking one millisecond off makes the end the last instant before the next period
                // starts, for example 00:00 to 23:59:59.999 for a day.
                mPeriodEnd.add(Calendar.MILLISECOND, -1);
                break;

            case WEEK:
                mPeriodEnd.add(Calendar.DAY_OF_MONTH, 7);
                mPeriodEnd.add(Calendar.MILLISECOND, -1);
                break;

            // Calendar.add clamps to the month's last day: a begin of 31 January 00:00 becomes 28
            // February 00:00 in a non-leap year, then 27 February 23:59:59.999 after the
            // millisecond is taken off.
            case MONTH:
                mPeriodEnd.add(Calendar.MONTH, 1);
                mPeriodEnd.add(Calendar.MILLISECOND, -1);
                break;

            default:
                throw new IllegalArgumentException("invalid argument for type: " + periodTyp);
        }
    }

    public boolean contains(long time) {
        return time >= mPeriodBegin.getTimeInMillis() && time <= mPeriodEnd.getTimeInMillis();
    }

    public boolean contains(Calendar time) {
        return contains(time.getTimeInMillis());
    }

    @Override
    public String toString() {
        return "CalendarPeriod [mPeriodBegin=" + mPeriodBegin.getTime() + ", mPeriodEnd=" + mPeriodEnd.getTime() + "]";
    }

    public boolean isInPeriod(Calendar time) {
        return contains(time);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CalendarPeriod other = (CalendarPeriod) obj;
        if (mPeriodBegin == null) {
            if (other.mPeriodBegin != null)
                return false;
        } else if (!mPeriodBegin.equals(other.mPeriodBegin))
            return false;
        if (mPeriodEnd == null) {
            if (other.mPeriodEnd != null)
                return false;
        } else if (!mPeriodEnd.equals(other.mPeriodEnd))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPeriodBegin == null) ? 0 : mPeriodBegin.hashCode());
        result = prime * result + ((mPeriodEnd == null) ? 0 : mPeriodEnd.hashCode());
        return result;
    }

}
