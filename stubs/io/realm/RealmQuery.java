// A small stand-in for Realm's RealmQuery, written for this project: conditions over the fields of the
// stored objects of one class (read by reflection), run by the in-memory store in io.realm.Realm.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are kept as predicates and run only by findAll, which tests each row of a snapshot of
 * the class's table and keeps those meeting all of them.
 */
public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        conditions.add(row -> {
            // A wrong field name throws here, at findAll, and only when a row exists, unlike
            // Realm, which throws when the condition is added.
            Object v = Realm.fieldValue(row, fieldName);
            if (v instanceof byte[] && value instanceof byte[]) {
                return Arrays.equals((byte[]) v, (byte[]) value);
            }
            // Boxed types must match: an Integer never equals a Long field here, unlike Realm,
            // whose integer fields match any integer type.
            return Objects.equals(v, value);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, byte[] value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        conditions.add(row -> {
            Object v = Realm.fieldValue(row, fieldName);
            return v instanceof String && ((String) v).contains(value);
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object row : Realm.rows(clazz)) {
            boolean match = true;
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add((E) row);
            }
        }
        return new RealmResults<>(found);
    }

    /**
     * The first match in store order, or null.
     */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }
}
