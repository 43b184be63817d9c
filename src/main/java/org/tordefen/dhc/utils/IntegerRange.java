/*
 * Represents an inclusive range of integers in which a null bound leaves that side open. Both
 * bounds are fixed when inclusive creates the range. Membership and emptiness treat a null bound
 * as unbounded, while equality, hashing and text treat it as a value of its own.
 */
package org.tordefen.dhc.utils;

public class IntegerRange {

    final Integer lowerBound;
    final Integer upperBound;

    private IntegerRange(Integer lowerBound, Integer upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Does not require lower to be at most upper; a reversed pair makes an empty range.
     */
    public static IntegerRange inclusive(Integer lower, Integer upper) {
        return new IntegerRange(lower, upper);
    }

    public boolean isEmpty() {
        // Empty only when the lower bound lies above the upper one; [n,n] contains n and open
        // bounds contain every value on their side.
        return lowerBound != null && upperBound != null && lowerBound > upperBound;
    }

    public Integer lowerEndpoint() {
        return lowerBound;
    }

    public Integer upperEndpoint() {
        return upperBound;
    }

    public boolean containsInteger(int value) {
        // Example: inclusive(1, 5) contains 1 and 5 but not 6, and inclusive(null, 5) contains any
        // value up to 5.
        return (lowerBound == null || value >= lowerBound) && (upperBound == null || value <= upperBound);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null || obj.getClass() != getClass()) {
            return false;
        } else {
            IntegerRange range = (IntegerRange) obj;
            // These early returns leave only pairs whose bounds are both null or both set, so the
            // final equals calls never run on a null bound.
            if (lowerBound == null) {
                if (range.lowerBound != null) {
                    return false;
                }
            } else if (range.lowerBound == null) {
                return false;
            }
            if (upperBound == null) {
                if (range.upperBound != null) {
                    return false;
                }
            } else if (range.upperBound == null) {
                return false;
            }
            return ((lowerBound == null && range.lowerBound == null) || lowerBound.equals(range.lowerBound))
                    && ((upperBound == null && range.upperBound == null) || upperBound.equals(range.upperBound));
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getClass().hashCode();
        // A null bound hashes as a fixed string's hash, which keeps hashCode consistent with
        // equals, where two null bounds match.
        result = 37 * result + (lowerBound != null ? lowerBound.hashCode() : "null".hashCode());
        result = 37 * result + (upperBound != null ? upperBound.hashCode() : "null".hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Example: inclusive(1, 5) prints IntegerRange[1,5], and a null bound prints as null.
        StringBuilder buf = new StringBuilder(32);
        buf.append(this.getClass().getSimpleName() + "[");
        buf.append(lowerBound);
        buf.append(',');
        buf.append(upperBound);
        buf.append(']');
        return buf.toString();
    }
}
