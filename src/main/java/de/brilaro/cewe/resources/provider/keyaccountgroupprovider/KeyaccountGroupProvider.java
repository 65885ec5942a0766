/*
 * Declares lookups of key-account group membership: entries by group, by key account, or for one
 * group and locale, plus the list of all groups. Entry is an immutable value holding a group id,
 * key account id, locale and generic flag, with equals and hashCode over all four fields. Group
 * pairs a group id with a generic flag and does not override equals or hashCode.
 */
package de.brilaro.cewe.resources.provider.keyaccountgroupprovider;

import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.List;
import java.util.Locale;

public interface KeyaccountGroupProvider {
	/*
	 * Get the entries for a group
	 */
	public List<Entry> getEntries(String groupid) throws EntityNotFoundException;
	/*
	 * Get a single entry for group and locale (fallback algorithm is always applied)
	 */
	public Entry getEntry(String groupid,Locale locale) throws EntityNotFoundException;
	/*
	 * Get entries for keyaccount
	 */
	public List<Entry> getEntries(int keyaccountid);
	/*
	 * Get a list of all groups
	 */
	public List<Group> getGroups();
	public static class Entry
    {
        private final boolean generic;
    	private final String groupId;
    	private final int keyaccountId;
    	private final Locale locale;

    	public Entry(String groupId,int keyaccountId,Locale locale,boolean generic)
    	{
    		this.generic=generic;
    		this.groupId=groupId;
    		this.keyaccountId=keyaccountId;
    		this.locale=locale;
    	}

    	public String getGroupId()
        {
    		return groupId;
    	}
    	public int getKeyaccountId()
        {
    		return keyaccountId;
    	}
    	public Locale getLocale()
    	{
    		return locale;
    	}
    	public boolean isGeneric()
        {
    		return generic;
    	}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((locale == null) ? 0 : locale.hashCode());
			result = prime * result + (generic ? 1231 : 1237);
			result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
			result = prime * result + keyaccountId;
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Entry other = (Entry) obj;
			if (locale == null) {
				if (other.locale != null)
					return false;
			} else if (!locale.equals(other.locale))
				return false;
			if (generic != other.generic)
				return false;
			if (groupId == null) {
				if (other.groupId != null)
					return false;
			} else if (!groupId.equals(other.groupId))
				return false;
			if (keyaccountId != other.keyaccountId)
				return false;
			return true;
		}
    }
	/**
	 * Without equals or hashCode overrides, two Groups with the same id and flag are distinct as
	 * set members or map keys.
	 */
	public static class Group
    {
		private final String id;
     	private final  boolean generic;

		public Group(String id,boolean generic)
		{
			this.id=id;
			this.generic=generic;
		}

		public String getId()
        {
			return id;
		}

		public boolean isGeneric()
        {
			return generic;
		}
		
	}
}
