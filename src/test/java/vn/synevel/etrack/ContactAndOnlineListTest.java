/*
 * Drives ContactActivity and OnlineListActivity through their views, against the HandleLiteSQL
 * tables and the Firebase database. The contact test takes one contact through add, update and
 * delete, checking the list text and the table after each step. The online-list test seeds Mapping
 * and Members, opens the list for one account, and checks which rows appear and what a tap writes
 * or returns.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactAndOnlineListTest extends AppTest {

    /**
     * Sets a field directly; ContactActivity reads the fields only when a button is clicked.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void contactsAreListedAddedEditedAndDeleted() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView_contact);
        type(activity, R.id.editText_contact_name, "Ann");
        type(activity, R.id.editText_contact_email, "ann@x.com");
        type(activity, R.id.editText_contact_phone, "123");
        // Adding the same contact twice must leave one row, so a second add with the same email is
        // expected to change nothing.
        activity.findViewById(R.id.button_contact_add).performClick();
        activity.findViewById(R.id.button_contact_add).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann\nann@x.com  123", list.getAdapter().getItem(0));

        // Blanking the email first proves that the row tap refills it, since Update needs the
        // email to find the contact.
        type(activity, R.id.editText_contact_email, "");
        shadowOf(list).performItemClick(0);
        assertEquals("ann@x.com", ((EditText) activity.findViewById(R.id.editText_contact_email)).getText().toString());
        type(activity, R.id.editText_contact_phone, "456");
        activity.findViewById(R.id.button_contact_update).performClick();
        assertEquals("Ann\nann@x.com  456", list.getAdapter().getItem(0));
        // A fresh HandleLiteSQL reads the table itself, not just the list text.
        assertEquals("456", new HandleLiteSQL(activity).contact_get_all_item().get(0).getPhone());

        // The email still in its field names the contact to delete.
        activity.findViewById(R.id.button_contact_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new HandleLiteSQL(activity).contact_get_count());
    }

    @Test
    public void onlineListAcceptsRequestsAndReturnsAMember() {
        // Mapping keys are from!to, with commas for dots. One request reaches this account and one
        // was sent by it.
        FirebaseDatabase.getInstance().getReference().child("Mapping/ann@x,com!me@x,com").setValue(new MappingData("ann@x,com", "false", "me@x,com"));
        FirebaseDatabase.getInstance().getReference().child("Mapping/me@x,com!bob@x,com").setValue(new MappingData("me@x,com", "false", "bob@x,com"));
        // Three members: one online, one offline, and the account itself online.
        FirebaseDatabase.getInstance().getReference().child("Members/ann@x,com/online").setValue(true);
        FirebaseDatabase.getInstance().getReference().child("Members/bob@x,com/online").setValue(false);
        FirebaseDatabase.getInstance().getReference().child("Members/me@x,com/online").setValue(true);
        Intent intent = new Intent(app(), OnlineListActivity.class).putExtra("key", "me@x,com").putExtra("username", "Me");
        OnlineListActivity activity = Robolectric.buildActivity(OnlineListActivity.class, intent).setup().get();
        // Lets both query listeners deliver before the lists are read.
        idle();

        ListView requests = activity.findViewById(R.id.listView_online_requests);
        // Only the request addressed to this account is listed; the one it sent is not.
        assertEquals(1, requests.getAdapter().getCount());
        assertEquals("ann@x.com (pending)", requests.getAdapter().getItem(0));
        shadowOf(requests).performItemClick(0);
        idle();
        assertEquals("true", value("Mapping/ann@x,com!me@x,com/status"));
        // The same row is relabelled because the listener fired again after the status write.
        assertEquals("ann@x.com (friend)", requests.getAdapter().getItem(0));

        ListView members = activity.findViewById(R.id.listView_online_members);
        // Only the other online member remains: the offline one fails the query, and the account
        // itself is filtered out.
        assertEquals(1, members.getAdapter().getCount());
        shadowOf(members).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ann@x.com", shadowOf(activity).getResultIntent().getStringExtra("1"));
        assertTrue(activity.isFinishing());
    }
}
