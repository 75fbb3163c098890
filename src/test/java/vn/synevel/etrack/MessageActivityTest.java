/*
 * Exercises MessageActivity, the one-to-one chat screen, against the local HandleLiteSQL message
 * store, the Firebase inbox nodes and the extras it sends to MainServices. open() seeds one
 * earlier message from ann and launches the chat with extras "1" to "4": own key in comma form,
 * own name, peer email in dot form and peer name. The tests then type and send, receive through
 * pushes into the own inbox, delete from the menu, and leave by Up or Back. message() also serves
 * the other test classes as the factory for chat records.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Map;

public class MessageActivityTest extends AppTest {
    ActivityController<MessageActivity> controller;
    MessageActivity activity;
    ListView list;

    /**
     * Every record gets the same fixed time and type "0", the type the store keeps for messages
     * sent by the user; received ones come back as "1".
     */
    static DataChatMessage message(String id, String email, String text) {
        DataChatMessage message = new DataChatMessage();
        message.setMgsID(id);
        message.setMsgEmail(email);
        message.setMsgText(text);
        message.setMsgTime("01-12-2026 (10:00:00)");
        message.setMsgType("0");
        return message;
    }

    void open() {
        new HandleLiteSQL(app()).msg_add_item(message("20261201100000", "ann@x.com", "earlier"));
        Intent intent = new Intent(app(), MessageActivity.class)
                .putExtra("1", "me@x,com").putExtra("2", "Me").putExtra("3", "ann@x.com").putExtra("4", "Ann");
        controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        activity = controller.get();
        idle();
        list = activity.findViewById(R.id.message_listview_main);
    }

    /**
     * Each call consumes the next started-service intent, so successive calls see successive
     * startService calls: "1" when the chat opens, "0" when it is left.
     */
    String serviceAlert() {
        return shadowOf(app()).getNextStartedService().getStringExtra("1");
    }

    @Test
    public void chatShowsHistorySendsReceivesAndDeletes() {
        open();
        assertEquals("Ann", activity.getTitle().toString());
        assertEquals("1", serviceAlert());
        assertEquals(1, list.getAdapter().getCount());

        EditText input = activity.findViewById(R.id.message_chat_input_main);
        // Sending with empty input writes nothing: ann's inbox stays absent and the list keeps its
        // one row.
        activity.findViewById(R.id.message_floatingAction_send).performClick();
        assertNull(value("Members/ann@x,com/Chats"));
        assertEquals(1, list.getAdapter().getCount());

        // The message goes to the peer's comma-keyed inbox with msgEmail in dot form. The input is
        // cleared, a row is added and the message is stored locally as the second entry with type
        // "0".
        input.setText("hello");
        activity.findViewById(R.id.message_floatingAction_send).performClick();
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) value("Members/ann@x,com/Chats")).values().iterator().next();
        assertEquals("hello", sent.get("msgText"));
        assertEquals("me@x.com", sent.get("msgEmail"));
        assertEquals("", input.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<DataChatMessage> stored = new HandleLiteSQL(app()).msg_get_all_item("ann@x.com");
        assertEquals("hello", stored.get(1).getMsgText());
        assertEquals("0", stored.get(1).getMsgType());

        // Both pushes go to the own inbox. Only ann's message is shown (3 rows), stored with type
        // "1" and removed from Firebase; bob's stays, leaving exactly 1 child.
        FirebaseDatabase.getInstance().getReference().child("Members/me@x,com/Chats").push().setValue(message("20991201100500", "ann@x.com", "hi back"));
        FirebaseDatabase.getInstance().getReference().child("Members/me@x,com/Chats").push().setValue(message("20261201100600", "bob@x.com", "from bob"));
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, ((Map<?, ?>) value("Members/me@x,com/Chats")).size());
        stored = new HandleLiteSQL(app()).msg_get_all_item("ann@x.com");
        assertEquals("hi back", stored.get(2).getMsgText());
        assertEquals("1", stored.get(2).getMsgType());

        // Delete asks for confirmation first; the positive button empties both the list and the
        // local store for ann.
        shadowOf(activity).clickMenuItem(R.id._chat_menu_delete);
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new HandleLiteSQL(app()).msg_get_all_item("ann@x.com").size());
    }

    @Test
    public void upStopsReceivingAndTellsTheServiceToAlertAgain() {
        open();
        serviceAlert();
        // Up sends "0" to the service and finishes the screen; after that, a late push from ann is
        // no longer consumed and stays in the inbox.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("0", serviceAlert());
        assertTrue(activity.isFinishing());
        FirebaseDatabase.getInstance().getReference().child("Members/me@x,com/Chats").push().setValue(message("20261201100500", "ann@x.com", "late"));
        idle();
        assertEquals(1, ((Map<?, ?>) value("Members/me@x,com/Chats")).size());

        // so does Back
        open();
        // After Back and full teardown, a new message from ann likewise stays unread in the inbox.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Members/me@x,com/Chats").push().setValue(message("20261201100600", "ann@x.com", "later"));
        idle();
        assertEquals("later", ((Map<?, ?>) ((Map<?, ?>) value("Members/me@x,com/Chats")).values().iterator().next()).get("msgText"));
    }
}
