/*
 * Tests entity ordering, row coloring in the main list adapter, and Realm lookup by an int primary
 * key. The Circle and CircleUser helpers set just the fields each test needs. The adapter tests
 * build a list of circles and members and read a row's name color: red marks a member whose phone
 * equals the admin of the nearest circle above it, which checks which header the adapter found for
 * that row. The Realm test saves, looks up and removes a Counter keyed by 7.
 */
package cn.com.telnoto.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.adapter.MainListViewAdapter;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.RealmDao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CircleTest extends AppTestBase {

    private static Circle circle(String size, String admin) {
        Circle circle = new Circle();
        circle.setSize(size);
        circle.setAdminUser(admin);
        return circle;
    }

    private static CircleUser user(String type, String phone) {
        CircleUser user = new CircleUser();
        user.setType(type);
        user.setPhone(phone);
        return user;
    }

    @Test
    public void circlesCompareBySizeAsNumbers() {
        Circle nine = circle("9", ""), ten = circle("10", ""), three = circle("3", "");
        // The result is the difference of the sizes: 3 minus 5 gives -2.
        assertEquals(-2, three.compareTo(circle("5", "")));
        assertEquals(0, ten.compareTo(circle("10", "")));
        List<Circle> circles = new ArrayList<>(Arrays.asList(ten, three, nine));
        Collections.sort(circles);
        assertEquals(Arrays.asList(three, nine, ten), circles);
    }

    @Test
    public void membersOrderAdminThenBoxThenOthersByPhonePrefix() {
        CircleUser admin = user(CircleUser.userType.admin, "13900000000");
        CircleUser box = user(CircleUser.userType.box, "20000000001");
        CircleUser self = user(CircleUser.userType.self, "13800001111");
        CircleUser other = user(CircleUser.userType.user, "13700009999");
        assertEquals(0, (int) admin.getOrder());
        assertEquals(1, (int) box.getOrder());
        // The expected sort puts the 137 member before self at 138, with admin 0 and box 1 first.
        assertEquals(138002, (int) self.getOrder());
        List<CircleUser> users = new ArrayList<>(Arrays.asList(self, other, box, admin));
        Collections.sort(users);
        assertEquals(Arrays.asList(admin, box, other, self), users);
    }

    @Test
    public void memberRowsTakeTheNearestHeaderAbove() {
        User.getUser();
        // Headers at 0, 3 and 7; a row drawn red is the admin of the circle the adapter found for it.
        List<Object> items = new ArrayList<>(Arrays.asList(circle("2", "0"), user("USER", "1"), user("USER", "3"),
                circle("3", "3"), user("USER", "7"), user("USER", "3"), user("USER", "4"), circle("2", "7"),
                user("USER", "3"), user("USER", "7")));
        // Row 5 (phone 3) is under header 3, whose admin is 3, and row 9 (phone 7) is under header
        // 7, whose admin is 7. Rows 2, 4 and 8 fall under headers 0, 3 and 7, whose admins differ,
        // so they are not red.
        assertRows(items, new int[]{5, 9}, true);
        assertRows(items, new int[]{2, 4, 8}, false);
        // With a single header every row belongs to it.
        assertRows(new ArrayList<>(Arrays.asList(circle("1", "1"), user("USER", "1"))), new int[]{1}, true);
    }

    @Test
    public void updatedListFindsItsOwnHeaders() {
        User.getUser();
        MainListViewAdapter adapter = new MainListViewAdapter(RuntimeEnvironment.getApplication(), R.layout.main_list_view_detail,
                new ArrayList<>(Arrays.asList(circle("2", "0"), user("USER", "1"), user("USER", "2"), circle("1", "3"), user("USER", "3"))));
        // The second header moves from 3 to 2; row 3 is that circle's admin.
        adapter.updateUI(Arrays.asList(circle("1", "0"), user("USER", "1"), circle("2", "3"), user("USER", "3"), user("USER", "4")));
        // A null convertView makes getView build a fresh row from the layout.
        TextView name = (TextView) adapter.getView(3, null, new ListView(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.main_detail_account_name);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.m_red), name.getCurrentTextColor());
    }

    /**
     * A new adapter is built for each call, so earlier calls leave no state behind. Each row is
     * checked on its own, with its index in the message.
     */
    private static void assertRows(List<Object> items, int[] rows, boolean isRed) {
        int red = RuntimeEnvironment.getApplication().getResources().getColor(R.color.m_red);
        MainListViewAdapter adapter = new MainListViewAdapter(RuntimeEnvironment.getApplication(), R.layout.main_list_view_detail, items);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        for (int row : rows) {
            TextView name = (TextView) adapter.getView(row, null, parent).findViewById(R.id.main_detail_account_name);
            // Passes when the row's red state matches isRed, in either direction.
            assertTrue("row " + row, (name.getCurrentTextColor() == red) == isRed);
        }
    }

    /** An entity keyed by a primitive number, as Realm allows. */
    public static class Counter extends RealmObject {
        @RealmDao.RunTime
        @PrimaryKey
        private int id;
    }

    @Test
    public void entityWithPrimitiveKeyIsFoundAndRemoved() throws Exception {
        // The int key 7 is used to save, find and remove, and after removal the lookup gives null.
        Counter counter = new Counter();
        counter.id = 7;
        RealmDao.save(counter);
        assertEquals(7, RealmDao.getById(Counter.class, 7).id);
        RealmDao.remove(Counter.class, 7);
        assertNull(RealmDao.getById(Counter.class, 7));
    }
}
