/*
 * Reads the quantity options of one sub category. getQuantityItemsBySubCategoryID returns every
 * QuantityItem whose subcategoryItem column equals the given ID, in no set order, and an empty
 * list when none match.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.QuantityItem;

import java.sql.SQLException;
import java.util.List;

public class QuantityDao extends ModelDAO {

	public QuantityDao(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	public List<QuantityItem> getQuantityItemsBySubCategoryID(int subCategoryID) throws SQLException
	{
		Dao<QuantityItem,Integer> dao = getDbHelper().getDao(QuantityItem.class);
		QueryBuilder<QuantityItem,Integer> qb = dao.queryBuilder();
		Where<QuantityItem,Integer> where = qb.where();
		where.eq("subcategoryItem",subCategoryID);
		qb.setWhere(where);
		
		return dao.query(qb.prepare());
	}
	

}
