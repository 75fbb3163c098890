/*
 * Keeps a list view in step with the Contact table held by HandleLiteSQL, and edits that table
 * from three text fields. onCreate wires one shared click listener to the Add, Update and Delete
 * buttons. Each click builds a DataContact from whatever the fields hold, hands it to the matching
 * HandleLiteSQL call, then reloads. load_contacts replaces dataContacts and refills the adapter in
 * the same order, so a row position is also an index into dataContacts.
 */
package vn.synevel.etrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the Contact table and adds, updates or deletes one contact. A tap on a row fills the
 * fields; the email picks the contact that Update and Delete act on.
 */
public class ContactActivity extends AppCompatActivity {
    HandleLiteSQL handleLiteSQL;
    /**
     * Parallel to the adapter rows: row i shows element i. The list is replaced, not edited, on
     * every load_contacts call.
     */
    ArrayList<DataContact> dataContacts = new ArrayList<DataContact>();
    ArrayAdapter<String> adapter;
    EditText editText_contact_name, editText_contact_email, editText_contact_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        handleLiteSQL = new HandleLiteSQL(this);
        editText_contact_name = findViewById(R.id.editText_contact_name);
        editText_contact_email = findViewById(R.id.editText_contact_email);
        editText_contact_phone = findViewById(R.id.editText_contact_phone);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.listView_contact);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataContacts directly because load_contacts adds exactly
                // one adapter row per element, in list order.
                DataContact data = dataContacts.get(position);
                editText_contact_name.setText(data.getName());
                editText_contact_email.setText(data.getEmail());
                editText_contact_phone.setText(data.getPhone());
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new object is built from the current field text on each click. So Update and
                // Delete act on whatever email is typed, not on the row tapped last.
                DataContact data = new DataContact();
                data.setName(editText_contact_name.getText().toString());
                data.setEmail(editText_contact_email.getText().toString());
                data.setPhone(editText_contact_phone.getText().toString());
                switch (view.getId()) {
                    case R.id.button_contact_add:
                        handleLiteSQL.contact_add_item(data);
                        break;
                    case R.id.button_contact_update:
                        handleLiteSQL.contact_update_item(data);
                        break;
                    case R.id.button_contact_delete:
                        handleLiteSQL.contact_delete_item(data);
                        break;
                }
                // Runs after every button, even one that changed nothing, so the list always
                // mirrors the table.
                load_contacts();
            }
        };
        findViewById(R.id.button_contact_add).setOnClickListener(onClickListener);
        findViewById(R.id.button_contact_update).setOnClickListener(onClickListener);
        findViewById(R.id.button_contact_delete).setOnClickListener(onClickListener);
        // Fills the list once at start; without it the list stays empty until the first button
        // press.
        load_contacts();
    }

    /**
     * Reads all rows, then clears and refills the adapter. Each row shows the name on one line,
     * then the email and phone separated by two spaces, for example "Name\nEmail  Phone".
     */
    void load_contacts() {
        dataContacts = handleLiteSQL.contact_get_all_item();
        adapter.clear();
        for (DataContact data : dataContacts) {
            adapter.add(data.getName() + "\n" + data.getEmail() + "  " + data.getPhone());
        }
    }
}
