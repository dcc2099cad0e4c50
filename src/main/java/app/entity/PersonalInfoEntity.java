/*
 * Holds one person's contact details as six required strings plus a mutable id, and builds a
 * display name from them. Every string is checked for null on construction, so equals, hashCode
 * and toString use the fields directly. Equality and hash cover every field, including the id.
 */
package app.entity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PersonalInfoEntity {
    private final String name;

    private final String lastname;

    private final String phone;

    private final String email;

    private final String address;

    private final String company;

    private long id;

    public PersonalInfoEntity(String name, String lastname, String phone, String email, String address, String company, long id) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lastname, "lastname");
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(company, "company");
        this.name = name;
        this.lastname = lastname;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.company = company;
        this.id = id;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCompany() {
        return this.company;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFullName() {
        // The last name comes first, then a space, then the first name, and a blank part is
        // skipped. With ("Ann", "Lee") the result is "Lee Ann". A blank last name gives just
        // "Ann", with no leading space. A blank first name keeps the space after the last name,
        // giving "Lee ".
        StringBuilder sb = new StringBuilder();
        if (!StringsKt.isBlank(this.lastname)) {
            sb.append(this.lastname);
            if (sb.length() > 0) {
                sb.append(" ");
            }
        }
        if (!StringsKt.isBlank(this.name)) {
            sb.append(this.name);
        }
        return sb.toString();
    }

    public final long getId() {
        return this.id;
    }

    public final String getLastname() {
        return this.lastname;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhone() {
        return this.phone;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalInfoEntity)) {
            return false;
        }
        PersonalInfoEntity entity = (PersonalInfoEntity)obj;
        if (!Intrinsics.areEqual(this.name, entity.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastname, entity.lastname)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.phone, entity.phone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.email, entity.email)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.address, entity.address)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.company, entity.company)) {
            return false;
        }
        return this.id == entity.id;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order: at each step the running value is multiplied by
        // 31 and the next field's hash is added, ending with the id's hash.
        return Long.hashCode(this.id) + ((this.company.hashCode() + ((this.address.hashCode() + ((this.email.hashCode() + ((this.phone.hashCode() + ((this.lastname.hashCode() + (this.name.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    /**
     * The id is the only mutable field here, and it takes part in the hash. Changing it after the
     * entity sits in a hash-based collection changes the bucket it belongs in.
     */
    public final void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PersonalInfoEntity(name=" + this.name + ", lastname=" + this.lastname + ", phone=" + this.phone + ", email=" + this.email + ", address=" + this.address + ", company=" + this.company + ", id=" + this.id + ')';
    }
}
