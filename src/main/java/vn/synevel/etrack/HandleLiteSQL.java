/*
 * Owns the app's SQLite database through SQLiteOpenHelper and offers helpers for four tables:
 * Location (saved places with integer ID), Info (name/value pairs such as the okdate license
 * expiry and the login email and username), Contact (keyed by email) and Msg (chat messages per
 * email). Each helper opens the database, builds ContentValues or a selection with ? arguments,
 * and maps cursor columns by position to GPSLocationData, DataContact or DataChatMessage. The
 * license methods share one yyyyMMddHHmmss text format: onCreate and update_lisence_date write it,
 * while check_valied_lisence and get_lisence_datetime parse it.
 */
package vn.synevel.etrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HandleLiteSQL extends SQLiteOpenHelper {
    /**
     * Used only for the toasts shown in onUpgrade.
     */
    Context context;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops only Location, so saved
     * places are lost while Info, Contact and Msg rows survive.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "eTrackLocator";

    // Location table name
    private static final String TABLE_NAME = "Location";

    // Location Table Columns names
    private static final String C_ID = "ID";
    private static final String C_ADRESS = "Adress";
    private static final String C_LATI = "Lati_Data";
    private static final String C_LONG = "Long_Data";
    private static final String C_CREATED = "Created";

    private static final String TABLE_INFO_NAME = "Info";
    private static final String C_INFO_NAME = "Name";
    private static final String C_INFO_VALUE = "Value";

    private static final String TABLE_CONTACT_NAME = "Contact";
    private static final String C_CONTACT_NAME = "Name";
    private static final String C_CONTACT_EMAIL = "Email";
    private static final String C_CONTACT_PHONE = "Phone";

    private static final String TABLE_MSG_NAME = "Msg";
    /**
     * Column order in the CREATE statement (Id, Email, Phone, TIME, TYPE) is the order
     * msg_get_all_item reads by index 0 to 4.
     */
    private static final String C_MSG_ID = "Id";
    private static final String C_MSG_EMAIL = "Email";
    private static final String C_MSG_TXT = "Phone";
    private static final String C_MSG_TIME = "TIME";
    private static final String C_MSG_FLAG_GET = "TYPE";

    public HandleLiteSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context ;
    }

    /**
     * Runs once, when the database file is first created, and again from onUpgrade, where Info,
     * Contact and Msg still exist and are kept. It also seeds the okdate Info row that the license
     * methods read; an existing okdate row is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Location
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME  + "("

                + C_ID + " INTEGER PRIMARY KEY," + C_ADRESS  + " TEXT,"
                + C_LATI + " TEXT," + C_LONG + " TEXT,"
                + C_CREATED + " TEXT"
                +")";
        // Plain CREATE TABLE without IF NOT EXISTS; it works when called from onUpgrade only
        // because Location has just been dropped.
        db.execSQL(CREATE_TABLE);
        //Info
        String CREATE_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_INFO_NAME   + "("
                + C_INFO_NAME + " TEXT PRIMARY KEY," + C_INFO_VALUE  + "  TEXT"
                +")";
        db.execSQL(CREATE_INFO_TABLE);
        //Contact
        String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_NAME  + "("
                + C_CONTACT_NAME + " TEXT,"
                + C_CONTACT_EMAIL + "  TEXT PRIMARY KEY,"
                + C_CONTACT_PHONE + " TEXT"
                +")";
        db.execSQL(CREATE_CONTACT_TABLE);
        //Msg
        String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MSG_NAME  + "("
                + C_MSG_ID + " TEXT,"
                + C_MSG_EMAIL + " TEXT,"
                + C_MSG_TXT + "  TEXT," + C_MSG_TIME +  " INTEGER,"
                + C_MSG_FLAG_GET + " TEXT"
                +")";
        db.execSQL(CREATE_MSG_TABLE);

        // Initial license expiry: 120 seconds from now
        Calendar cal = Calendar.getInstance();
        // A fresh install therefore passes check_valied_lisence for two minutes unless
        // update_lisence_date extends it.
        cal.add(Calendar.SECOND,120);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String datetime_str = dateFormat.format(cal.getTime());
        ContentValues values = new ContentValues();
        values.put(C_INFO_NAME,"okdate");
        values.put(C_INFO_VALUE, datetime_str);
        // When an okdate row already exists the primary-key conflict makes db.insert return -1,
        // which is ignored here.
        db.insert(TABLE_INFO_NAME, null, values); //the insert one field of the table Info is called okdate
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        Toast t = Toast.makeText(context, "Drop database Ok", Toast.LENGTH_SHORT);
        t.show();
        // The drop must come before onCreate, because the Location CREATE there would fail with
        // table already exists.
        onCreate(db);

        t = Toast.makeText(context, "Create database Ok", Toast.LENGTH_SHORT);
        t.show();
    }
    /**
     * A null Loc_ID lets SQLite assign the next row id; a duplicate non-null ID makes insert
     * return -1, which is discarded, so that row is not saved.
     */
    public void add_item(GPSLocationData data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_ID, data.getLoc_ID());
        values.put(C_ADRESS, data.getLoc_Name());
        values.put(C_LATI, data.getLoc_Lati());
        values.put(C_LONG, data.getLoc_Long());
        values.put(C_CREATED, data.get_CreateAt());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }
    /**
     * Email is the primary key, so adding an existing email does not replace the old row; name or
     * phone changes go through contact_update_item.
     */
    public void contact_add_item(DataContact data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_CONTACT_NAME, data.getName());
        values.put(C_CONTACT_EMAIL, data.getEmail());
        values.put(C_CONTACT_PHONE,data.getPhone());

        // Inserting Row
        db.insert(TABLE_CONTACT_NAME, null, values);
    }
    /**
     * Msg has no key, so inserting the same message twice yields two rows.
     */
    public void msg_add_item(DataChatMessage data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_MSG_ID, data.getMgsID());
        values.put(C_MSG_EMAIL, data.getMsgEmail());
        values.put(C_MSG_TXT,data.getMsgText());
        values.put(C_MSG_TIME,data.getMsgTime());
        values.put(C_MSG_FLAG_GET,data.getMsgType());
        // Inserting Row
        db.insert(TABLE_MSG_NAME, null, values);
    }

/**
 * The ID must exist: with no matching row moveToFirst returns false and reading column 0 throws.
 * Columns come back in the order listed in the query, matching the five-argument constructor.
 */
public GPSLocationData get_item(int id) {

    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME,
            new String[]{C_ID, C_ADRESS,C_LATI,C_LONG,C_CREATED}, C_ID + "=?",
            new String[]{String.valueOf(id)}, null, null, null, null);
    GPSLocationData data =null;
    if (cursor != null)
    {
        cursor.moveToFirst();
        data =
                new GPSLocationData(Integer.parseInt
                        (cursor.getString(0)),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4)
                );
        cursor.close();
    }

    // return data
    return data;
}
/**
 * Returns one email's messages sorted by Id ascending; Id is TEXT, so ordering is by string, e.g.
 * "10" sorts before "9". An email with no messages yields an empty list.
 */
public ArrayList<DataChatMessage> msg_get_all_item(String Email)
{

    String selectQuery = "SELECT * FROM " + TABLE_MSG_NAME + " ORDER BY " + C_MSG_ID +  " ASC";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);
    cursor.close();
    // String.valueOf on a null Email produces the text "null", which matches only rows storing
    // that literal text.
    cursor = db.query(TABLE_MSG_NAME,
            new String[]{C_MSG_ID, C_MSG_EMAIL,C_MSG_TXT,C_MSG_TIME,C_MSG_FLAG_GET}, C_MSG_EMAIL + "=?",
            new String[]{String.valueOf(Email)},null, null,  C_MSG_ID , null);

    ArrayList<DataChatMessage> list = new ArrayList<DataChatMessage>();
    // looping through all rows and adding to list
    if (cursor.moveToFirst())
    {
        do {
            DataChatMessage data = new DataChatMessage();
            data.setMgsID(cursor.getString(0));
            data.setMsgEmail(cursor.getString(1));
            data.setMsgText(cursor.getString(2));
            // TIME is an INTEGER column read with getString, so the setter receives the number's
            // decimal text.
            data.setMsgTime(cursor.getString(3));
            data.setMsgType(cursor.getString(4));
            // Adding message to list
            list.add(data);
        } while (cursor.moveToNext());
    }
    cursor.close();
    return  list;
}
/**
 * Newest first by descending ID. Columns are read by index, relying on SELECT * returning them in
 * CREATE order: ID, Adress, Lati_Data, Long_Data, Created; parseInt on column 0 works because that
 * key is never NULL.
 */
public ArrayList<GPSLocationData> get_all_item()
{
    ArrayList<GPSLocationData> list = new ArrayList<GPSLocationData>();
    String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + C_ID + " DESC";
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);
    // looping through all rows and adding to list
    if (cursor.moveToFirst())
    {
        do {
            GPSLocationData data = new GPSLocationData();
            data.set_Loc_ID(Integer.parseInt(cursor.getString(0)));
            data.set_Loc_Name(cursor.getString(1));
            data.setLoc_Lati(cursor.getString(2));
            data.setLoc_Long(cursor.getString(3));
            data.setLoc_CreateAt(cursor.getString(4));

            // Adding location to list
            list.add(data);
        } while (cursor.moveToNext());
    }
    cursor.close();
    return  list;
}
    /**
     * Sorted by name descending in SQLite's default binary collation, so "bob" comes before
     * "Alice" because lowercase letters have higher codes; indices 0 to 2 are Name, Email, Phone
     * in CREATE order.
     */
    public ArrayList<DataContact> contact_get_all_item()
    {
        ArrayList<DataContact> list = new ArrayList<DataContact>();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACT_NAME + " ORDER BY " + C_CONTACT_NAME + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do {
                DataContact data = new DataContact();

                data.setName(cursor.getString(0));
                data.setEmail(cursor.getString(1));
                data.setPhone(cursor.getString(2));

                // Adding contact to list
                list.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return  list;
    }
/**
 * Rewrites address and coordinates of the row with this ID and leaves Created untouched. It
 * returns the number of rows changed: 0 when the ID is absent, and also 0 for a null ID, which
 * becomes the text "null".
 */
public int update_item(GPSLocationData data)
{
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(C_ADRESS, data.getLoc_Name());
    values.put(C_LATI, data.getLoc_Lati());
    values.put(C_LONG, data.getLoc_Long());
    return db.update(TABLE_NAME, values, C_ID + " = ?",   new String[]{String.valueOf(data.getLoc_ID())});

}
    /**
     * Email is the key, so it cannot be changed here; only name and phone are rewritten, and the
     * return value is 0 or 1 rows.
     */
    public int contact_update_item(DataContact data)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(C_CONTACT_NAME, data.getName());
        values.put(C_CONTACT_PHONE, data.getPhone());
        return db.update(TABLE_CONTACT_NAME, values, C_CONTACT_EMAIL + " = ?",   new String[]{String.valueOf(data.getEmail())});

    }
    public void delete_item(GPSLocationData data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, C_ID + " = ?",         new String[] { String.valueOf(data.getLoc_ID()) });

    }
    /**
     * Removes every message stored under that email, not only the one passed in; its Id is
     * ignored.
     */
    public void msg_delete_item(DataChatMessage data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MSG_NAME, C_MSG_EMAIL + " = ?",  new String[] { String.valueOf(data.getMsgEmail()) });

    }
    public void contact_delete_item(DataContact data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACT_NAME, C_CONTACT_EMAIL + " = ?",  new String[] { String.valueOf(data.getEmail()) });

    }

    /**
     * Counts by loading all Location rows and reading the cursor's size.
     */
    public int get_count()
    {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
    public int contact_get_count()
    {
        String countQuery = "SELECT  * FROM " + TABLE_CONTACT_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
    /**
     * Empties Location but keeps the table; a failure either opening the database or running the
     * statement is reported as false instead of an exception.
     */
    public boolean erase()
    {
        String deleteQuery = "DELETE FROM " + TABLE_NAME +";";
        boolean isOK = true ;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery);
        }
        catch(Exception ex)
        {
            isOK =false ;
        }
        return isOK;
    }

    //Information
    public int update_lisence_date()
    {
        // The new expiry is ten minutes from now, not ten minutes past the old expiry: called at
        // 12:00:00 with an expiry at 12:05:00 it becomes 12:10:00. It returns rows updated, 0 if
        // the okdate row is missing.
        Integer add_min = 10 ;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE,add_min);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime_str = dateFormat.format(cal.getTime());

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_INFO_VALUE, datetime_str);

        return db.update(TABLE_INFO_NAME, values, C_INFO_NAME + " = ?",   new String[]{"okdate"});
    }
    public boolean check_valied_lisence()
    {
        // Assumes the okdate row exists, as seeded by onCreate; the stored text is parsed in the
        // default time zone, the same one it was formatted in.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INFO_NAME,
                new String[]{C_INFO_NAME, C_INFO_VALUE}, C_INFO_NAME + "=?",
                new String[]{"okdate"}, null, null, null, null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            String	datetime_str = cursor.getString(1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date save_date ;
            try {
                save_date = dateFormat.parse(datetime_str);
                Date curr_date = new Date();
                // after is strict, so a current time exactly equal to the expiry still counts as
                // valid; an unparsable value falls through to return false.
                if(curr_date.after(save_date))
                    return false  ;
                else
                    return true ;
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    public String get_lisence_datetime()
    {
        // Reformats the stored yyyyMMddHHmmss text as "yyyy, MMM dd HH:mm:ss" with a
        // locale-dependent month abbreviation; on a parse failure the raw stored text is returned
        // instead.
        String after_format = "" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INFO_NAME,
                new String[]{C_INFO_NAME, C_INFO_VALUE}, C_INFO_NAME + "=?",
                new String[]{"okdate"}, null, null, null, null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            String	datetime_str = cursor.getString(1);
            after_format = datetime_str ;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date save_date ;
            try {
                save_date = dateFormat.parse(datetime_str);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy, MMM dd HH:mm:ss");
                after_format = outputFormat.format(save_date);
            } catch (ParseException e) {

            }
        }

        return after_format;
    }
    public int info_get_count()
    {
        String countQuery = "SELECT  * FROM " + TABLE_INFO_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
    public void add_system_login(String email,String username)
    {
        // Reuses one ContentValues, overwriting both keys before the second insert. Name is the
        // Info primary key, so a later call for an existing email or username row fails that
        // insert and the first value stays.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(C_INFO_NAME,"email");
        values.put(C_INFO_VALUE, email);
        db.insert(TABLE_INFO_NAME, null, values);


        values.put(C_INFO_NAME,"username");
        values.put(C_INFO_VALUE, username);
        db.insert(TABLE_INFO_NAME, null, values);
    }
    public String get_system_email()
    {
        // Returns an empty string rather than null when no email row exists; get_system_username
        // follows the same pattern for the username key.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INFO_NAME,
                new String[]{C_INFO_NAME, C_INFO_VALUE}, C_INFO_NAME + "=?",
                new String[]{"email"}, null, null, null, null);
        String ret="";
        if (cursor != null&& (cursor.getCount()>0) )
        {
            cursor.moveToFirst();
            ret = cursor.getString(1);
        }
        if (cursor != null) cursor.close();

        // return data
        return ret;
    }
    public String get_system_username()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_INFO_NAME,
                new String[]{C_INFO_NAME, C_INFO_VALUE}, C_INFO_NAME + "=?",
                new String[]{"username"}, null, null, null, null);
        String ret="";
        if (cursor != null&& (cursor.getCount()>0) )
        {
            cursor.moveToFirst();
            ret = cursor.getString(1);
        }
        if (cursor != null) cursor.close();

        // return data
        return ret;
    }

}
