/*
 * Holds one saved login: site url, username, password and note, plus an id and a status. The
 * status is set and read on its own, and it is left out of equals, hashCode, toString and copy. A
 * copy therefore always starts with status 0. The no-argument constructor passes mask 31, setting
 * all five low bits, so every string is empty and the id is -1.
 */
package app.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UrlPasswordEntity {
    private final String url;

    private final String username;

    private final String password;

    private final String note;

    private long id;

    /**
     * There is no constructor argument for status, so it starts at 0 on every instance.
     */
    private int status;

    public UrlPasswordEntity() {
        this(null, null, null, null, 0L, 31, null);
    }

    /**
     * Each set mask bit keeps the source entity's field instead of the argument: 1 is url, 2
     * username, 4 password, 8 note and 16 id. With mask 24 (16 + 8), the copy takes the new url,
     * username and password but keeps the old note and id. The marker argument is not read.
     */
    public static UrlPasswordEntity copy(UrlPasswordEntity entity, String url, String username, String password, String note, long id, int mask, Object marker) {
        return entity.copy((mask & 1) != 0 ? entity.url : url, (mask & 2) != 0 ? entity.username : username, (mask & 4) != 0 ? entity.password : password, (mask & 8) != 0 ? entity.note : note, (mask & 16) != 0 ? entity.id : id);
    }

    /**
     * Builds a fresh entity and leaves this one unchanged. A null string throws before
     * construction.
     */
    public final UrlPasswordEntity copy(String url, String username, String password, String note, long id) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(note, "note");
        return new UrlPasswordEntity(url, username, password, note, id);
    }

    public final int getStatus() {
        return this.status;
    }

    public final long getId() {
        return this.id;
    }

    public final String getNote() {
        return this.note;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UrlPasswordEntity)) {
            return false;
        }
        UrlPasswordEntity entity = (UrlPasswordEntity)obj;
        if (!Intrinsics.areEqual(this.url, entity.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, entity.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, entity.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, entity.note)) {
            return false;
        }
        return this.id == entity.id;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public int hashCode() {
        // Fields are folded as url, username, password, note, then id, multiplying by 31 between
        // steps. This mirrors equals, and status stays out of both.
        return Long.hashCode(this.id) + ((this.note.hashCode() + ((this.password.hashCode() + ((this.username.hashCode() + (this.url.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "UrlPasswordEntity(url=" + this.url + ", username=" + this.username + ", password=" + this.password + ", note=" + this.note + ", id=" + this.id + ')';
    }

    public UrlPasswordEntity(String url, String username, String password, String note, long id) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(note, "note");
        this.url = url;
        this.username = username;
        this.password = password;
        this.note = note;
        this.id = id;
    }

    /**
     * Here the mask bits choose defaults rather than source values. A set bit replaces its string
     * argument with "", or, for bit 16, replaces the id with -1.
     */
    public UrlPasswordEntity(String url, String username, String password, String note, long id, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : url, (mask & 2) != 0 ? "" : username, (mask & 4) != 0 ? "" : password, (mask & 8) != 0 ? "" : note, (mask & 16) != 0 ? -1L : id);
    }
}
