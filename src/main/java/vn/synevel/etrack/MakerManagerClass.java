package vn.synevel.etrack;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.ValueEventListener;

/**
 * Keeps a map marker, the Firebase listeners that feed it (the member's data and the count of
 * that member's chats) and the account key it belongs to together in one object.
 */
public class MakerManagerClass {

    private String google_acount = "";
    private ValueEventListener valueEventListener = null;
    private Marker marker = null;
    private ValueEventListener msgCountListener = null;

    public MakerManagerClass(String google_acount, ValueEventListener valueEventListener, Marker marker, ValueEventListener msgCountListener) {
        this.valueEventListener = valueEventListener;
        this.msgCountListener = msgCountListener;
        this.marker = marker;
        this.google_acount = google_acount;
    }

    public ValueEventListener getValueEventListener() {
        return valueEventListener;
    }

    public void setValueEventListener(ValueEventListener valueEventListener) {
        this.valueEventListener = valueEventListener;
    }

    public ValueEventListener getMsgCountListener() {
        return msgCountListener;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public String getGoogle_acount() {
        return google_acount;
    }

    public void setGoogle_acount(String google_acount) {
        this.google_acount = google_acount;
    }
}
