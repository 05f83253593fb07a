/*
 * Base class for ORMLite-mapped entities that adds an integer version column and a boolean active
 * column to each subclass's table. It also offers static helpers that drop or create the table for
 * a given entity class. Both helpers go through the connection of the object returned by
 * TimeSaverzApplication.getDatabase(), so that object must exist before either is called.
 */
package com.norvevo.timesaverz.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;
import com.norvevo.timesaverz.app.TimeSaverzApplication;

import java.sql.SQLException;

public abstract class Model {
    /*
     * Declaring columns of application table.
     */
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_ACTIVE = "active";

    @DatabaseField(columnName = COLUMN_VERSION, canBeNull = true)
    private int version;

    /**
     * Active starts as true in two places: the field initializer covers objects built in code, and
     * the column default covers rows inserted without this column.
     */
    @DatabaseField(columnName = COLUMN_ACTIVE, canBeNull = true, defaultValue = "true", dataType = DataType.BOOLEAN)
    private boolean active = true;

    /**
     * Getters and setters.
     */
    public int getVersion()
    {
        return version;
    }

    public void setVersion(final int version)
    {
        this.version = version;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(final boolean active)
    {
        this.active = active;
    }


    /**
     * Drop application table.
     *
     * @param colClass
     * @throws java.sql.SQLException
     */
    public static void drop(Class colClass) throws SQLException {
        // Passing false for ignoreErrors makes ORMLite throw SQLException when the drop fails, for
        // example when the table does not exist, instead of swallowing the error.
        TableUtils.dropTable(TimeSaverzApplication.getDatabase()
                .getConnection(), colClass, false);
    }

    /**
     * Create application table.
     *
     * @param colClass
     * @throws java.sql.SQLException
     */
    public static void create(Class colClass) throws SQLException {
        // Uses createTable rather than createTableIfNotExists, so calling this for a table that
        // already exists raises SQLException; callers must drop first.
        TableUtils.createTable(
            TimeSaverzApplication.getDatabase().getConnection(), colClass);
    }
}
