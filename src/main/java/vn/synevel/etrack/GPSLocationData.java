/*
 * Holds one saved place as text fields (name, latitude, longitude, creation time) plus an optional
 * ID and a geocoded address, carried between HandleLiteSQL rows and the list screen. Coordinates
 * stay strings; nothing here parses or range-checks them.
 */
package vn.synevel.etrack;

public class GPSLocationData
{
        /**
         * Boxed so it can be null: the four-argument constructor leaves it null, add_item then
         * stores NULL, and SQLite assigns the row id for the INTEGER PRIMARY KEY column.
         */
        private Integer Loc_ID;
        private String Loc_Name;
        private String Loc_Lati;
        private String Loc_Long;
        private String CreateAt;
        /**
         * Set by neither constructor and never written by HandleLiteSQL, so it is filled only
         * through its setter and is lost when a place is saved.
         */
        private String Address_By_Google;

        public String getAddress_By_Google() {
            return Address_By_Google;
        }

        public void setAddress_By_Google(String address_By_Google) {
            Address_By_Google = address_By_Google;
        }

    public  GPSLocationData()
    {}
        /**
         * Used by get_item when a stored row is read back with its known ID.
         */
        public GPSLocationData(Integer Loc_ID,String Loc_Name,String Loc_Lati,String Loc_Long,String CreateAT)
    {

        this.Loc_ID = Loc_ID;
        this.Loc_Name = Loc_Name;
        this.Loc_Lati = Loc_Lati;
        this.Loc_Long = Loc_Long;
        this.CreateAt = CreateAT;
    }
    public GPSLocationData(String Loc_Name,String Loc_Lati,String Loc_Long,String CreatedAt)
    {


        this.Loc_Name = Loc_Name;
        this.Loc_Lati = Loc_Lati;
        this.Loc_Long = Loc_Long;
        this.CreateAt = CreatedAt ;
    }

    public void set_Loc_ID(Integer loc_ID) {
        this.Loc_ID = loc_ID;
    }
    public void set_Loc_Name(String Loc_Name) {
        this.Loc_Name = Loc_Name;
    }
    public void setLoc_Lati(String Loc_Lati) {
        this.Loc_Lati = Loc_Lati;
    }
    public void setLoc_CreateAt(String Time) {
        this.CreateAt = Time;
    }
    public void setLoc_Long(String Loc_Long) {
        this.Loc_Long = Loc_Long;
    }
    public Integer getLoc_ID() {
        return Loc_ID;
    }
    public String getLoc_Name() {
        return Loc_Name;
    }
    public String getLoc_Lati() {
        return Loc_Lati;
    }
    public String getLoc_Long() {
        return Loc_Long;
    }
    public String get_CreateAt() {
        return CreateAt;
    }
}
