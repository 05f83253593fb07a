/*
 * Turns the distinct variable names of a category, as returned by SubCategoryVariableDAO, into a
 * plain list of strings for callers that need only the names.
 */
package com.norvevo.timesaverz.controller;

import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.SubCategoryVariableDAO;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubCategoryVariableDataController {
	public List<String> getDistinctVariableNameListForCategory(int categoryID) throws SQLException 
	{
		// Stays null unless the DAO returns rows, so a category with no variables reaches the
		// caller as null, not as an empty list.
		List<String> variableNameList = null;
		SubCategoryVariableDAO subCategoryVariableDAO = new SubCategoryVariableDAO (TimeSaverzApplication.getDatabase());
		// Passing false applies no group-name filter; the DAO groups by name, giving one entry per
		// distinct variable name.
		List<SubCategoryVariableItem> subCategoryVariableList = subCategoryVariableDAO.getDistinctVariableNamesForCategory(categoryID,false);
		if (subCategoryVariableList != null && !subCategoryVariableList.isEmpty())
		{
			variableNameList = new ArrayList<String>();
			for(SubCategoryVariableItem subCategoryVariable : subCategoryVariableList)
			{
				variableNameList.add(subCategoryVariable.getVariableName());
			}
		}
		return variableNameList;
		
	}
}
