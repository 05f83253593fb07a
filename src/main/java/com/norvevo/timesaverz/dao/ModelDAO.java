package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.norvevo.timesaverz.db.Model;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Generic ORMLite access to the tables of TimesaverzDatabase, and the base of the table-specific
 * DAOs. Every table's id is an int column, so the DAOs are keyed by Integer. Methods throw
 * SQLException when the database does.
 */
public class ModelDAO {

    private final OrmLiteSqliteOpenHelper dbHelper;

    /**
     * @param dbHelper the open helper of the database (TimeSaverzApplication.getDatabase())
     */
    public ModelDAO(OrmLiteSqliteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * @return the open helper this DAO works on
     */
    public OrmLiteSqliteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * @param modelClass the mapped class of a table
     * @param <T>        the mapped type
     * @return the ORMLite DAO of that table (cached by ORMLite)
     * @throws SQLException if the DAO cannot be made
     */
    public <T> Dao<T, Integer> getModelDao(Class<T> modelClass) throws SQLException {
        return dbHelper.getDao(modelClass);
    }

    /**
     * @param id         the row's id
     * @param modelClass the mapped class of the table
     * @param <T>        the mapped type
     * @return the row with that id, or null if there is none
     * @throws SQLException if the query fails
     */
    public <T> T getModelById(int id, Class<T> modelClass) throws SQLException {
        return getModelDao(modelClass).queryForId(id);
    }

    /**
     * @param modelClass the mapped class of the table
     * @param <T>        the mapped type
     * @return every row of the table
     * @throws SQLException if the query fails
     */
    public <T> List<T> getAllModelList(Class<T> modelClass) throws SQLException {
        return getModelDao(modelClass).queryForAll();
    }

    /**
     * @param modelClass the mapped class of the table; a subclass of Model, which has the active
     *                   column
     * @param <T>        the mapped type
     * @return the rows whose active column is true
     * @throws SQLException if the query fails
     */
    public <T> List<T> getActiveModelList(Class<T> modelClass) throws SQLException {
        return getModelDao(modelClass).queryForEq(Model.COLUMN_ACTIVE, true);
    }

    /**
     * @param modelClass the mapped class of the table
     * @return the number of rows in the table
     * @throws SQLException if the query fails
     */
    public int getCountOfModels(Class<?> modelClass) throws SQLException {
        return (int) getModelDao(modelClass).countOf();
    }

    /**
     * Inserts one new object. A generated id is written back into the object, so rows that refer
     * to it can be stored next.
     *
     * @param model the object to insert
     * @param <T>   its mapped type
     * @throws SQLException if the insert fails, for example when its id is already taken
     */
    @SuppressWarnings("unchecked")
    public <T> void persist(T model) throws SQLException {
        Dao<T, Integer> dao = getModelDao((Class<T>) model.getClass());
        dao.create(model);
    }

    /**
     * Stores every object of the list in one transaction: each is inserted (its generated id
     * written back), or updates the row that already has its id, so a list synced again replaces
     * the rows it had stored. An empty list does nothing.
     *
     * @param models the objects to store, all of one mapped type
     * @param <T>    their mapped type
     * @throws SQLException if one of them cannot be stored
     */
    @SuppressWarnings("unchecked")
    public <T> void bulkPersist(final List<T> models) throws SQLException {
        if (models == null || models.isEmpty()) {
            return;
        }
        final Dao<T, Integer> dao = getModelDao((Class<T>) models.get(0).getClass());
        callInTransaction(dao, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (T model : models) {
                    dao.createOrUpdate(model);
                }
                return null;
            }
        });
    }

    /**
     * Removes one object's row. A hard delete deletes the row; otherwise a Model is only marked
     * inactive, so it drops out of getActiveModelList but stays in the table.
     *
     * @param model      the object to remove
     * @param hardDelete true to delete the row, false to mark it inactive
     * @param <T>        its mapped type
     * @throws SQLException if the delete or update fails
     */
    @SuppressWarnings("unchecked")
    public <T> void remove(T model, boolean hardDelete) throws SQLException {
        Dao<T, Integer> dao = getModelDao((Class<T>) model.getClass());
        removeWith(dao, model, hardDelete);
    }

    /**
     * Removes every object of the list, as remove does, in one transaction. An empty list does
     * nothing.
     *
     * @param models     the objects to remove, all of one mapped type
     * @param hardDelete true to delete the rows, false to mark them inactive
     * @param <T>        their mapped type
     * @throws SQLException if one of them cannot be removed
     */
    @SuppressWarnings("unchecked")
    public <T> void bulkDelete(final List<T> models, final boolean hardDelete) throws SQLException {
        if (models == null || models.isEmpty()) {
            return;
        }
        final Dao<T, Integer> dao = getModelDao((Class<T>) models.get(0).getClass());
        callInTransaction(dao, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (T model : models) {
                    removeWith(dao, model, hardDelete);
                }
                return null;
            }
        });
    }

    /**
     * Deletes every row of the table; the table itself stays.
     *
     * @param modelClass the mapped class of the table
     * @throws SQLException if the table cannot be cleared
     */
    public void clear(Class<?> modelClass) throws SQLException {
        TableUtils.clearTable(dbHelper.getConnectionSource(), modelClass);
    }

    private static <T> void removeWith(Dao<T, Integer> dao, T model, boolean hardDelete)
            throws SQLException {
        if (hardDelete || !(model instanceof Model)) {
            dao.delete(model);
        } else {
            ((Model) model).setActive(false);
            dao.update(model);
        }
    }

    private static <T> void callInTransaction(Dao<T, Integer> dao, Callable<Void> work)
            throws SQLException {
        try {
            dao.callBatchTasks(work);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
