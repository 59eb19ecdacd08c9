/*
 * Pairs a local row id with its model class, giving a value key that survives serialization and
 * works in hash-based collections.
 */
package com.server.auditor.ssh.client.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one stored row: its local id and the model class of its table.
 */
public final class TypedEntityIdentifier implements Serializable {

    private final long id;
    private final Class<?> type;

    public TypedEntityIdentifier(long id, Class<?> type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TypedEntityIdentifier)) {
            return false;
        }
        TypedEntityIdentifier that = (TypedEntityIdentifier) other;
        // Both parts must match, so the same id under two different classes gives unequal
        // identifiers. Objects.equals also lets type be null on either side.
        return id == that.id && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal identifiers always land in the
        // same bucket.
        return Objects.hash(id, type);
    }
}
