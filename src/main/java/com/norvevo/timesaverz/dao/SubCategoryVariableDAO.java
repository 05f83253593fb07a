/*
 * Queries sub category variables, mostly by joining them up to their sub category so they can be
 * filtered by category. It also runs a raw-SQL search across the variable, sub category, category
 * and super category names. Joined queries start from the variable query builder and attach a sub
 * category builder restricted to the category, and ORMLite merges both where clauses. Name lookups
 * treat hyphens in the input as wildcards. The search returns an Android Cursor rather than model
 * objects.
 */
package com.norvevo.timesaverz.dao;

import android.database.Cursor;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;

import java.sql.SQLException;
import java.util.List;

public class SubCategoryVariableDAO extends ModelDAO {

	public SubCategoryVariableDAO(OrmLiteSqliteOpenHelper helper) 
	{
		super(helper);
		}

	public List<SubCategoryVariableItem> getDistinctVariableNamesForCategory(int categoryID,boolean filterVariableGroupAsNull) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> subCategoryVariableDao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> subCategoryVariableQb = subCategoryVariableDao.queryBuilder();
		if(filterVariableGroupAsNull)
		{
			// Excludes rows whose group name is the text "null"; with the flag false the variable
			// side has no condition at all.
			subCategoryVariableQb.where().ne("variableGroupName","null");
		}
		Dao<SubCategoryItem,Integer> subCategoryDao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> subCategoryQb = subCategoryDao.queryBuilder();
		subCategoryQb.where().eq("categoryItem",categoryID);
		// Grouping by variableName yields one row per name. SQLite fills variableGroupName and
		// variableID from one row of each group, and the returned items carry only these three
		// columns.
		return subCategoryVariableQb.join("subcategoryItem","subCategoryID", subCategoryQb,QueryBuilder.JoinType.INNER, QueryBuilder.JoinWhereOperation.AND).selectColumns("variableName","variableGroupName","variableID").groupBy("variableName").query();
	}
	public List<SubCategoryVariableItem> getDistinctVariableGroupNamesForCategory(int categoryID) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> subCategoryVariableDao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> subCategoryVariableQb = subCategoryVariableDao.queryBuilder();
		// Here the exclusion of the text "null" always applies. The result has one row per group
		// name, with the variable name and ID taken from one of the group's rows.
		subCategoryVariableQb.where().ne("variableGroupName","null");
		Dao<SubCategoryItem,Integer> subCategoryDao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> subCategoryQb = subCategoryDao.queryBuilder();
		subCategoryQb.where().eq("categoryItem",categoryID);
		return subCategoryVariableQb.join("subcategoryItem","subCategoryID", subCategoryQb,QueryBuilder.JoinType.INNER, QueryBuilder.JoinWhereOperation.AND).selectColumns("variableGroupName","variableName","variableID").groupBy("variableGroupName").query();
	}
	
	public SubCategoryVariableItem getVariableBySubCategoryID(int subCategoryID) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> dao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryVariableItem,Integer> where = qb.where();
		where.eq("subcategoryItem",subCategoryID);
		qb.setWhere(where);
		// Returns the first variable of the sub category in whatever order the database yields, or
		// null if it has none.
		return dao.queryForFirst(qb.prepare());
	}
	public SubCategoryVariableItem getVariableBySubCategoryIDAndVariableName(int subCategoryID,String variableName) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> dao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryVariableItem,Integer> where = qb.where();
		where.and(where.eq("subcategoryItem",subCategoryID), where.or(where.like("variableName",variableName.replaceAll("-", "%")), where.like("variableName",variableName.replaceAll("-", "%")+" ")));
		qb.setWhere(where);
		return dao.queryForFirst(qb.prepare());
	}
	public List<SubCategoryVariableItem> getVariablesBySubCategoryIDAndCustomOrdering(int subCategoryID,boolean filterVariableGroupAsNull) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> dao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> qb = dao.queryBuilder();
		Where<SubCategoryVariableItem,Integer> where = qb.where();
		where.eq("subcategoryItem",subCategoryID);
		if(filterVariableGroupAsNull)
		{
			where.and().ne("variableGroupName","null");
		}
		qb.setWhere(where);
		// Variables of equal priority are ordered by pay-now cost, lowest first.
		qb.orderBy("priority", true).orderBy("variablePayNowCost", true);
		return dao.query(qb.prepare());
	}
	
	public Cursor getSearchItems(String searchString)
	{
		Cursor cursor;
		// searchString must not be null, since isEmpty is called on it.
		if (searchString.isEmpty()) 
		{
			// An empty search returns every variable with its sub category, category and super
			// category names, in no set order. variableID is aliased to _id because Android cursor
			// adapters require a column of that name.
			cursor = getDbHelper().getWritableDatabase().rawQuery ("SELECT DISTINCT subCategoryVariable.variableID AS _id, subCategoryVariable.variableName, subCategory.subCategoryID, subCategory.subCategoryName, category.categoryID, category.categoryName, superCategory.superCategoryID, superCategory.superCategoryName FROM subCategoryVariable LEFT JOIN subCategory ON subCategoryVariable.subcategoryItem=subCategory.subCategoryID LEFT JOIN category ON subCategory.categoryItem=category.categoryID LEFT JOIN superCategory ON category.superCategoryItem=superCategory.superCategoryID",null);
		} 
		else
		{
			// SERVICE joins the names with their spaces removed. Through the LEFT JOINs a missing
			// parent gives NULL, and NULL in || makes SERVICE NULL, so such variables never match
			// the LIKE here, unlike in the empty-search branch.
			String query = "SELECT DISTINCT subCategoryVariable.variableID AS _id, subCategoryVariable.variableName, subCategory.subCategoryID, subCategory.subCategoryName, category.categoryID, category.categoryName, superCategory.superCategoryID, superCategory.superCategoryName, REPLACE(subCategoryVariable.variableName,' ','') || REPLACE(subCategory.subCategoryName,' ','') || REPLACE(subCategory.subCategoryName,' ','') || REPLACE(category.categoryName,' ','') || REPLACE(superCategory.superCategoryName,' ','') AS SERVICE  FROM subCategoryVariable LEFT JOIN subCategory ON subCategoryVariable.subcategoryItem=subCategory.subCategoryID LEFT JOIN category ON subCategory.categoryItem=category.categoryID LEFT JOIN superCategory ON category.superCategoryItem=superCategory.superCategoryID WHERE SERVICE LIKE ? ORDER BY superCategory.superCategoryName ASC";
			// Spaces are removed from the input, which is then wrapped in %, so "sofa clean"
			// becomes "%sofaclean%" and matches any SERVICE containing those letters in a row.
			// Passing it as a bind argument keeps it out of the SQL text.
			cursor = getDbHelper().getWritableDatabase().rawQuery(query,new String[] {"%" + searchString.replaceAll(" ","") + "%"});
		}
		// The caller owns the returned cursor and must close it.
		return cursor;
	}
	
	public SubCategoryVariableItem getVariableBySubCategoryNameAndVariableNameAndCategoryID(String subCategoryName, String variableName, int categoryID) throws SQLException
	{
		Dao<SubCategoryVariableItem,Integer> subCategoryVariableDao = getDbHelper().getDao(SubCategoryVariableItem.class);
		QueryBuilder<SubCategoryVariableItem,Integer> subCategoryVariableQb = subCategoryVariableDao.queryBuilder();
		Where<SubCategoryVariableItem,Integer> subCategoryVariableWhere = subCategoryVariableQb.where();
		// Matches the variable name loosely, with hyphens as wildcards and with or without one
		// trailing space.
		subCategoryVariableWhere.like("variableName",variableName.replaceAll("-", "%")).or().like("variableName",variableName.replaceAll("-", "%")+" ");
		subCategoryVariableQb.setWhere(subCategoryVariableWhere);
		Dao<SubCategoryItem,Integer> subCategoryDao = getDbHelper().getDao(SubCategoryItem.class);
		QueryBuilder<SubCategoryItem,Integer> subCategoryQb = subCategoryDao.queryBuilder();
		Where<SubCategoryItem,Integer> subCategoryWhere = subCategoryQb.where();
		subCategoryWhere.like("subCategoryName", subCategoryName.replaceAll("-", "%")).or().like("subCategoryName", subCategoryName.replaceAll("-", "%")+" ");
		// Narrows the sub category side to the given category as well as to the loosely matched
		// sub category name.
		subCategoryWhere.and().eq("categoryItem", categoryID);
		subCategoryQb.setWhere(subCategoryWhere);
		// A join without column names relies on ORMLite finding the foreign field that links
		// SubCategoryVariableItem to SubCategoryItem. The first matching variable is returned, or
		// null when none match.
		return subCategoryVariableQb.join(subCategoryQb).queryForFirst();
	}
}
