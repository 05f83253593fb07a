/*
 * Reads the frequency options of one sub category. getFrequencyItemsBySubCategoryID returns every
 * FrequencyItem whose subcategoryItem column equals the given ID, in no set order, and an empty
 * list when none match.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.FrequencyItem;

import java.sql.SQLException;
import java.util.List;

public class FrequencyDAO extends ModelDAO {

	public FrequencyDAO(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	public List<FrequencyItem> getFrequencyItemsBySubCategoryID(int subCategoryID) throws SQLException
	{
		Dao<FrequencyItem,Integer> dao = getDbHelper().getDao(FrequencyItem.class);
		QueryBuilder<FrequencyItem,Integer> qb = dao.queryBuilder();
		Where<FrequencyItem,Integer> where = qb.where();
		where.eq("subcategoryItem",subCategoryID);
		qb.setWhere(where);
		
		return dao.query(qb.prepare());
	}
	

}
