package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.List;

public class SuperCategoryDAO extends ModelDAO
{
    /**
     * @param dbHelper the database helper used to obtain DAOs.
     */
    public SuperCategoryDAO(final OrmLiteSqliteOpenHelper dbHelper)
    {
        super(dbHelper);
    }
    
    /**
     * Finds a super category by name, treating dashes as wildcards.
     *
     * @param superCategoryName the name to look up.
     * @return the first matching super category, or null if none matches.
     * @throws java.sql.SQLException if the super category could not be returned.
     */
    public SuperCategoryItem getSuperCategoryBySuperCategoryName(final String superCategoryName) throws SQLException
    {
        SuperCategoryItem superCategoryItem;
        
        final Dao<SuperCategoryItem, Integer> superCategoryDao = getDbHelper().getDao(SuperCategoryItem.class);
        
        final QueryBuilder<SuperCategoryItem, Integer> queryBuilder = superCategoryDao.queryBuilder();
        
        // Each dash becomes a % wildcard, so "home-care" matches "home care", "home&care" or
        // "homecare". The second pattern also accepts names stored with one trailing space.
        // SQLite's LIKE ignores ASCII case, and an underscore in the name matches any single
        // character. A null name throws NullPointerException here.
        final Where<SuperCategoryItem, Integer> where = queryBuilder.where();
        
        where.like("superCategoryName", superCategoryName.replaceAll("-", "%")).or()
            .like("superCategoryName", superCategoryName.replaceAll("-", "%") + " ");
        
        queryBuilder.setWhere(where);
        
        // Returns null when nothing matches. No ordering is set, so with several matches the row
        // returned is not fixed.
        superCategoryItem = superCategoryDao.queryForFirst(queryBuilder.prepare());
        
        return superCategoryItem;
    }
    
    /**
     * Returns all super categories, flagged-as-new ones first, then by ascending priority.
     */
    public List<SuperCategoryItem> getSuperCategoryByCustomOrdering() throws SQLException {
        List<SuperCategoryItem> superCategoryItems;

        final Dao<SuperCategoryItem, Integer> superCategoryDao = getDbHelper().getDao(SuperCategoryItem.class);

        final QueryBuilder<SuperCategoryItem, Integer> queryBuilder = superCategoryDao.queryBuilder();

        // The first orderBy call is the primary sort key: higher showNewFlag values come first,
        // and priority only breaks ties among equal flags.
        queryBuilder.orderBy("showNewFlag", false);
        queryBuilder.orderBy("priority", true);

        superCategoryItems = superCategoryDao.query(queryBuilder.prepare());

        return superCategoryItems;
    }
}
