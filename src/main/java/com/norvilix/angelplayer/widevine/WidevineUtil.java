/*
 * Rewrites storage paths for DRM content, either to /mnt forms or by swapping the external storage
 * root for /sdcard.
 */
package com.norvilix.angelplayer.widevine;

import android.os.Environment;

public class WidevineUtil {
    // Maps /storage paths to their /mnt equivalents
    public static String changeDrmContentPath(String fileName){
        // Double slashes are collapsed first so that the prefix checks match. For example,
        // "/storage//emulated/0/a.mp4" becomes "/storage/emulated/0/a.mp4" and then
        // "/mnt/shell/emulated/0/a.mp4".
        fileName = fileName.replaceAll("//","/");

        if(fileName.startsWith("/storage/emulated")){
            fileName = "/mnt/shell"+fileName.substring(fileName.indexOf("/storage")+"/storage".length());
        }else if(fileName.startsWith("/storage")){
            fileName = "/mnt"+fileName.substring(fileName.indexOf("/storage")+"/storage".length());
        }
        return fileName;
    }
    
    public static DrmVideoInfo changeDrmContentPath(DrmVideoInfo drmVideoInfo){
        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        
        // This changes the passed object in place and returns the same object. Every occurrence of
        // the root is replaced.
        if(drmVideoInfo.assetUri.contains(externalStoragePath)){
            drmVideoInfo.assetUri = drmVideoInfo.assetUri.replace(externalStoragePath, "/sdcard");
        }
        return drmVideoInfo;
    }
}
