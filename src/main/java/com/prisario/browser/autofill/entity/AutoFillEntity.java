/*
 * Carries one autofill suggestion, made of a title, the text to fill and its field kind, as an
 * immutable value that can pass between Android components. writeToParcel and
 * EntityCreator.createFromParcel must keep the same order (title, text, then the enum's name), so
 * a change to one needs the same change to the other.
 */
package com.prisario.browser.autofill.entity;

import android.os.Parcel;
import android.os.Parcelable;

import autofill.AutoFillHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AutoFillEntity implements Parcelable {
    public static final Parcelable.Creator<AutoFillEntity> CREATOR = new EntityCreator();
    private final AutoFillHelper.FieldType fieldType;
    private final String fillText;
    private final String fillTitle;

    public static final class EntityCreator implements Parcelable.Creator<AutoFillEntity> {
        @Override
        public final AutoFillEntity createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");
            String title = in.readString();
            String text = in.readString();
            // The enum is restored by name, so a name not present in FieldType, or a null string,
            // makes valueOf throw instead of returning an entity.
            return new AutoFillEntity(title, text, AutoFillHelper.FieldType.valueOf(in.readString()));
        }

        @Override
        public final AutoFillEntity[] newArray(int size) {
            return new AutoFillEntity[size];
        }
    }

    /**
     * All three arguments are checked non-null here, which is why equals, hashCode and toString
     * can use the fields without null guards.
     */
    public AutoFillEntity(String fillTitle, String fillText, AutoFillHelper.FieldType fieldType) {
        Intrinsics.checkNotNullParameter(fillTitle, "fillTitle");
        Intrinsics.checkNotNullParameter(fillText, "fillText");
        Intrinsics.checkNotNullParameter(fieldType, "fieldType");
        this.fillTitle = fillTitle;
        this.fillText = fillText;
        this.fieldType = fieldType;
    }

    public final AutoFillHelper.FieldType getFieldType() {
        return this.fieldType;
    }

    public final String getFillText() {
        return this.fillText;
    }

    public final String getFillTitle() {
        return this.fillTitle;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutoFillEntity)) {
            return false;
        }
        AutoFillEntity autoFillEntity = (AutoFillEntity) other;
        if (!Intrinsics.areEqual(this.fillTitle, autoFillEntity.fillTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fillText, autoFillEntity.fillText)) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough for the field kind.
        return this.fieldType == autoFillEntity.fieldType;
    }

    @Override
    public int hashCode() {
        // Combines the hashes with a multiplier of 31: with title hash 1, text hash 2 and type
        // hash 3 the result is (1*31+2)*31+3 = 1026; int overflow simply wraps.
        return (((this.fillTitle.hashCode() * 31) + this.fillText.hashCode()) * 31) + this.fieldType.hashCode();
    }

    @Override
    public String toString() {
        return "AutoFillEntity(" + "fillTitle=" + this.fillTitle + ", " + "fillText=" + this.fillText + ", " + "fieldType=" + this.fieldType + ")";
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(this.fillTitle);
        dest.writeString(this.fillText);
        dest.writeString(this.fieldType.name());
    }
}
