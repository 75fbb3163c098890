/*
 * Shows saved GPS locations as list rows and acts on one row at a time through a popup menu on its
 * "more" button. Delete asks for confirmation, removes the row from SQLite through HandleLiteSQL,
 * then drops it from the adapter. Edit opens a dialog with name, latitude and longitude fields,
 * checks the pair with GPSLocation, then writes the item back to the database. Select either sends
 * the user to the location settings when GPS is off, or returns the row's name, latitude and
 * longitude as the hosting activity's result and finishes it. The adapter's context must be an
 * Activity, because edit and select cast it to one.
 */
package vn.synevel.etrack;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LocationListActivity_Adapter extends ArrayAdapter<GPSLocationData> {

    /**
     * Starts with no items; rows are added later through the ArrayAdapter API.
     */
    public LocationListActivity_Adapter(Context context, int textViewResourceID) {
        super(context, textViewResourceID);
    }

    /**
     * The given list becomes the adapter's backing data, so getItem and remove act on it.
     */
    public LocationListActivity_Adapter(Context context, int resource, List<GPSLocationData> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is, and only a new row is inflated, so every field below
        // must be set again on each call or it would show the previous item's values.
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Inflated with no parent, so the view is not attached here; the list attaches the
            // returned view itself.
            v = vi.inflate(R.layout.activity_location_list_layout, null);
        }

        // Kept final so the listeners below can capture it; it is the adapter's own item object,
        // so the edit dialog changes the list entry in place.
        final GPSLocationData p = getItem(position);

        // Rows are only filled in and wired when a parent is passed; otherwise the view is
        // returned as inflated or recycled.
        if (parent != null) {
            final TextView textView_add = v.findViewById(R.id.textView_Adress);
            TextView textView_id = v.findViewById(R.id.textView_ID);
            final TextView textView_lati = v.findViewById(R.id.textView_Lati);
            final TextView textView_long = v.findViewById(R.id.textView_long);
            TextView textView_created = v.findViewById(R.id.textView_created);

            textView_add.setText(p.getLoc_Name());
            // The ID is turned into text with String.valueOf, because setText with a bare int
            // would be read as a resource ID.
            textView_id.setText(String.valueOf(p.getLoc_ID()));
            textView_lati.setText(p.getLoc_Lati());
            textView_long.setText(p.getLoc_Long());
            textView_created.setText(p.get_CreateAt());

            //=== feature button more click ========================//
            final Button button_more = v.findViewById(R.id.button_more);
            // Setting a new listener on each bind replaces the one from the row's earlier item, so
            // a click always acts on the item now shown.
            button_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anchored to the row's own button, so the menu opens beside the row that was
                    // tapped.
                    PopupMenu popupMenu = new PopupMenu(getContext(), button_more);
                    popupMenu.getMenuInflater().inflate(R.menu.location_list_context_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.context_menu_delete:
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    // The title joins the localized delete word with the quoted
                                    // name; for a location named Home it reads the delete word
                                    // followed by 'Home'!.
                                    String txt = getContext().getString(R.string.delete) + " '" + p.getLoc_Name() + "'!";
                                    builder.setTitle(txt);
                                    builder.setMessage(R.string.AreYouSure);
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                                    builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The database row is deleted before the adapter
                                            // entry, so the list only shrinks after the stored
                                            // copy is gone.
                                            HandleLiteSQL handleLiteSQL = new HandleLiteSQL(getContext());
                                            handleLiteSQL.delete_item(p);
                                            Toast.makeText(getContext(), R.string.DeleteOk, Toast.LENGTH_SHORT).show();
                                            // ArrayAdapter.remove also notifies the list by
                                            // default, so the row disappears without a separate
                                            // refresh.
                                            LocationListActivity_Adapter.this.remove(p);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //do nothing...
                                        }
                                    }).show();
                                    break;

                                case R.id.context_menu_edit:
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                                    // A non-Activity context would fail this cast.
                                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                                    View mview = inflater.inflate(R.layout.activity_enter_name, null);

                                    final EditText editText_input_add = mview.findViewById(R.id.editText_address);
                                    editText_input_add.setText(p.getLoc_Name());
                                    // Puts the cursor after the existing text so the user can
                                    // append or backspace straight away.
                                    editText_input_add.setSelection(editText_input_add.getText().length());


                                    final EditText editText_edit_latitude = mview.findViewById(R.id.editText_edit_latitude);
                                    editText_edit_latitude.setText(p.getLoc_Lati());
                                    editText_edit_latitude.setSelection(editText_edit_latitude.getText().length());


                                    final EditText editText_edit_longitude = mview.findViewById(R.id.editText_edit_longitude);
                                    editText_edit_longitude.setText(p.getLoc_Long());
                                    editText_edit_longitude.setSelection(editText_edit_longitude.getText().length());

                                    builder1.setTitle(R.string.UpdateAddress);
                                    builder1.setIcon(R.drawable.edit);

                                    // No listener is given here; the real handler is attached in
                                    // onShow, because the dialog's own button handling closes the
                                    // dialog on any click, even when the input is invalid.
                                    builder1.setPositiveButton(R.string.Update, null);
                                    builder1.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder1.setView(mview);

                                    // create rather than show, so the show listener can be added
                                    // before the buttons exist on screen.
                                    AlertDialog dialog = builder1.create();
                                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(final DialogInterface dialog) {
                                            // The positive button only exists once the dialog is
                                            // shown, which is why it is looked up here.
                                            Button button_pos = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                            button_pos.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    //validate input data
                                                    GPSLocation gpsLocation = new GPSLocation(getContext());

                                                    boolean valid;
                                                    try {
                                                        // Both fields go through Float.valueOf; an empty
                                                        // field or text such as "abc" throws
                                                        // NumberFormatException and counts as invalid, while
                                                        // "10.5" and "106.7" reach isValidLatLng.
                                                        valid = gpsLocation.isValidLatLng(Float.valueOf(editText_edit_latitude.getText().toString()), Float.valueOf(editText_edit_longitude.getText().toString()));
                                                    } catch (NumberFormatException e) {
                                                        valid = false;
                                                    }

                                                    // On invalid input the dialog stays open with the
                                                    // user's text, so it can be corrected.
                                                    if (!valid) {
                                                        Toast.makeText(getContext(), "Can't update\nLatitude/Longitude is wrong.", Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        //=== Get & save location in sqllite ==========//
                                                        HandleLiteSQL handleLiteSQL = new HandleLiteSQL(getContext());
                                                        // The values are saved as the typed text, not as the
                                                        // parsed floats, so "10.50" stays "10.50".
                                                        p.set_Loc_Name(editText_input_add.getText().toString());
                                                        p.setLoc_Lati(editText_edit_latitude.getText().toString());
                                                        p.setLoc_Long(editText_edit_longitude.getText().toString());

                                                        handleLiteSQL.update_item(p);
                                                        // The list rebinds its rows, so they and a later
                                                        // select show the new values.
                                                        notifyDataSetChanged();
                                                        // Closed only after the update succeeded in reaching
                                                        // update_item.
                                                        dialog.dismiss();
                                                        Toast.makeText(getContext(), R.string.LocationUpdate, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    dialog.show();
                                    break;
                                case R.id.context_menu_select:
                                    GPSLocation gpsLocation = new GPSLocation(getContext());
                                    // The location can only be picked while GPS is on; otherwise
                                    // the user is offered the settings screen and nothing is
                                    // returned.
                                    if (!gpsLocation.CheckGPSOn()) {
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                                        builder2.setTitle(R.string.GPSOffClickGPSSettingSetOn);
                                        builder2.setPositiveButton(R.string.GPS_Settings, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((Activity) getContext()).startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        });
                                        builder2.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder2.show();
                                    } else {
                                        //return the selected location to the calling activity
                                        Intent BackIntent = new Intent();
                                        // The values are read from the row's text views, which
                                        // after an edit hold the rebound values of p.
                                        BackIntent.putExtra("1", textView_add.getText());
                                        BackIntent.putExtra("2", textView_lati.getText());
                                        BackIntent.putExtra("3", textView_long.getText());
                                        ((Activity) getContext()).setResult(Activity.RESULT_OK, BackIntent);
                                        ((Activity) getContext()).finish();
                                    }
                                    break;
                            }
                            // Returns true for every menu id, so each click counts as handled even
                            // for ids the switch does not match.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
        return v;
    }
}
