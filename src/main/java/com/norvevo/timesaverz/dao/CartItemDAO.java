/*
 * Gives cart-table access on top of ModelDAO. Two methods aggregate a cost column over every cart
 * row with raw SQL, and one deletes a single cart row by its ID.
 */
package com.norvevo.timesaverz.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norvevo.timesaverz.model.CartItem;

import java.sql.SQLException;

public class CartItemDAO extends ModelDAO {

	public CartItemDAO(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	public int getActualCostOfCartItems() throws SQLException
	{
		Dao<CartItem,Integer> cartItemDao = getDbHelper().getDao(CartItem.class);
		// SQLite SUM runs over the whole cart table with no filter; the cast narrows the long
		// result to int.
		return (int) cartItemDao.queryRawValue("select sum(actualCost) from cart");
	}
	
	public int getTotalCostOfCartItems() throws SQLException
	{
		Dao<CartItem,Integer> cartItemDao = getDbHelper().getDao(CartItem.class);
		return (int) cartItemDao.queryRawValue("select sum(totalCost) from cart");
	}
	
	public void removeCartItemByID(int cartItemID) throws SQLException
	{
		Dao<CartItem,Integer> cartItemDao = getDbHelper().getDao(CartItem.class);
		QueryBuilder<CartItem,Integer> cartItemQb = cartItemDao.queryBuilder();
		Where<CartItem,Integer> cartItemWhere = cartItemQb.where();
		cartItemWhere.eq("_id",cartItemID);
		cartItemQb.setWhere(cartItemWhere);
		// The row is loaded first so delete can work on the entity; when no row has this _id
		// nothing is deleted and no error is raised.
		CartItem cartItem = cartItemDao.queryForFirst(cartItemQb.prepare());
		if(cartItem!=null)
		{
			cartItemDao.delete(cartItem);
		}
	}
}
