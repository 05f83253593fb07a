/*
 * Answers yes/no questions about one category. Each method loads the category by ID through a new
 * ModelDAO on the application database, then reads one of its availability flags. Both methods
 * share the same lookup and the same failure rule.
 */
package com.norvevo.timesaverz.controller;

import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CategoryItem;

public class CategoryDataController {
	/**
	 * Message of the plain Exception that both methods throw when no category row has the given
	 * ID, so a false result always means the category exists but lacks the feature.
	 */
	private static final String CATEGORY_NOT_FOUND_EXCEPTION = "Category not found";

	public boolean categoryHasRateCard(int categoryID) throws Exception
	{
		ModelDAO modelDAO = new ModelDAO (TimeSaverzApplication.getDatabase());
		CategoryItem categoryItem = (CategoryItem)modelDAO.getModelById(categoryID, CategoryItem.class);
		if(categoryItem!=null)
		{
			return categoryItem.isRateCardAvailable();
		}
		throw new Exception(CATEGORY_NOT_FOUND_EXCEPTION);
	}
	
	public boolean categoryHasServiceVideo(int categoryID) throws Exception
	{
		ModelDAO modelDAO = new ModelDAO (TimeSaverzApplication.getDatabase());
		CategoryItem categoryItem = (CategoryItem)modelDAO.getModelById(categoryID, CategoryItem.class);
		if(categoryItem!=null)
		{
			return categoryItem.isServiceVideoAvailable();
		}
		throw new Exception(CATEGORY_NOT_FOUND_EXCEPTION);
	}
}
