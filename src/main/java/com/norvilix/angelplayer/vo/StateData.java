/*
 * Holds a player state code and an optional playing time, and converts them to and from a flat
 * JSON object under the STATE and PLAYINGTIME keys. The string constructor parses at once, and
 * toJsonString leaves out the time while it is -1, so -1 means unset in both directions.
 */
package com.norvilix.angelplayer.vo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StateData {
    public static final String JSON_KEY_STATE = "STATE";
    public static final String JSON_KEY_PLAYINGTIME = "PLAYINGTIME";

    public static final int STATE_START = 0;
    public static final int STATE_PLAYING = 1;

    /**
     * A value of -1 means no state. Parsing leaves it at -1 when STATE is absent or null.
     */
    public int m_nState = -1;
    private String m_strJsonData;
    public int m_nPlayingTime = -1;

    public StateData(int nState) {
        m_nState = nState;
    }
    public StateData(int nState, int nPlayingTime) {
        m_nState = nState;        
        m_nPlayingTime = nPlayingTime;
    }      
    public StateData(String strJsonData) {
        m_strJsonData = strJsonData;
        // Parse errors are only logged, so malformed JSON leaves both fields at -1.
        parseJsonData();
    }
    
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        
        try {
            jsonObj.put(JSON_KEY_STATE, m_nState);
            // For example, new StateData(STATE_START).toJsonString() gives {"STATE":0}.
            if (m_nPlayingTime != -1) {
                jsonObj.put(JSON_KEY_PLAYINGTIME, m_nPlayingTime);
            }
        } catch (JSONException e) {
            Log.e("StateData", e.getMessage());
        }
        
        return jsonObj.toString(); 
    }
    
    public void parseJsonData() {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(m_strJsonData);

            // isNull is also true for missing keys, so an absent field keeps its earlier value.
            if (!jsonObj.isNull(JSON_KEY_STATE)) {                
                m_nState = jsonObj.getInt(JSON_KEY_STATE);
            }            
            if (!jsonObj.isNull(JSON_KEY_PLAYINGTIME)) {               
                m_nPlayingTime = jsonObj.getInt(JSON_KEY_PLAYINGTIME);
            }
        } catch (JSONException e) {
            Log.e("StateData", e.getMessage());
        }        
    }


}
