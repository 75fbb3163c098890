/*
 * Shows and sends the messages exchanged with one chat partner, using a local SQLite store
 * (through HandleLiteSQL) as the lasting history and a Firebase "Members/<key>/Chats" node as a
 * mailbox. Sent messages go into the list, into the partner's mailbox and into local storage.
 * Incoming ones are read from the user's own mailbox by a value listener, shown, saved locally and
 * then removed from Firebase. The list, its adapter and the set of fetched keys are shared by the
 * send button, the listener and the delete dialog, so each change to the list is followed by
 * notifyDataSetChanged.
 */
package vn.synevel.etrack;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class MessageActivity extends AppCompatActivity {

    /**
     * The user's own address in its Firebase key form, with commas for dots, taken from extra "1";
     * it names the mailbox queried below and becomes the dotted sender address on outgoing
     * messages.
     */
    String google_email_node="";
    String google_user="";
    /**
     * The partner's address in dotted form, from extra "3": it filters incoming messages by
     * msgEmail, keys local history, and with dots turned to commas names the partner's mailbox.
     */
    String chat_to_id="";
    String chat_to_username="";

    FloatingActionButton message_floatingAction_send;

    ListView listView;
    ChatAdapter chatAdapter;

    /**
     * Lets the activity close as usual, then starts MainServices with extra "1" set to "0", the
     * value onCreate replaces with "1".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, MainServices.class);
        intent.putExtra("1", "0");
        startService(intent);
    }

    /**
     * Both handled cases fall through to the superclass call at the end, so its return value is
     * what the caller gets.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Detaches the mailbox listener before finishing; onDestroy detaches it again
                // later.
                query.removeEventListener(valueEventListener);
                finish();
                Intent intent = new Intent();
                intent.setClass(MessageActivity.this, MainServices.class);
                intent.putExtra("1", "0");
                startService(intent);
                onBackPressed();
                break;

            case R.id._chat_menu_delete:
                final AlertDialog dialog = new AlertDialog.Builder(MessageActivity.this)
                        .setTitle(R.string.Delete_all_messages)
                        .setPositiveButton("Delete", null) //Set to null. We override the onclick
                        .setNegativeButton(R.string.Cancel, null)
                        .create();

                // The positive button only exists once the dialog is shown, so its click listener
                // is attached here; a listener set this way also keeps the dialog from closing by
                // itself, hence the explicit dismiss below.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Only msgEmail is filled in, set to the partner's id, so the
                                // delete is keyed by the conversation rather than by one message.
                                HandleLiteSQL handleLiteSQL = new HandleLiteSQL(MessageActivity.this);
                                DataChatMessage dataChatMessage = new DataChatMessage();
                                dataChatMessage.setMsgEmail(chat_to_id);
                                handleLiteSQL.msg_delete_item(dataChatMessage);

                                Toast.makeText(MessageActivity.this, R.string.Deleted, Toast.LENGTH_SHORT).show();
                                // Clearing in place keeps the adapter, which reads the arrayLists
                                // field, pointing at the same emptied list.
                                arrayLists.clear();
                                chatAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                    }
                });

                dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaced in onCreate by the stored history; holds messages in display order, with type "0"
     * for own and "1" for received.
     */
    ArrayList<DataChatMessage> arrayLists = new ArrayList<>();

    /**
     * Reads arrayLists directly, so count and rows follow whatever list the field holds when the
     * view asks; getItem and getItemId carry no data.
     */
    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayLists.size();
        }

        @Override
        public Object getItem(int arg0) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated for every position, with convertView not reused.
            View myView = getLayoutInflater().inflate(R.layout.activity_chat_layout, null);

            TextView chat_layout_msg_user = myView.findViewById(R.id.chat_layout_msg_user);

            TextView chat_layout_msg_text = myView.findViewById(R.id.chat_layout_msg_text);
            // Each row shows text and time as stored; type "1" gets the partner's name and red
            // text, and any other type is drawn as the user's own in black.
            chat_layout_msg_text.setText(arrayLists.get(position).getMsgText());

            //Text time
            TextView chat_layout_msg_time = myView.findViewById(R.id.chat_layout_msg_time);
            chat_layout_msg_time.setText(arrayLists.get(position).getMsgTime());

            //Text status
            if (arrayLists.get(position).getMsgType().equals("1")) {
                //From chat partner
                chat_layout_msg_text.setTextColor(Color.RED);
                chat_layout_msg_user.setText(chat_to_username + " Said :");

            } else {
                //From me
                chat_layout_msg_user.setText("Me said :");
                chat_layout_msg_text.setTextColor(Color.BLACK);
            }

            return myView;
        }

    }

    FirebaseDatabase firebaseDatabase = null;
    DatabaseReference databaseReference = null;

    Query query;
    ValueEventListener valueEventListener;
    // Keys of the Firebase records already fetched: removing one calls the listener again with
    // those not yet removed, which must not be listed and stored a second time.
    HashSet<String> fetched_keys = new HashSet<>();
    /**
     * The service call, the extras and the stored history come first, because the send handler and
     * the query below read chat_to_id and google_email_node, and the adapter is attached last,
     * after the listener is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Tells MainServices, through extra "1" = "1", that this screen is open; leaving it sends
        // "0".
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, MainServices.class);
        intent.putExtra("1", "1");
        startService(intent);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Without extras, all four strings stay empty, so the title and both Firebase paths
            // use empty names.
            google_email_node = bundle.getString("1");
            google_user = bundle.getString("2");
            chat_to_id = bundle.getString("3");
            chat_to_username = bundle.getString("4");

        }

        setTitle(chat_to_username);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final HandleLiteSQL handleLiteSQL = new HandleLiteSQL(MessageActivity.this);
        // Loads every stored row for this partner, both sent and received, since both are saved
        // under chat_to_id.
        arrayLists = handleLiteSQL.msg_get_all_item(chat_to_id);

        chatAdapter = new ChatAdapter();
        listView = findViewById(R.id.message_listview_main);

        //Send message

        final TextView message_chat_input_main = findViewById(R.id.message_chat_input_main);
        message_floatingAction_send = findViewById(R.id.message_floatingAction_send);
        message_floatingAction_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input is ignored; whitespace-only text is still sent.
                if (!message_chat_input_main.getText().toString().equals("")) {

                    DataChatMessage dataChatMessage = new DataChatMessage();
                    // Firebase keys cannot contain dots, so the node name carries commas; the
                    // message body gets the dotted address back, which is what the partner's query
                    // compares with its own chat_to_id.
                    dataChatMessage.setMsgEmail(google_email_node.replace(',','.'));
                    dataChatMessage.setMsgText(message_chat_input_main.getText().toString());

                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy (HH:mm:ss)");
                    dataChatMessage.setMsgTime(formatter.format(new Date()));

                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
                    // A 14-digit timestamp down to the second, so two messages sent within the
                    // same second get the same ID.
                    dataChatMessage.setMgsID(formatter1.format(new Date()));

                    dataChatMessage.setMsgType("0");

                    HandleLiteSQL handleLiteSQL = new HandleLiteSQL(MessageActivity.this);

                    // The list is updated and scrolled to its last row before the network write,
                    // so the message shows at once.
                    arrayLists.add(dataChatMessage);
                    chatAdapter.notifyDataSetChanged();
                    message_chat_input_main.setText("");
                    //Auto scrollDown when full
                    listView.setSelection(listView.getCount()-1);

                    //Send to firebase
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference();
                    // push() adds a child with a new unique key under the partner's Chats, which
                    // is the node their query listens on.
                    DatabaseReference databaseReferenceChild = myRef.child("Members")
                            .child(chat_to_id.replace('.',','))
                            .child("Chats").push();

                    databaseReferenceChild.setValue(dataChatMessage);

                    //Stored locally under the chat partner's id
                    dataChatMessage.setMsgEmail(chat_to_id);

                    //Send to SQL
                    handleLiteSQL.msg_add_item(dataChatMessage);

                }

            }
        });


        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();

         // Only messages whose sender msgEmail equals this partner's dotted address are read from
         // the user's mailbox; messages from other partners stay there.
         query = databaseReference
                .child("Members")
                .child(google_email_node)
                .child("Chats")
                .orderByChild("msgEmail").equalTo(chat_to_id);

        valueEventListener = query
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot != null) {

                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()){
                                // Every change delivers all matching children still present,
                                // including ones whose removal has not yet taken effect, so a key
                                // already seen is skipped here.
                                if (!fetched_keys.add(postSnapshot.getKey())) continue;
                                DataChatMessage dataChatMessage = new DataChatMessage();
                                // Each child must hold mgsID, msgEmail, msgText and msgTime;
                                // getValue() on a missing field returns null, and toString() on it
                                // throws.
                                dataChatMessage.setMgsID(postSnapshot.child("mgsID").getValue().toString());
                                dataChatMessage.setMsgEmail(postSnapshot.child("msgEmail").getValue().toString());
                                dataChatMessage.setMsgText(postSnapshot.child("msgText").getValue().toString());
                                dataChatMessage.setMsgTime(postSnapshot.child("msgTime").getValue().toString());
                                // Marked as received, which selects the partner label and red text
                                // in getView.
                                dataChatMessage.setMsgType("1");

                                arrayLists.add(dataChatMessage);
                                chatAdapter.notifyDataSetChanged();

                                //Auto scrollDown when full
                                listView.setSelection(listView.getCount()-1);

                                //Save to SQL
                                handleLiteSQL.msg_add_item(dataChatMessage);

                                //Remove loaded msg in FireBase
                                databaseReference.child("Members")
                                        .child(google_email_node)
                                        .child("Chats")
                                        .child(postSnapshot.getKey().toString())
                                        .removeValue();


                            }

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        // Listener callbacks run on the main thread after onCreate returns, so the adapter is in
        // place before the first incoming message is added.
        listView.setAdapter(chatAdapter);

    }


    @Override
    protected void onDestroy() {
        // However the screen is left or recreated, it stops moving Firebase messages into local
        // storage.
        query.removeEventListener(valueEventListener);
        super.onDestroy();
    }

    /**
     * Inflates the menu holding the delete entry handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
