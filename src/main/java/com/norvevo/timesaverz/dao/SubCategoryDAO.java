/*
 * Runs sub category queries for a category: an ordered listing, lookup by a loose name, distinct
 * group names, lookup by group name, and lookup through a join with the variable table. Each
 * method fetches its ORMLite Dao from the shared helper and builds its own query, so no state
 * carries over between calls.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;

import java.sql.SQLException;
import java.util.List;

public class SubCategoryDAO extends ModelDAO {


	public SubCategoryDAO(OrmLiteSqliteOpenHelper helper) 
	{
		super(helper);
	}

	/*
	 * Sub categories are returned in ascending priority
	 */
	public List<SubCategoryItem> getSubCategoriesByCategoryIDAndCustomOrdering(int categoryID) throws SQLException
	{
		Dao<SubCategoryItem,Integer> dao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryItem,Integer> where = qb.where();
		where.eq("categoryItem",categoryID);
		qb.setWhere(where);
		qb.orderBy("priority", true);
		return dao.query(qb.prepare());
	}
	public SubCategoryItem getSubCategoryByCategoryIDAndSubCategoryName(int categoryID , String subCategoryName) throws SQLException
	{
		Dao<SubCategoryItem,Integer> dao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryItem,Integer> where = qb.where();
		where.and(where.eq("categoryItem",categoryID), where.or(where.like("subCategoryName",subCategoryName.replaceAll("-", "%")), where.like("subCategoryName",subCategoryName.replaceAll("-", "%")+" ")));
		qb.setWhere(where);
		return dao.queryForFirst(qb.prepare());
	}
	
	public List<SubCategoryItem> getDistinctGroupNamesForCategory(int categoryID) throws SQLException
	{
		Dao<SubCategoryItem,Integer> dao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryItem,Integer> where = qb.distinct().where();
		where.eq("categoryItem",categoryID);
		// With distinct and a single selected column, each returned SubCategoryItem carries only
		// subCategoryGroupName, one item per distinct group name in the category; its other fields
		// stay unset.
		qb.selectColumns("subCategoryGroupName").setWhere(where);
		return dao.query(qb.prepare());
	}
	
	public List<SubCategoryItem> getSubCategoriesByCategoryIDAndSubCategoryGroupName(String subCategoryGroup) throws SQLException
	{
		Dao<SubCategoryItem,Integer> dao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryItem,Integer> where = qb.where();
		where.eq("subCategoryGroupName",subCategoryGroup);
		qb.setWhere(where);
		return dao.query(qb.prepare());
	}
	public List<SubCategoryItem> getSubCategoriesByCategoryIDAndVariableName(int categoryID, String varName) throws SQLException
	{
		Dao<SubCategoryItem,Integer> subCategoryDao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> subCategoryQb = subCategoryDao.queryBuilder();
		subCategoryQb.where().eq("categoryItem",categoryID);
		Dao<SubCategoryVariableItem,Integer> subCategoryVariableDao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> subCategoryVariableQb = subCategoryVariableDao.queryBuilder();
		subCategoryVariableQb.where().eq("variableName", varName);
		// Inner join on subCategory.subCategoryID = subCategoryVariable.subcategoryItem. AND
		// merges the two where clauses, so only sub categories of the category that own a variable
		// with exactly this name are returned.
		return subCategoryQb.join("subCategoryID", "subcategoryItem",subCategoryVariableQb, QueryBuilder.JoinType.INNER,QueryBuilder.JoinWhereOperation.AND).query();
	}
	
}
