/*
 * Base for data objects that carry an id, read from a JSON "id" field.
 */
package com.talderel.wonderweather.model.base;

import org.json.JSONObject;

public class UHData 
{
    
    private String mID;
    
    public String getID()
    {
        // Returns "" rather than null when no id was set.
        return mID == null ? "" : mID;
    }
    
    public void setID(String id)
    {
        mID = id;
    }
    
    /**
     * Leaves the current id unchanged when json is null or has no "id" field.
     */
    public void parseData(JSONObject json)
    {
        if (json != null)
        {
            try 
            {
                String tmpString = json.getString("id");
                setID(tmpString);
            } 
            catch (Exception e) 
            {
            }
        }
        
    }
    
    

}
