/*
 * Holds the identifiers for one DRM-protected video and joins them into a comma-separated
 * key:value user-data string that starts with one fixed character.
 */
package com.norvilix.angelplayer.widevine;

public class DrmVideoInfo {
    public String appId;
    public String store;
    public String deviceId;
    public String contentId;
    public String type;
    public String locale;
    public String assetUri;
    public boolean isPurchasedItem;
    
    public String makeUserData() {
        String userData = ""+(char)65532+",app_id:"+appId+",content_id:"+contentId+",type:"+type
                        +",store:"+store+",device_key:"+deviceId+",country:"+locale;
        return userData;
    }
}
