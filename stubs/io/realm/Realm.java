// A small stand-in for Realm (io.realm), written for this project: Realm's Android native code can't
// load here. It is a process-wide in-memory object store: one table of objects per class, read and
// written by reflection over declared fields (superclasses included, static/transient skipped).
// Storing (insert / insertOrUpdate / copyToRealm / copyToRealmOrUpdate) keeps a copy, so later changes
// to the caller's unmanaged object don't reach the store; a row with the same @PrimaryKey value is
// updated in place instead of added, and stored RealmObjects / RealmLists inside are stored the same
// way in their own tables. Queries return the stored objects themselves, so changes made to them
// persist, as with Realm's managed objects; copyFromRealm gives a detached deep copy. Nothing is
// written to disk, there are no schemas, migrations, notifications or rollback; objects outlive
// close(). A write transaction holds one process-wide lock until commitTransaction or close().
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    private static final Object STORE = new Object();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    /** Write transactions this instance has begun and not yet committed. */
    private int transactions;

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        // A new instance on each call, with no thread check; Realm gives each thread its own
        // cached instance and throws on use from another thread.
        return new Realm();
    }

    public void beginTransaction() {
        // Nested begins on one instance are counted here; Realm throws when the instance is
        // already in a write transaction.
        WRITE_LOCK.lock();
        transactions++;
    }

    public void commitTransaction() {
        // With no open transaction this does nothing; Realm throws IllegalStateException.
        if (transactions > 0) {
            transactions--;
            WRITE_LOCK.unlock();
        }
    }

    /**
     * Ends a transaction left open (its changes stay: there is no rollback). Objects stay usable.
     */
    @Override
    public void close() {
        while (transactions > 0) {
            commitTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void insert(RealmModel object) {
        // No write transaction is needed, and a row with the same primary key is updated; for
        // insert and copyToRealm Realm throws in both cases.
        store(object);
    }

    public void insertOrUpdate(RealmModel object) {
        store(object);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        synchronized (STORE) {
            // Any object is copied here, stored or not; Realm accepts only valid managed objects.
            return (E) detach(realmObject, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (STORE) {
            TABLES.remove(clazz);
        }
    }

    // ---- the store ----

    static void deleteRow(RealmObject object) {
        synchronized (STORE) {
            List<Object> table = TABLES.get(object.getClass());
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("Object is not stored in the Realm: " + object);
    }

    /** A snapshot of the stored objects of one class, in store order. */
    static List<Object> rows(Class<?> clazz) {
        synchronized (STORE) {
            List<Object> table = TABLES.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }

    static Object fieldValue(Object row, String fieldName) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(field, row);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    @SuppressWarnings("unchecked")
    static void sortRows(List<?> rows, String fieldName, Sort sortOrder) {
        Comparator<Object> ascending = (a, b) -> {
            Object x = fieldValue(a, fieldName);
            Object y = fieldValue(b, fieldName);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return ((Comparable<Object>) x).compareTo(y);
        };
        ((List<Object>) rows).sort(sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending);
    }

    @SuppressWarnings("unchecked")
    private static <E> E store(E object) {
        synchronized (STORE) {
            return (E) storeObject(object, new IdentityHashMap<>());
        }
    }

    /** Stores src (or updates the row with its primary key) and returns the stored object. */
    private static Object storeObject(Object src, Map<Object, Object> done) {
        Object target = done.get(src);
        if (target != null) {
            return target;
        }
        Class<?> clazz = src.getClass();
        List<Object> table = TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
        Field primaryKey = primaryKey(clazz);
        for (Object row : table) {
            if (primaryKey != null ? Objects.equals(get(primaryKey, row), get(primaryKey, src)) : row == src) {
                target = row;
                break;
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            table.add(target);
        }
        done.put(src, target);
        for (Field field : fields(clazz)) {
            set(field, target, storeValue(get(field, src), done));
        }
        return target;
    }

    private static Object storeValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return storeObject(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(storeValue(item, done));
            }
            return list;
        }
        return copyValue(value);
    }

    private static Object detach(Object src, Map<Object, Object> done) {
        Object copy = done.get(src);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(src.getClass());
        done.put(src, copy);
        for (Field field : fields(src.getClass())) {
            set(field, copy, detachValue(get(field, src), done));
        }
        return copy;
    }

    private static Object detachValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return detach(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(detachValue(item, done));
            }
            return list;
        }
        return copyValue(value);
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + clazz.getName(), e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
