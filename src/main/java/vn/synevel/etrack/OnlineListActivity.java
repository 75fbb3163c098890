/*
 * Holds two live Firebase queries and two list views. The Mapping query keeps request_keys and the
 * request adapter in step, so a tapped row can name the Mapping child to accept. The Members query
 * feeds the online list. Both listeners redraw their list from scratch on every change, so an
 * accepted request stays listed and is relabelled rather than removed.
 */
package vn.synevel.etrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Shows the friend requests addressed to this account (extra "key", its node) and the members
 * online. A tap on a request accepts it (status "true"); a tap on a member returns its email as
 * extra "1" with RESULT_OK, which MainActivity turns into a request.
 */
public class OnlineListActivity extends AppCompatActivity {
    /**
     * The caller's node key, an email with commas for dots. It keeps its initial value when the
     * intent carries no extras.
     */
    String google_email_node = "";
    /**
     * Mapping child keys, index for index with the adapter_requests rows; the two are always
     * cleared and refilled together.
     */
    ArrayList<String> request_keys = new ArrayList<String>();
    ArrayAdapter<String> adapter_requests, adapter_members;
    DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            google_email_node = bundle.getString("key");
            setTitle(bundle.getString("username"));
        }
        databaseReference = FirebaseDatabase.getInstance().getReference();

        adapter_requests = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView_requests = findViewById(R.id.listView_online_requests);
        listView_requests.setAdapter(adapter_requests);
        listView_requests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes only the status child and leaves from and to in place. The query listener
                // then fires again, and the row turns from (pending) to (friend).
                databaseReference.child("Mapping").child(request_keys.get(position)).child("status").setValue("true");
            }
        });
        // Matches only requests whose to is this account, so requests this account sent are never
        // listed here.
        databaseReference.child("Mapping").orderByChild("to").equalTo(google_email_node)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared together with the adapter, so after a refill a position still
                        // maps to its key.
                        request_keys.clear();
                        adapter_requests.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            request_keys.add(postSnapshot.getKey());
                            // Shows the sender with commas turned back into dots, plus its state.
                            // Status is compared with the string "true", so any other string shows
                            // as pending.
                            adapter_requests.add(postSnapshot.child("from").getValue().toString().replace(',', '.')
                                    + (postSnapshot.child("status").getValue().equals("true") ? " (friend)" : " (pending)"));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        adapter_members = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView_members = findViewById(R.id.listView_online_members);
        listView_members.setAdapter(adapter_members);
        listView_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent BackIntent = new Intent();
                // The row text itself, already with dots, is the result; nothing else identifies
                // the chosen member.
                BackIntent.putExtra("1", adapter_members.getItem(position));
                setResult(Activity.RESULT_OK, BackIntent);
                finish();
            }
        });
        // Matches only members whose online child is the boolean true; a string value would not
        // match.
        databaseReference.child("Members").orderByChild("online").equalTo(true)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        adapter_members.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Drops this account's own node, so the user cannot pick themselves.
                            if (!postSnapshot.getKey().equals(google_email_node)) {
                                adapter_members.add(postSnapshot.getKey().replace(',', '.'));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
