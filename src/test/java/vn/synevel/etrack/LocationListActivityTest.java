/*
 * Tests LocationListActivity against places stored through HandleLiteSQL: the row order, what a
 * tap returns, the empty case, and the row menu's delete, edit and select actions. open() stores
 * two places, so the second, with the higher id, becomes row 0. rowMenu reaches a row's popup
 * through a freshly built row view, calls the popup's listener directly, then idles so dialogs and
 * list refreshes appear.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class LocationListActivityTest extends AppTest {
    LocationListActivity activity;
    ListView list;

    void open() {
        // Rows are stored before the activity is built, because the list is read when the activity
        // starts.
        HandleLiteSQL db = new HandleLiteSQL(app());
        db.add_item(new GPSLocationData("Home", "10.5", "106.5", "Dec 01,2026"));
        db.add_item(new GPSLocationData("Work", "11", "107", "Dec 02,2026"));
        activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        list = activity.findViewById(R.id.ListView_Main);
    }

    /** The row menu of the first row (Work), item id chosen. */
    void rowMenu(int id) {
        // getView with a null convertView builds a new row view for position 0, outside the list;
        // its more button still opens that row's popup.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.button_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly instead of showing the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    @Test
    public void listsHighestIdFirstAndReturnsTheTappedPlace() {
        open();
        assertEquals("Saved places", activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Work", ((GPSLocationData) list.getAdapter().getItem(0)).getLoc_Name());
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Home", result.getStringExtra("1"));
        assertEquals("10.5", result.getStringExtra("2"));
        assertEquals("106.5", result.getStringExtra("3"));
        assertTrue(activity.isFinishing());
    }

    /**
     * With nothing stored, a toast says so, and Up finishes without setting a result, which leaves
     * RESULT_CANCELED.
     */
    @Test
    public void emptyListSaysNoDataAndUpGoesBackWithoutResult() {
        activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Delete asks first: the title quotes the place name, and only the positive button removes the
     * place from both the list and the table.
     */
    @Test
    public void deleteAsksThenRemovesTheRowFromListAndDatabase() {
        open();
        rowMenu(R.id.context_menu_delete);
        assertEquals("Delete 'Work'!", dialogTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new HandleLiteSQL(app()).get_count());
        assertEquals("Home", new HandleLiteSQL(app()).get_all_item().get(0).getLoc_Name());
    }

    /**
     * 180.5 is beyond the longitude range and an empty field has no number. Both keep the dialog
     * open, toast the error and leave the table unchanged. -180 is accepted, so the lower bound is
     * inclusive.
     */
    @Test
    public void editRefusesBadLatitudeOrLongitudeThenUpdatesTheRow() {
        open();
        rowMenu(R.id.context_menu_edit);
        AlertDialog dialog = dialog();
        EditText longitude = dialog.findViewById(R.id.editText_edit_longitude);
        for (String bad : new String[]{"180.5", ""}) {
            longitude.setText(bad);
            click(AlertDialog.BUTTON_POSITIVE);
            assertTrue(dialog.isShowing());
            assertEquals("Can't update\nLatitude/Longitude is wrong.", ShadowToast.getTextOfLatestToast());
            assertEquals("107", new HandleLiteSQL(app()).get_all_item().get(0).getLoc_Long());
        }
        ((EditText) dialog.findViewById(R.id.editText_address)).setText("Office");
        longitude.setText("-180");
        click(AlertDialog.BUTTON_POSITIVE);
        // The new name and longitude are stored, while the creation stamp stays as it was.
        GPSLocationData row = new HandleLiteSQL(app()).get_all_item().get(0);
        assertEquals("Office", row.getLoc_Name());
        assertEquals("-180", row.getLoc_Long());
        assertEquals("Dec 02,2026", row.get_CreateAt());
        // Lets the list refresh, so the first visible row shows the new name.
        idle();
        assertEquals("Office", ((TextView) list.getChildAt(0).findViewById(R.id.textView_Adress)).getText().toString());
    }

    @Test
    public void selectAsksForGpsWhenOffElseReturnsTheRow() {
        open();
        device(false, 0, 0);
        rowMenu(R.id.context_menu_select);
        assertEquals("GPS is off. Click GPS settings to set it on.", dialogTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getResultIntent());

        device(true, 0, 0);
        rowMenu(R.id.context_menu_select);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Work", shadowOf(activity).getResultIntent().getStringExtra("1"));
        assertEquals("11", shadowOf(activity).getResultIntent().getStringExtra("2"));
        assertTrue(activity.isFinishing());
    }
}
