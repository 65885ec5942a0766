/*
 * Models, per country iso code, a list of states, grouped into a europe and a restOfWorld region
 * under a countries root. Lookups go from Countries to each Region to the CountryStates with a
 * matching code, compared case-insensitively, and end in StateList.getStates, which drops entries
 * with id 00 and sorts the rest by name. The europe region is searched first and alone decides
 * isEUState.
 */
package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Root(name = "country")
public class CountryStates {

    @Element(name = "states")
    StateList states;
    @Attribute(name = "iso")
    String iso;

    public CountryStates() {

    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    /**
     * null when the country element had no states element; Region and Countries pass that null
     * through.
     */
    public List<State> getStates() {
        if (states != null)
            return states.getStates();
        return null;
    }

    @Root(name = "states")
    public static class StateList {
        @ElementList(entry = "state")
        List<State> states = new ArrayList<State>();

        public StateList() {
        }

        public List<State> getStates() {
            // Edits the stored list in place, so every caller sees the filtered, sorted list and
            // later calls find nothing more to remove.
            if (states == null || states.isEmpty())
                return states;

            for (int i = 0; i < states.size(); ++i) {
                // The decrement re-examines the index just shifted into: ids 01, 00, 00, 02 remove
                // index 1 twice, leaving 01, 02. A state with a null id throws
                // NullPointerException here.
                if (states.get(i).getId().equals("00")) { //00 stands for ignore
                    states.remove(i);
                    --i;
                }
            }

            // Sorts by name with String.compareTo, so the order is case-sensitive and uppercase
            // letters sort before lowercase; a null name throws NullPointerException.
            Collections.sort(states, (s1, s2) -> s1.getName().compareTo(s2.getName()));
            return states;
        }
    }

    @Root(name = "state")
    public static class State {
        @Attribute
        String id;
        @Attribute
        String name;

        public State() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Root(name = "Region")
    public static class Region {
        @ElementList(entry = "country")
        List<CountryStates> countryList;

        public Region() {
            countryList = new ArrayList<>();
        }

        public List<State> getStates(String iso) {
            if (countryList != null) {
                for (CountryStates country : countryList) {
                    // Case-insensitive match on iso; the first country with that code wins, and a
                    // country without iso throws NullPointerException.
                    if (country.getIso().toLowerCase().equals(iso.toLowerCase()))
                        return country.getStates();
                }
            }
            return null;
        }

        public List<CountryStates> getCountryList() {
            return countryList;
        }
    }

    /**
     * Statische klasse, welche alle bundesländer aller länder enthält
     */
    @Root(name = "countries")
    public static class Countries //special tag for collecting all countries
    {
        @Element(name = "europe")
        Region europe;

        @Element(name = "restOfWorld")
        Region rest;

        public Countries()
        {
        }

        /**
         * Gibt nach dem Isocode die Bundesstaaten zurück
         *
         * @param id String (iso)
         * @return List<State>
         */
        public List<State> getStates(String id) {
            // A null from europe means either the code is not listed there or it is listed without
            // states; in both cases restOfWorld is searched next. Both regions must be present or
            // this throws NullPointerException.
            List<State> list = europe.getStates(id);
            if (list != null)
                return list;
            return rest.getStates(id);
        }

        public List<CountryStates> getEUCountries() {
            return europe.getCountryList();
        }

        public List<CountryStates> getNonEUCountries() {
            return rest.getCountryList();
        }

        /**
         * Prüft ob ein Land zur EU gehört
         * @param id String (ISO)
         * @return boolean
         */
        public boolean isEUState(String id)
        {
            // True only for codes listed under the europe element; restOfWorld is not consulted.
            for(CountryStates country : europe.getCountryList())
                if(country.getIso().toLowerCase().equals(id.toLowerCase()))
                    return true;

            return false;
        }
    }
}
