/*
 * Shows the list-row layout as a screen by itself and underlines its address text by adding the
 * underline flag to the view's existing paint flags.
 */
package vn.synevel.etrack;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class LayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list_layout);
        TextView text = findViewById(R.id.textView_Adress);
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
