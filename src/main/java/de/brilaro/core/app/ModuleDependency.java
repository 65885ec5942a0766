/*
 * Value object that names the module id another module depends on, together with a rule. The only
 * constructor sets OBLIGATORY, and there is no setter. Both equals and hashCode use both fields,
 * which lets merge remove duplicates through a HashSet.
 */
package de.brilaro.core.app;

import de.brilaro.core.collections.Collections;

import java.util.HashSet;

public class ModuleDependency
{
	private String         dependsFrom;
	private DependencyRule rule;

	public enum DependencyRule
	{
		OPTIONAL, OBLIGATORY
	}

	public ModuleDependency(String dependsFrom)
	{
		this.dependsFrom = dependsFrom;
		this.rule = DependencyRule.OBLIGATORY;
	}

	public String getDependsFrom()
	{
		return dependsFrom;
	}

	public DependencyRule getRule()
	{
		return rule;
	}
	
	

	@Override
	public String toString()
	{
		return "ModuleDependency [dependsFrom=" + dependsFrom + ", rule=" + rule + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dependsFrom == null) ? 0 : dependsFrom.hashCode());
		result = prime * result + ((rule == null) ? 0 : rule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null) return false;
		// The class must match exactly, so an instance of a subclass never equals a
		// ModuleDependency.
		if(ModuleDependency.class != obj.getClass()) return false;
		ModuleDependency other = (ModuleDependency) obj;
		if(dependsFrom == null)
		{
			if(other.dependsFrom != null) return false;
		}
		else if(!dependsFrom.equals(other.dependsFrom)) return false;
		if(rule != other.rule) return false;
		return true;
	}

	/**
	 * Returns the union of both arrays with equal dependencies kept once. For example [a,b] and
	 * [b,c] give three entries. The order follows HashSet iteration, not the input order.
	 */
	public static ModuleDependency[] merge(ModuleDependency[] mods1, ModuleDependency[] mods2)
	{
		HashSet<ModuleDependency> set = new HashSet<ModuleDependency>();
		for(ModuleDependency m : mods1)
		{
			set.add(m);
		}
		for(ModuleDependency m : mods2)
		{
			set.add(m);
		}

		// The target array must have exactly set.size() slots, because asArray throws when the
		// length differs.
		return Collections.asArray(set, new ModuleDependency[set.size()]);
	}

	/**
	 * Varargs form, so extra dependencies can be listed inline.
	 */
	public static ModuleDependency[] mergeVar(ModuleDependency[] mods1, ModuleDependency... mods2)
	{
		return merge(mods1, mods2);
	}
}
