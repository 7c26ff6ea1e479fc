/*
 * Realm-stored circle of users keyed by id, with a name, size, invite code, three phone fields and
 * an admin user. Static helpers read circles from the default Realm, either as the stored object
 * by id or as unmanaged copies made by copy(). Update writes a circle back and then posts an
 * updateMainUI event on RxBus. getUsers hands out members sorted by CircleUser order, and circles
 * themselves sort by the numeric value of size.
 */
package cn.com.telnoto.entity;

import android.support.annotation.NonNull;

import cn.com.telnoto.util.RealmDao;
import cn.com.telnoto.util.RxBus;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Circle extends RealmObject implements Comparable {
    @RealmDao.RunTime
    @PrimaryKey
    private String id;
    /**
     * The stored order of this list is left as it is; callers see it sorted only through getUsers.
     */
    private RealmList<CircleUser> users;
    private String name;
    private String size;
    private String inviteCode;
    private String iot;

    private String phone1;
    private String phone2;
    private String phone3;
    private String adminUser;

    /**
     * All string fields start empty, and users starts as an empty list.
     */
    public Circle() {
        this.id = "";
        this.name = "";
        this.size = "";
        this.inviteCode = "";
        this.iot = "";
        this.phone1 = "";
        this.phone2 = "";
        this.phone3 = "";
        this.adminUser = "";
        this.users = new RealmList<>();
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getIot() {
        return iot;
    }

    public void setIot(String iot) {
        this.iot = iot;
    }

    public static Circle getEmpty() {
        return new Circle();
    }

    /**
     * Inserts the circle, or replaces the stored one with the same primary key id, inside one
     * transaction and closes the Realm; the event is posted only after the write is committed.
     */
    public static void Update(Circle circle) {
        Realm re = Realm.getDefaultInstance();
        re.beginTransaction();
        re.copyToRealmOrUpdate(circle);
        re.commitTransaction();
        re.close();

        MEvent<String> mEvent = new MEvent<>();
        mEvent.setCmd("updateMainUI");
        mEvent.setData("update");

        RxBus.getDefault().post(mEvent);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Builds the users part by appending each CircleUser's toString with no separator between
        // them; adminUser is not printed.
        String uinfo = "";
        for (CircleUser user : users) {
            uinfo += user.toString();
        }
        return "Circle{" +
                "id='" + id + '\'' +
                ", users={[" + uinfo + "]}" +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", iot='" + iot + '\'' +
                ", phone1='" + phone1 + '\'' +
                ", phone2='" + phone2 + '\'' +
                ", phone3='" + phone3 + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CircleUser> getUsers() {
        // Replaces a null list with an empty one so the loop below can run.
        if (users == null) {
            users = new RealmList<>();
        }
        // Copies into a plain ArrayList before sorting, so the stored RealmList keeps its order
        // and edits to the returned list do not reach it.
        List<CircleUser> list = new ArrayList<>();
        for (CircleUser u : users) {
            list.add(u);
        }
        Collections.sort(list);
        return list;
    }

    public void setUsers(RealmList<CircleUser> users) {
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The literal text "null" is stored as an empty name; the argument itself must not be
        // null, since equals is called on it.
        if (name.equals("null")) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public static Circle getCircleById(String id) {
        Realm realm = Realm.getDefaultInstance();
        // Returns the first Circle with that id from the default Realm, or null when there is
        // none.
        Circle circle = realm.where(Circle.class).equalTo("id", id).findFirst();
        return circle;
    }

    public static Circle getEmptyIfNotExists(String id) {
        Circle circle = getCircleById(id);
        // Falls back to a new, unsaved Circle carrying the requested id, so the caller always gets
        // a non-null result.
        if (circle == null) {
            circle = getEmpty();
            circle.setId(id);
        }
        return circle;
    }

    /**
     * Builds an unmanaged Circle with the same field values; the users go into a new RealmList in
     * getUsers' sorted order and hold the same CircleUser objects.
     */
    public Circle copy() {
        Circle circle = getEmpty();
        circle.setId(this.id);
        circle.setName(this.name);
        circle.setSize(this.size);
        circle.setInviteCode(this.inviteCode);
        circle.setIot(this.iot);
        circle.setAdminUser(this.adminUser);
        circle.setPhone1(this.phone1);
        circle.setPhone2(this.phone2);
        circle.setPhone3(this.phone3);
        RealmList<CircleUser> list = new RealmList<>();
        for (CircleUser user : this.getUsers()) {
            list.add(user);
        }
        circle.setUsers(list);
        return circle;
    }

    public static List<Circle> getAllCircle() {
        List<Circle> circles = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Circle> result = realm.where(Circle.class).findAll();
        Iterator<Circle> iterator = result.iterator();
        while (iterator.hasNext()) {
            // Each result is turned into a copy, so the returned list holds unmanaged Circles.
            circles.add(iterator.next().copy());
        }
        return circles;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        Circle c1 = (Circle) o;
        // Parses both sizes as integers and subtracts them, giving ascending order by size: sizes
        // "3" and "5" give -2. An empty or non-numeric size throws NumberFormatException, and an
        // argument that is not a Circle throws ClassCastException.
        return Integer.valueOf(getSize()) - Integer.valueOf(c1.getSize());
    }
}
