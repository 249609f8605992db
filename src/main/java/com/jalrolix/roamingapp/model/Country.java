/*
 * Builds a country from JSON. country_name becomes the name, with its first letter upper-cased and
 * the rest lower-cased. mc_code becomes the id. A missing, null or unreadable field gives an empty
 * string instead.
 */
package com.jalrolix.roamingapp.model;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {

    private String name;
    private String id;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
        public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }


    /**
     * Leaves name and id null; the setters fill them.
     */
    public Country() {

    }

    /**
     * Parse a country from a JSON object
     *  
     *  @param obj - json object of Country
     */
    public Country(JSONObject obj) {
        try {
            if (obj.isNull("country_name") || obj.getString("country_name").length() == 0) {
                name = "";
            }else{
                String tempName = obj.getString("country_name");
                // Example: "fRANCE" becomes "F" plus "rance", giving "France"; Locale.ENGLISH
                // keeps the case mapping independent of the device locale.
                String splitName = tempName.substring(0,1).toUpperCase(Locale.ENGLISH);
                String dauCuoi = tempName.substring(1,tempName.length()).toLowerCase(Locale.ENGLISH);
                tempName = splitName + dauCuoi;
                name = tempName;
            }
        } catch (JSONException e) {
            name ="";
        }
        try {
            if (obj.isNull("mc_code")) {
                id = "";
            }else{
                id = obj.getString("mc_code");
            }
        } catch (JSONException e) {
            id ="";
        }


    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Country)) {
            return false;
        }
        Country cmp = (Country)o;
        // Equal only when both id and name match exactly, case included.
        return id.equals(cmp.id) && name.equals(cmp.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
