/*
 * Checks the chat room screen against a Peer endpoint. Sending stores a "right" message at once,
 * clears the input, reaches the peer and appears as a right-hand row. Receiving creates a stored
 * room keyed by the peer's phone whose "left" message counts as unread until the room is opened;
 * messages arriving while it is open are not counted as unread.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.HeMsg;
import cn.com.telnoto.util.HePhoneManagerTest.Peer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatRoomTest extends AppTestBase {

    /**
     * openChatRoom starts the room screen; the intent main started is taken and used to build it,
     * and the message list is returned.
     */
    private static ListView open(MainActivity main, Peer peer) {
        main.openChatRoom(peer.user);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, nextStarted(main)).setup().get();
        return (ListView) room.findViewById(R.id.activity_chat_list_msg_container);
    }

    /** The text of a row as the user sees it: the side it is on and what it says. */
    private static String row(ListView list, int position) {
        // Building a fresh row from the adapter shows what the list would draw at that position. A
        // row whose left text container is not VISIBLE reads as right, whatever the right text
        // holds.
        View row = list.getAdapter().getView(position, null, list);
        TextView left = (TextView) row.findViewById(R.id.left_text);
        TextView right = (TextView) row.findViewById(R.id.right_text);
        return ((View) left.getParent()).getVisibility() == View.VISIBLE ? "left:" + left.getText() : "right:" + right.getText();
    }

    private static ChatRoom stored(String phone) {
        return RealmDao.getObjById(ChatRoom.class, phone);
    }

    @Test
    public void sentMessageIsStoredOnTheRightAndReachesThePeer() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        ListView list = open(main, peer);
        TextView input = (TextView) list.getRootView().findViewById(R.id.activity_chat_input_text);
        input.setText("hello");
        list.getRootView().findViewById(R.id.activity_chat_send).performClick();

        // The message is stored before any idling, so sending writes to the store synchronously.
        assertEquals("", input.getText().toString());
        List<HeMsg> msgs = stored(peer.phone).getMsgs();
        assertEquals("right", msgs.get(0).getType());
        assertEquals("hello", msgs.get(0).getMsg());
        // The peer's core is iterated in the poll so it receives the message.
        idleUntil("peer got the message", () -> {
            peer.lc.iterate();
            return peer.messages.contains("hello");
        });
        idleUntil("list refreshed", () -> list.getAdapter().getCount() == 1);
        assertEquals("right:hello", row(list, 0));
    }

    @Test
    public void receivedMessageIsUnreadUntilTheRoomIsOpen() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        peer.send("hi");
        // A phone with no room yet gets one created by its first message.
        idleUntil("room of a new phone", () -> stored(peer.phone) != null);
        ChatRoom room = stored(peer.phone);
        assertEquals("left", room.getMsgs().get(0).getType());
        assertEquals("hi", room.getUnReadMsgs().get(0).getMsg());

        ListView list = open(main, peer);
        assertTrue(stored(peer.phone).getUnReadMsgs().isEmpty());
        assertEquals("left:hi", row(list, 0));

        peer.send("again");
        idleUntil("list refreshed", () -> list.getAdapter().getCount() == 2);
        assertEquals("left:again", row(list, 1));
        // A message that arrives while the room is open goes to the list but not to the unread
        // messages.
        assertTrue(stored(peer.phone).getUnReadMsgs().isEmpty());
    }
}
