package de.rendavia.mticket;

import java.util.Objects;

public class TICKeosCategoryIdentifierImpl implements TICKeosCategoryIdentifier {
    private final String mType;
    private final String mIdentifier;

    public TICKeosCategoryIdentifierImpl(String type, String identifier) {
        mType = type;
        mIdentifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TICKeosCategoryIdentifier)) {
            return false;
        }
        TICKeosCategoryIdentifier other = (TICKeosCategoryIdentifier) o;
        return Objects.equals(mType, other.getType()) && Objects.equals(mIdentifier, other.getIdentifier());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mIdentifier);
    }
}
