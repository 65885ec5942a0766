package de.brilaro.ds.mediastore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.Lang;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.Id;

/**
 * Helpers for the iterators of MediaStore.
 */
public final class UtilMediaStore
{
	private UtilMediaStore()
	{
	}

	/**
	 * Folds the bucket rows (one per medium) into one entry per folder, in the order the folders
	 * first occur. A folder keeps its first row's fields and collects up to
	 * MediaStore.MAX_REPRESENTATIVES representatives. The rows are read at once and the given
	 * iterator is closed.
	 */
	public static Iterator<DTO> getFolderIterator(MediaStoreIterator rows)
	{
		Map<Id, DTO> folders = new LinkedHashMap<>();
		Map<Id, List<Id>> representatives = new LinkedHashMap<>();
		try
		{
			while (rows.move(1).get() > 0)
			{
				DTO row = rows.getCurrent().get();
				Id id = row.get(DTId.class).get();
				if (!folders.containsKey(id))
				{
					folders.put(id, row);
					representatives.put(id, new ArrayList<>());
				}
				List<Id> folderRepresentatives = representatives.get(id);
				for (Id representative : row.get(DTRepresentatives.class, new ArrayList<Id>()))
				{
					if (folderRepresentatives.size() < MediaStore.MAX_REPRESENTATIVES)
					{
						folderRepresentatives.add(representative);
					}
				}
			}
		}
		finally
		{
			rows.close();
		}
		List<DTO> result = new ArrayList<>(folders.size());
		for (Map.Entry<Id, DTO> folder : folders.entrySet())
		{
			DTO dto = folder.getValue();
			if (dto.getAbstraction(DTRepresentatives.class).isOk())
			{
				dto = DTOBuilder.define(dto).put(DTRepresentatives.class, new DTRepresentatives(representatives.get(folder.getKey()))).create();
			}
			result.add(dto);
		}
		return DS.iteratorFrom(result);
	}

	public static void closeIterator(Iterator<DTO> iterator)
	{
		Lang.destroy(iterator);
	}
}
