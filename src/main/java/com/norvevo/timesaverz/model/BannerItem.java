package com.norvevo.timesaverz.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvevo.timesaverz.db.Model;

@DatabaseTable(tableName = "banner")
public class BannerItem extends Model {

    /**
     * Column names are constants so that the annotations and query code can refer to the same
     * spelling.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BANNER_ID = "bannerID";
    public static final String COLUMN_BANNER_NAME = "bannerName";
    public static final String COLUMN_SERVICE_URL = "serviceURL";

    /**
     * The database assigns this key on insert; it stays 0 on an unsaved instance and is separate
     * from bannerID.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    int id;

    @DatabaseField(columnName = COLUMN_BANNER_ID)
    int bannerID;

    @DatabaseField(columnName = COLUMN_BANNER_NAME)
    String bannerName;

    @DatabaseField(columnName = COLUMN_SERVICE_URL)
    String serviceURL;

    public int getBannerID() {
        return bannerID;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public int getID() {
        return id;
    }
}
