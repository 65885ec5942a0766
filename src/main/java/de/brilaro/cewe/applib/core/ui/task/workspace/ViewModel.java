/*
 * Holds a nullable DTO together with a view mode, NORMAL or MULTISELECT; both can be replaced
 * after construction through the setters.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import androidx.annotation.Nullable;

import std.datasource.DTO;

class ViewModel
{
	@Nullable
	private DTO		   mDTO;
	private ViewModelMode mViewMode;

	ViewModel(@Nullable
			  DTO dto, ViewModelMode viewMode)
	{
		mDTO = dto;
		mViewMode = viewMode;
	}

	public DTO getDTO()
	{
		return mDTO;
	}

	public void setDTO(DTO DTO)
	{
		mDTO = DTO;
	}

	public ViewModelMode getViewMode()
	{
		return mViewMode;
	}

	public void setViewMode(ViewModelMode viewMode)
	{
		mViewMode = viewMode;
	}

	public enum ViewModelMode
	{
		NORMAL, MULTISELECT
	}
}
