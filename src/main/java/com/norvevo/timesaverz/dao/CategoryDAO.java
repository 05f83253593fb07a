/*
 * Looks up categories within one super category. One method lists them in display order; the other
 * finds a single category by a loosely matched name.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.CategoryItem;

import java.sql.SQLException;
import java.util.List;

public class CategoryDAO extends ModelDAO {
	
	public CategoryDAO(OrmLiteSqliteOpenHelper helper) 
	{
		super(helper);
	}
	
	/*
	 * Categories flagged as new come first, then ascending priority
	 */
	public List<CategoryItem> getCategoriesBySupercategoryIDAndCustomOrdering(int superCategoryID) throws SQLException
	{
		Dao<CategoryItem,Integer> dao = getDbHelper().getDao(CategoryItem.class);
		QueryBuilder<CategoryItem,Integer> qb = dao.queryBuilder();
		Where<CategoryItem,Integer> where = qb.where();
		where.eq("superCategoryItem",superCategoryID);
		qb.setWhere(where);
		qb.orderBy("showNewFlag", false).orderBy("priority", true);
		return dao.query(qb.prepare());
	}
	
	public CategoryItem getCategoryByCategoryNameAndSuperCategoryID(String categoryName, int superCategoryID) throws SQLException
	{
		Dao<CategoryItem,Integer> dao = getDbHelper().getDao(CategoryItem.class);
		QueryBuilder<CategoryItem,Integer> qb = dao.queryBuilder();
		Where<CategoryItem,Integer> where = qb.where();
		where.and(where.eq("superCategoryItem",superCategoryID), where.or(where.like("categoryName", categoryName.replaceAll("-", "%")), where.like("categoryName", categoryName.replaceAll("-", "%")+" ")));
		qb.setWhere(where);
		// Returns null when nothing matches, and only the first row when several do.
		return dao.queryForFirst(qb.prepare());
	}
	


}
