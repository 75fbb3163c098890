/*
 * Lists saved places from HandleLiteSQL, newest first, and hands the tapped one back to the
 * activity that started this one for a result. Tapping a row puts its name, latitude and longitude
 * into the result intent under the keys "1", "2" and "3", sets RESULT_OK and finishes. Leaving
 * through Back or Up sets no result, so the caller gets the default canceled result with no data.
 */
package vn.synevel.etrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class LocationListActivity extends AppCompatActivity {
    ListView listView = null ;
    ArrayList<GPSLocationData> gpsLocationData =null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        setTitle(getString(R.string.Like_location));
        listView = findViewById(R.id.ListView_Main);
        gpsLocationData = new ArrayList<GPSLocationData>();

        HandleLiteSQL db = new HandleLiteSQL(this);
        // get_all_item returns a new list, empty when no places are saved, so adapter positions
        // follow its descending-ID order.
        gpsLocationData = db.get_all_item();
        final LocationListActivity_Adapter listLocationActivityListAdapter = new LocationListActivity_Adapter(this, R.layout.activity_location_list_layout, gpsLocationData);
        listView.setAdapter(listLocationActivityListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                // Back to main activity
                Intent BackIntent = new Intent();
                // The receiving activity must read exactly these bare keys; the coordinates travel
                // as the stored strings, not as numbers.
                BackIntent.putExtra("1", listLocationActivityListAdapter.getItem(position).getLoc_Name());
                BackIntent.putExtra("2", listLocationActivityListAdapter.getItem(position).getLoc_Lati());
                BackIntent.putExtra("3", listLocationActivityListAdapter.getItem(position).getLoc_Long());

                setResult(Activity.RESULT_OK, BackIntent);
                finish();
            }
        });

        // An empty table still shows the empty list, and this toast is the only feedback.
        if (listLocationActivityListAdapter.getCount() == 0)
        {
            Toast toast = Toast.makeText(this, "No data", Toast.LENGTH_SHORT);
            toast.show();
        }
       }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    // Up acts like Back, finishing without a result instead of navigating to a
                    // parent activity.
                    onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
}
