/*
 * Holds a saved card's number and name with a mutable id, and derives display forms of the number.
 * The no-argument constructor passes mask 7, which sets all three bits, so the number and name
 * become empty and the id becomes -1. Equality and hash cover the number, name and id together, so
 * setId changes both.
 */
package app.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class CreditCardEntity {
    private final String creditCardNumber;

    private final String creditCardName;

    private long id;

    public CreditCardEntity() {
        this(null, null, 0L, 7, null);
    }

    public final String getCreditCardName() {
        return this.creditCardName;
    }

    public final String getCreditCardNumber() {
        return this.creditCardNumber;
    }

    public final String getFormattedNumber() {
        // Each run of four characters gets a trailing space, and the final space is trimmed.
        // "1234567890123456" becomes "1234 5678 9012 3456". A leftover group shorter than four
        // stays as is, so ten digits give "1234 5678 90".
        Regex regex = new Regex("(.{4})");
        // Spaces typed into the number are dropped first.
        String creditCardNumber = this.creditCardNumber.replaceAll("\\s", "");
        return StringsKt.trim(regex.replace(creditCardNumber, "$1 ")).toString();
    }

    public final long getId() {
        return this.id;
    }

    public final String getMaskedNumber() {
        // Under eight characters the first and last four would overlap, so only a fixed mask is
        // returned. "1234567890123456" gives "1234 **** 3456". Spaces typed into the number are
        // not counted.
        String creditCardNumber = this.creditCardNumber.replaceAll("\\s", "");
        if (creditCardNumber.length() < 8) {
            return "****";
        }
        // With exactly eight characters, the first and last four together cover the whole number.
        String last4 = StringsKt.takeLast(creditCardNumber, 4);
        String first4 = StringsKt.take(creditCardNumber, 4);
        StringBuilder sb = new StringBuilder();
        sb.append(first4);
        sb.append(" **** ");
        sb.append(last4);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreditCardEntity)) {
            return false;
        }
        CreditCardEntity entity = (CreditCardEntity)obj;
        if (!Intrinsics.areEqual(this.creditCardNumber, entity.creditCardNumber)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.creditCardName, entity.creditCardName)) {
            return false;
        }
        return this.id == entity.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the order number, name, id, multiplying the running value by 31
        // before adding the next field's hash. These are the same fields that equals compares.
        return Long.hashCode(this.id) + ((this.creditCardName.hashCode() + (this.creditCardNumber.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "CreditCardEntity(creditCardNumber=" + this.creditCardNumber + ", creditCardName=" + this.creditCardName + ", id=" + this.id + ')';
    }

    /**
     * A null number or name throws from the check before any field is set.
     */
    public CreditCardEntity(String creditCardNumber, String creditCardName, long id) {
        Intrinsics.checkNotNullParameter(creditCardNumber, "creditCardNumber");
        Intrinsics.checkNotNullParameter(creditCardName, "creditCardName");
        this.creditCardNumber = creditCardNumber;
        this.creditCardName = creditCardName;
        this.id = id;
    }

    /**
     * Bit 1 replaces the number with "", bit 2 replaces the name with "", and bit 4 replaces the
     * id with -1; only the mask decides this. For example, mask 5 keeps the given name but empties
     * the number and sets the id to -1.
     */
    public CreditCardEntity(String creditCardNumber, String creditCardName, long id, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : creditCardNumber, (mask & 2) != 0 ? "" : creditCardName, (mask & 4) != 0 ? -1L : id);
    }
}
