/*
 * Describes one orientation variant of a design style: which orientation it applies to, the names
 * of the rulesets it uses, and optional layouts inherited from Layouts. unmarshal reads these from
 * the element. computeEffectiveRuleset must run afterwards with the owning DesignStyleV2; it
 * resolves the names and folds them into one Ruleset, which getEffectiveRuleset then returns.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredAttributeException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredElementException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownRulesetException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Root(name = "Orientation")
public class Orientation extends Layouts implements CustomUnmarshalling{
	
	@Root(name = "__orientation")
	public static class XML{
		
		
		@Root(name="ruleset")
		public static class RuleSetXML {
			@Attribute
			String name;
		}
		
		@ElementList(entry="ruleset")
		List<RuleSetXML> rulesets;
		@Attribute
		String value;
		
		
	}
	
	
	/**
	 * Null until computeEffectiveRuleset has run.
	 */
	Ruleset mEffectiveRuleset;
	
	public String[] getRulesets() {
		return mRulesets;
	}

	public void setRulesets(String[] rulesets) {
		mRulesets = rulesets;
	}

	public OrientationEnum getOrientation() {
		return mOrientation;
	}
	
	public boolean matchesOrientation(OrientationEnum cat){
		// ALL matches every orientation; any other value matches only itself.
		return (mOrientation==OrientationEnum.ALL||mOrientation==cat);
	}

	public void setOrientation(OrientationEnum orientation) {
		mOrientation = orientation;
	}

	String[] mRulesets;
	OrientationEnum mOrientation;
	
	
	public void computeEffectiveRuleset(DesignStyleV2 ds) throws UnknownRulesetException, UnmarshallingException{
		Ruleset eff = null;
		// Folds left in the listed order; for example, names a, b, c give a.join(b).join(c). The
		// first unknown name stops with UnknownRulesetException and leaves mEffectiveRuleset
		// unchanged.
		for(String tmp : mRulesets){
			Ruleset cur = ds.getRuleset(tmp);
			if(cur==null)throw new UnknownRulesetException(tmp);
			if(eff==null){
				eff = cur;
			}else{
				eff = eff.join(cur);
			}
		}
		mEffectiveRuleset = eff;
	}
	
	public Ruleset getEffectiveRuleset(){
		return mEffectiveRuleset;
	}


	@Override
	public void unmarshal(Element node) throws UnmarshallingException{
		XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
		// getElementsByTagName searches all descendants, so the first layouts element at any depth
		// is used, and its lists are optional because required is false.
		NodeList layouts = node.getElementsByTagName("layouts");
		if(layouts.getLength()>0){
			super.unmarshal(unmarshaller, (Element)layouts.item(0), false);
		}
		
		try{
			XML xml = unmarshaller.unmarshal(node, XML.class);
			
			// At least one ruleset is required, and each must carry a non-empty name.
			if(xml.rulesets==null||xml.rulesets.isEmpty()){
				throw new MissingRequiredElementException("no <ruleset> found");
			}
			ArrayList<String> rulesets = new ArrayList<String>(xml.rulesets.size());
			for(XML.RuleSetXML cur : xml.rulesets){
				if(cur.name==null||cur.name.isEmpty()){
					throw new MissingRequiredAttributeException("<ruleset> without 'name'");
				}
				rulesets.add(cur.name);
			}
			
			mOrientation = OrientationEnum.fromXml(xml.value);
			mRulesets = new String[rulesets.size()];
			mRulesets = rulesets.toArray(mRulesets);
			
		}catch (Exception e) {
			throw new UnmarshallingException();
		}
	}
}
