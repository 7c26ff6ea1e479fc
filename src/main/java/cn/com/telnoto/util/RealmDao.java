/*
 * Static helpers that run each Realm operation on a default Realm instance opened at the start and
 * closed in finally, so callers never hold an open Realm. Writes run inside a transaction. Reads
 * return copies made with copyFromRealm, so the results stay usable after the Realm is closed.
 * Lookups by id find the primary-key field by reflection: the entity must mark that field with the
 * RunTime annotation, and getByPrimaryKey picks the query overload that matches the field's type.
 */
package cn.com.telnoto.util;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmDao{

    public static void add(RealmObject entity) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // insert fails when an object with the same primary key already exists; save is the
            // call that overwrites.
            realm.insert(entity);
            realm.commitTransaction();
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
    }

    public static void remove(Class<? extends RealmObject> aClass, Object id) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Realm instances on one thread are reference counted, so the instance still open here
            // keeps the found object valid after getByPrimaryKey closes its own. An id with no
            // match does nothing.
            RealmObject dbResult = (RealmObject) getByPrimaryKey(aClass, id);
            if (dbResult != null) {
                realm.beginTransaction();
                dbResult.deleteFromRealm();
                realm.commitTransaction();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }

    }

    public static void save(RealmObject entity) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Inserts the entity or overwrites the row with the same primary key, so the entity's
            // class needs a primary key.
            realm.copyToRealmOrUpdate(entity);
            realm.commitTransaction();
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends RealmObject> T getById(Class<T> aClass, Object id) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmModel dbResult = getByPrimaryKey(aClass, id);
            // Returns an unmanaged copy, or null when no row matches the id.
            return (dbResult == null) ? null : realm.copyFromRealm((T) dbResult);
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
    }

    public static <T extends RealmObject> List<T> selectList(Class<T> aClass) throws Exception {
        // Delegates with a filter that matches every row.
        return selectList(aClass, new Conditions<T>() {
            @Override
            public RealmResults<T> filter(RealmQuery<T> query) {
                return query.findAll();
            }
        });
    }

    public static <T extends RealmObject> List<T> selectList(Class<T> aClass, Conditions<T> conditions) throws Exception {
        List<T> result;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<T> query = realm.where(aClass);
            // The caller's filter adds its conditions and the final find call. Each result is
            // copied out before the Realm closes; no match gives an empty list.
            List<T> queryResult = conditions.filter(query);
            result = new ArrayList<>();
            for (T item : queryResult) {
                result.add(realm.copyFromRealm(item));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }

        return result;
    }

    public static void dropTable(Class<? extends RealmObject> aClass) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Deletes every object of the class but leaves the class itself in the schema.
            realm.delete(aClass);
            realm.commitTransaction();
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * An implementation adds conditions and ends the query, for example query.equalTo(name,
     * value).findAll().
     */
    public interface Conditions<E extends RealmModel> {
        RealmResults<E> filter(RealmQuery<E> query);
    }

    /**
     * Runtime retention lets getPrimaryKeyField find this marker by reflection; it must sit on the
     * primary-key field.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RunTime {
    }

    @SuppressWarnings("unchecked")
    private static <T extends RealmObject> RealmModel getByPrimaryKey(Class<T> aClass, Object pkField) throws Exception {
        RealmModel result = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            Field field = getPrimaryKeyField(aClass);
            Class typeClass = field.getType();
            RealmQuery<T> query = realm.where(aClass);
            // The id is cast to the field's type, so it must match exactly: an int id for a long
            // key fails with ClassCastException, because boxing an int gives an Integer. boolean,
            // float and double keys are matched only in boxed form, so primitive keys of those
            // types, like any unlisted type, leave the result null.
            if (typeClass.equals(byte[].class)) {
                result = query.equalTo(field.getName(), (byte[]) pkField).findFirst();
            } else if (typeClass.equals(Byte.class) || typeClass.equals(byte.class)) {
                result = query.equalTo(field.getName(), (Byte) pkField).findFirst();
            } else if (typeClass.equals(Boolean.class)) {
                result = query.equalTo(field.getName(), (Boolean) pkField).findFirst();
            } else if (typeClass.equals(Short.class) || typeClass.equals(short.class)) {
                result = query.equalTo(field.getName(), (Short) pkField).findFirst();
            } else if (typeClass.equals(Integer.class) || typeClass.equals(int.class)) {
                result = query.equalTo(field.getName(), (Integer) pkField).findFirst();
            } else if (typeClass.equals(Long.class) || typeClass.equals(long.class)) {
                result = query.equalTo(field.getName(), (Long) pkField).findFirst();
            } else if (typeClass.equals(Float.class)) {
                result = query.equalTo(field.getName(), (Float) pkField).findFirst();
            } else if (typeClass.equals(Double.class)) {
                result = query.equalTo(field.getName(), (Double) pkField).findFirst();
            } else if (typeClass.equals(String.class)) {
                result = query.equalTo(field.getName(), (String) pkField).findFirst();
            } else if (typeClass.equals(Date.class)) {
                result = query.equalTo(field.getName(), (Date) pkField).findFirst();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            realm.close();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends RealmObject> Field getPrimaryKeyField(Class<T> aClass) throws Exception {
        Field[] fields;
        // Realm's generated proxy classes extend the model class, so for a managed object's class
        // the fields are read from the superclass.
        if (RealmObjectProxy.class.isAssignableFrom(aClass)) {
            fields = ((Class<T>) aClass.getSuperclass()).getDeclaredFields();
        } else {
            fields = aClass.getDeclaredFields();
        }
        // The first annotated field is returned. Only fields declared directly on the class are
        // checked, not inherited ones.
        for (Field field : fields) {
            if (field.isAnnotationPresent(RunTime.class)) {
                return field;
            }
        }
        throw new Exception("@RunTime is Required for Using @PrimaryKey.(e.g. @PrimaryKey@RealmDao.RunTime private String id;)");
    }

}
