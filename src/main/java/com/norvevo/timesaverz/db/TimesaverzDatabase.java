/*
 * ORMLite-backed SQLite open helper that defines the app's schema as a fixed list of entity
 * classes, creates every listed table when the database file is first made, and on a version
 * change clears master data and drops and recreates the tables tied to the starting version. The
 * raw SQLiteDatabase handle is kept in a static field that onCreate, onUpgrade and getInstance
 * write and isTableExists reads, so every instance shares it. The static table list is filled only
 * by the constructor, so resetDatabase depends on an instance having been built first; before that
 * the list is null.
 */
package com.norvevo.timesaverz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.BannerItem;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.FrequencyItem;
import com.norvevo.timesaverz.model.QuantityItem;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds all the information about database tables. 
 * A database is created and updated from this class.
 * A list of all database table are mentioned.
 */
public class TimesaverzDatabase extends OrmLiteSqliteOpenHelper {

    private final static String TAG = TimesaverzDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "TimesaverzDatabase.sqlite";

    /**
     * Raising this makes Android call onUpgrade with the stored version as oldVersion; each
     * onUpgrade branch lists its accepted new versions explicitly and none goes past 13, so for
     * any other pair no branch runs and the schema is left unchanged.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Static and shared; the order of the classes here is the order in which onCreate and
     * resetDatabase create tables.
     */
    @SuppressWarnings("rawtypes")
    private static List<Class> tableList;
    
    /**
     * Taken from getConnectionSource() at construction; Model.drop and Model.create reach the
     * database through this getter rather than through a source passed to them.
     */
    private ConnectionSource connection;

    /**
     * One handle shared by all instances; the first of onCreate, onUpgrade or getInstance to run
     * sets it, and later calls to onCreate or onUpgrade overwrite it.
     */
    private static SQLiteDatabase sqLiteDatabase;

    public ConnectionSource getConnection() {
        return connection;
    }

    public void setConnection(ConnectionSource connection) {
        this.connection = connection;
    }

    public TimesaverzDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        connection = getConnectionSource();
        
        // A fresh list is assigned on each construction, so building a second instance replaces
        // the list instead of adding the classes twice.
        tableList = new ArrayList<>();
        tableList.add(SuperCategoryItem.class);
        tableList.add(CategoryItem.class);
        tableList.add(SubCategoryItem.class);
        tableList.add(SubCategoryVariableItem.class);
        tableList.add(FrequencyItem.class);
        tableList.add(BannerItem.class);
        tableList.add(CartItem.class);
        tableList.add(CustomisationData.class);
        tableList.add(QuantityItem.class);
    }

    /**
     * Android calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource) {
        // A single try covers the loop, so a failing createTable logs the error and skips the
        // remaining tables while keeping those already created.
        try {
            // Keeping the handle here lets getInstance and isTableExists reuse it without opening
            // the database again.
            TimesaverzDatabase.sqLiteDatabase = sqLiteDatabase;
            for (Class tableClass : tableList) {
                TableUtils.createTable(connectionSource, tableClass);

            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Only the branch for the exact oldVersion runs, and each one first calls
     * clearMasterDataTables, then drops the listed tables, recreates them and creates the
     * QuantityItem table. For example, going from 9 to 13 drops and recreates CartItem,
     * CategoryItem and BannerItem and creates QuantityItem, while SuperCategoryItem,
     * SubCategoryItem, SubCategoryVariableItem, CustomisationData and FrequencyItem keep their
     * tables. FrequencyItem is not dropped in any branch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        TimesaverzDatabase.sqLiteDatabase = sqLiteDatabase;
        // Only the starting version with newVersion between 2 and 13 is checked; an old version of
        // 13 or more, or a downgrade, matches nothing here.
        if (oldVersion == 1 && (newVersion == 2 || newVersion == 3
                || newVersion == 4 || newVersion == 5 || newVersion == 6
                || newVersion == 7 || newVersion == 8 || newVersion == 9 || newVersion == 10 || newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                // Master data is cleared before any table is touched, in every branch.
                TimeSaverzApplication.clearMasterDataTables();
                
                // Only the branch for version 1 drops SuperCategoryItem.
                TableUtils.dropTable(connectionSource, SuperCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);
                
                TableUtils.createTable(connectionSource, SuperCategoryItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                // QuantityItem is created without a prior drop, so createTable assumes that table
                // is absent; if it exists, the SQLException ends the branch at this step.
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                // The exception is logged and not rethrown, so SQLiteOpenHelper still records the
                // new version and the skipped steps are not retried on the next open.
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 2
                && (newVersion == 3 || newVersion == 4 || newVersion == 5
                || newVersion == 6 || newVersion == 7 || newVersion == 8
                || newVersion == 9 || newVersion == 10
                || newVersion == 11 || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 2 onward SuperCategoryItem is kept with its rows.
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);
                
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 3 && (newVersion == 4 || newVersion == 5 || newVersion == 6 || newVersion == 7
                || newVersion == 8 || newVersion == 9 || newVersion == 10 || newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 3 the branch does the same drops and creates as from version 2.
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);

                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 4 && (newVersion == 5 || newVersion == 6
                || newVersion == 7 || newVersion == 8
                || newVersion == 9 || newVersion == 10
                || newVersion == 11 || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 4 the same six tables are rebuilt, only in a different order, which
                // has no effect on the result.
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);

                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 5 && (newVersion == 6 || newVersion == 7
                || newVersion == 8 || newVersion == 9 || newVersion == 10
                || newVersion == 11 || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();
                
                // From version 5 the same six tables as from versions 2 to 4 are rebuilt.
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);
                
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 6 && (newVersion == 7 || newVersion == 8 || newVersion == 9 || newVersion == 10
                || newVersion == 11 || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 6 the same six tables are rebuilt, beginning with SubCategoryItem.
                TableUtils.dropTable(connectionSource, SubCategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, SubCategoryVariableItem.class, false);
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);
                
                TableUtils.createTable(connectionSource, SubCategoryItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, SubCategoryVariableItem.class);
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 7 && (newVersion == 8 || newVersion == 9 || newVersion == 10 || newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 7 SubCategoryItem and SubCategoryVariableItem are no longer rebuilt
                // and keep their rows.
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);
                
                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 8 && (newVersion == 9 || newVersion == 10 || newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 8 the same four tables as from version 7 are rebuilt.
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, CustomisationData.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);

                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, CustomisationData.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 9 && (newVersion == 10 || newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 9 CustomisationData is kept as well; only CartItem, CategoryItem
                // and BannerItem are rebuilt.
                TableUtils.dropTable(connectionSource, CartItem.class, false);
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);

                TableUtils.createTable(connectionSource, CartItem.class);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 10 && (newVersion == 11
                || newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 10 CartItem is kept too, so cart rows survive this upgrade.
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.dropTable(connectionSource, BannerItem.class, false);

                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, BannerItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);

            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 11 && (newVersion == 12 || newVersion == 13)) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 11 only CategoryItem is rebuilt; the single try means a failing
                // drop also skips the QuantityItem creation.
                TableUtils.dropTable(connectionSource, CategoryItem.class, false);
                TableUtils.createTable(connectionSource, CategoryItem.class);
                TableUtils.createTable(connectionSource, QuantityItem.class);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (oldVersion == 12 && newVersion == 13) {
            try {
                TimeSaverzApplication.clearMasterDataTables();

                // From version 12 no table is dropped; the only schema change is adding the
                // QuantityItem table.
                TableUtils.createTable(connectionSource, QuantityItem.class);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Clears all the tables.
     */
    public static void resetDatabase() {
        // Works through the Model helpers, which use the application database's connection, and
        // reads the static tableList, so an instance must have been constructed or the loop throws
        // NullPointerException.
        Log.d(TAG, "Clearing the tables");

        try {
            // Every table is dropped before any is created, because Model.create fails on a table
            // that still exists.
            for (Class tableClass : tableList) {
                // Drop errors are not ignored, so a missing table throws and jumps to the catch,
                // leaving later tables undropped and none recreated.
                Model.drop(tableClass);
            }

            for (Class tableClass : tableList) {
                Model.create(tableClass);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public static boolean isTableExists() {

        // Goes through getInstance so the handle is opened on demand when no open-helper callback
        // has stored one yet.
        sqLiteDatabase = getInstance();
        if (sqLiteDatabase != null) {
                // Looks up the table named quantity in sqlite_master; DISTINCT limits the result
                // to at most one row.
                Cursor cursor = sqLiteDatabase.rawQuery(
                        "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = 'quantity'", null);
            if (cursor != null) {
                // A count above zero means the table exists; the cursor is closed before returning
                // on both paths.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        }
        return false;
    }

    public static SQLiteDatabase getInstance() {
        // A readable database is opened only when no handle is cached; after that the same object
        // is returned, including one stored by onCreate or onUpgrade.
        if (sqLiteDatabase == null) {
            sqLiteDatabase = TimeSaverzApplication.getDatabase().
                    getReadableDatabase();
        }
        return sqLiteDatabase;
    }
}
