/*
 * Deletes every customisation row that belongs to a given cart item, finding the rows with an
 * ORMLite query before removing them in one call.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CustomisationData;

import java.sql.SQLException;
import java.util.List;

public class CustomisationDataDAO extends ModelDAO {

	public CustomisationDataDAO(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	
	public void removeCustomisationDataByCartItem(CartItem cartItem) throws SQLException
	{
		Dao<CustomisationData,Integer> customisationDataDao = getDbHelper().getDao(CustomisationData.class);
		QueryBuilder<CustomisationData,Integer> customisationDataQb = customisationDataDao.queryBuilder();
		Where<CustomisationData,Integer> customisationDataWhere = customisationDataQb.where();
		// For a foreign field ORMLite compares the column with the ID of the passed CartItem, so
		// the cart item must already carry its database ID.
		customisationDataWhere.eq("cartItem",cartItem);
		customisationDataQb.setWhere(customisationDataWhere);
		List<CustomisationData> customisationDataList = customisationDataDao.query(customisationDataQb.prepare());
		// The delete is skipped when no rows match, so calling this for a cart item without
		// customisations does nothing.
		if(customisationDataList!=null && !customisationDataList.isEmpty())
		{
			customisationDataDao.delete(customisationDataList);
		}
	}
	
}
