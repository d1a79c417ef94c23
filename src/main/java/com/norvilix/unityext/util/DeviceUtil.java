/*
 * Static helpers that measure storage, find a removable storage volume, derive a device code from
 * a UA profile, and build app and device identifiers. Storage detection chains together:
 * getAvailableExternalMemorySize asks isSupportExternalMemory, which asks isSupportSubMemory and
 * getExternalMemoryPath. Both of those consult getUACode, which rebuilds the profile through
 * getUAProfileData on every call. The profile comes from a fixed table keyed on Build.MODEL, then
 * a system file, then a reflective TelephonyManager call, and the SIM carrier from getCarrier
 * selects between two table entries. No fields hold state, so every query repeats these lookups
 * and storage probes. Most failures surface as -1, false, an empty string or null rather than as
 * exceptions.
 */
package com.norvilix.unityext.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.norvilix.unityext.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {
    /**
     * Carrier labels returned by getCarrier; isOtherCarrier treats the KTF and LGT labels as the
     * other carrier group.
     */
    public static final String CARRIER_SKT = "SKT";
    public static final String CARRIER_KTF = "KTF";
    public static final String CARRIER_LGT = "LGT";
    public static final String CARRIER_SKT_TSTORE_V3 = "skt";
    public static final String CARRIER_KTF_TSTORE_V3 = "kt";
    public static final String CARRIER_LGT_TSTORE_V3 = "lgt";

	/**
	 * Names of environment variables that getExternalMemoryPath reads with System.getenv, chosen
	 * by manufacturer.
	 */
	public static final String EXTERNAL_ADD_STORAGE = "EXTERNAL_ADD_STORAGE";
	public static final String EXTERNAL_STORAGE_EXT = "EXTERNAL_STORAGE_EXT";
	public static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";
	public static final String EXTERNAL_STORAGE2 = "EXTERNAL_STORAGE2";

    /**
     * Number of characters a UA profile read from the system file must have; getUACode later takes
     * characters 5 through 8 of the profile.
     */
    private static final int UACODE_LEN = 25;

    /**
     * Total size in bytes of the data partition, computed as block size times block count. The int
     * getters are stored in long variables before multiplying, so 1,000,000 blocks of 4096 bytes
     * gives 4,096,000,000 without overflow.
     */
    public static long getTotalInternalMemorySize(Context aContext) {

        ULog.e(aContext.getClass().getSimpleName(), ">> getTotalInternalMemorySize()");

        long lRetVal = 0;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        lRetVal = blockSize * totalBlocks;

        ULog.e(aContext.getClass().getSimpleName(), "-- return( lRetVal = " + lRetVal);
        return lRetVal;
    }

    /**
     * Free bytes (available blocks, not the total) on the primary external storage directory;
     * stays -1 if the path lookup or StatFs throws.
     */
    @SuppressWarnings( "deprecation")
    public static long getAvailableSubMemorySize(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getAvailableSubMemorySize()");
        long lRetVal = -1;

        try {
            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            lRetVal = blockSize * availableBlocks;            
        } catch(Exception e) {
            e.printStackTrace();
        }

        ULog.e(aContext.getClass().getSimpleName(),
                "-- return( available sub memory size. lRetVal = " + lRetVal);
        return lRetVal;
    }
    
    /**
     * Total capacity, not free space, of the volume holding the last app-specific directory from
     * getExternalFilesDirs, so with a single volume that is the primary one. Returns -1 when any
     * step throws, e.g. an empty array makes dirs.length - 1 negative, or the last entry is null.
     */
    public static long getSDCardMemorySize(Context aContext) {
    	long lRetVal = -1;
    	
    	 try{
    		 String path = "";
    		 
    		 // Above API 18 the Context method is used; at 18 and below ContextCompat supplies the
    		 // same array.
    		 if(Build.VERSION.SDK_INT > 18){
    			 File[] dirs = aContext.getExternalFilesDirs("");
    			 path = dirs[dirs.length - 1].getAbsolutePath();
    		 }else{
    			 File[] dirs = ContextCompat.getExternalFilesDirs(aContext, "");
    			 path = dirs[dirs.length - 1].getAbsolutePath();
    		 }
    	
			File file = new File(path);

			StatFs fs = new StatFs(file.getPath());

			// The long getters exist from API 18; older levels cast to long before multiplying so
			// the product is computed in long.
			if(Build.VERSION.SDK_INT >= 18){
				lRetVal = fs.getBlockCountLong() * fs.getBlockSizeLong();
			}else{
				lRetVal = (long) fs.getBlockCount() * fs.getBlockSize();
			}
		} catch(Exception e) {
		}
    	 
    	 return lRetVal;
	}

    /**
     * Free bytes on the path from getExternalMemoryPath, or -1 when isSupportExternalMemory
     * reports no usable removable volume. That check resolves the path itself, so the path is
     * resolved twice per call.
     */
    public static long getAvailableExternalMemorySize(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getAvailableExternalMemorySize()");
        long lRetVal = -1;

        if(isSupportExternalMemory(aContext)) {
            String strPath = getExternalMemoryPath(aContext);

            StatFs stat = new StatFs(strPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            lRetVal = blockSize * availableBlocks;
        } else {
            // do nothing.
        }

        ULog.e(aContext.getClass().getSimpleName(),
                "-- return( available external memory size. lRetVal= " + lRetVal);
        return lRetVal;
    }
    
    /**
     * Decides whether a payload of aPaidSize bytes fits in the free space. Above 500 MB
     * (524,288,000 bytes) it needs 1.2 times the size free, otherwise three times. Example: 100 MB
     * needs 300 MB free, while 1,000 MB needs 1,200 MB.
     */
    public static boolean isAvailableUseSDcard(Context aContext, long aPaidSize) {
		boolean bRetVal = false;

		long lTotalSpace = 0;

		// A negative result means no usable removable volume, so free space on the primary
		// external storage is used instead; otherwise the removable volume's free space is queried
		// a second time.
		if (getAvailableExternalMemorySize(aContext) < 0){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getAvailableBlocks();
			lTotalSpace = blockSize * totalBlocks;
		}else{
			lTotalSpace = getAvailableExternalMemorySize(aContext);
		}

		if (aPaidSize > 500*1024*1024) {
			bRetVal = (aPaidSize * 1.2 <= lTotalSpace) ? true : false;	
					
		}else{
			bRetVal = ((aPaidSize * 3 ) <= lTotalSpace) ? true : false;
			
		}

		return bRetVal;
	}

    /**
     * Resolves a removable storage path in stages: per-manufacturer environment variables, then a
     * scan of /proc/mounts, then an override on API 23 and above. Devices whose UA code is listed
     * in isSupportSubMemory skip detection and get the primary external storage path. Below API
     * 23, a failed search can return null or an empty string.
     */
    public static String getExternalMemoryPath(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getExternalMemoryPath()");
        String strPath = null;

        if(isSupportSubMemory(aContext)) {
            Object[] envs = getEnvs();
            // Joins all environment variable names with newlines so the first manufacturer branch
            // can test for a name's presence; indexOf also matches any name that merely contains
            // the searched text.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < envs.length; i++) {
                sb.append(envs[i].toString()).append("\n");
            }
            final String strManufacturer = Build.MANUFACTURER;
            final String strEnvs = sb.toString();
            int nSdk = Build.VERSION.SDK_INT;

            ULog.e(aContext.getClass().getSimpleName(), "++ Manufacturer = "
                    + strManufacturer);
            ULog.e(aContext.getClass().getSimpleName(), "++ Envs = " + strEnvs);
            ULog.e(aContext.getClass().getSimpleName(), "++ SDK Level = " + nSdk);

            // Manufacturer matching ignores case; any manufacturer not listed gets an empty path,
            // which sends it straight to the mount-table scan.
            if ("samsung".equalsIgnoreCase(strManufacturer)) {
                int nIdx = strEnvs.indexOf(SECONDARY_STORAGE);
                if(nIdx!=-1) {
                    //exists SECONDARY_STORAGE parameter.
                    strPath = System.getenv(SECONDARY_STORAGE);
                    // The variable may hold several paths separated by colons, and only the first
                    // is kept, e.g. "/a:/b" gives "/a".
                    String[] strArrayPath = strPath.split(":");
                    if(strArrayPath.length>1) {
                        strPath = strArrayPath[0];
                    }
                } else {
                    strPath = System.getenv(EXTERNAL_STORAGE2);
                    String strModelName = getModelName();
                    // This one model has its path cleared so it falls through to the mount-table
                    // scan.
                    if ("SHV-E150S".equalsIgnoreCase(strModelName)) {
                        strPath = null;
                    }
                }
            } else if ("PANTECH".equalsIgnoreCase(strManufacturer)) {
                strPath = System.getenv(SECONDARY_STORAGE);
            } else if ("lge".equalsIgnoreCase(strManufacturer)) {
                strPath = System.getenv(EXTERNAL_ADD_STORAGE);
            } else if ("KTTech".equalsIgnoreCase(strManufacturer)) {
                strPath = System.getenv(EXTERNAL_STORAGE_EXT);
            } else {
                strPath = "";
            }

            // Runs only when the environment gave no path; the first mount line that passes every
            // test wins and the loop stops there.
            if (strPath == null || strPath.length() < 1) {
                // Look for a writable vold-mounted volume other than the primary storage
                String internalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Log.e("SDCARD", "internalStoragePath == "  + internalStoragePath);
                BufferedReader bufReader = null;
                InputStreamReader insReader = null;
                FileInputStream fis= null;
                
				try {
					fis				= new FileInputStream("/proc/mounts");
					insReader 		= new InputStreamReader(fis);
					bufReader 		= new BufferedReader(insReader);
					String line       = null;
	                String[] parts    = null;
	                // line =  /dev/block/dm-0 /storage/emulated/legacy vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1023,gid=1023,fmask=0002,dmask=0002,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
	                // parts = [`/dev/block/dm-0`][`/storage/emulated/legacy`][`vfat`][`rw`][`dirsync`] ...
	                while ((line = bufReader.readLine()) != null) {
	                    // Splitting on spaces and commas makes parts[3] the first mount option
	                    // rather than the whole option list, so the rw test checks that the mount
	                    // is read-write.
	                    parts 	= line.split(" |,");
	                    
	                    // Keeps only vold block devices that are not tmpfs and are mounted rw, and
	                    // whose mount point is not the primary storage or /mnt and does not
	                    // contain asec or secure.
	                    if (!parts[2].equals("tmpfs") && (parts[0].contains("/dev/block/vold") || parts[0].contains("/dev/block//vold")) 
	                            && parts[3].equals("rw") && !parts[1].equals(internalStoragePath)
	                            && !parts[1].equals("/mnt") && !parts[1].contains("asec") && !parts[1].contains("secure")) {

	                            // Record path
	                            strPath = parts[1];
	                            break; // stop parsing
	                        }
	                    }
	            } catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally{
						// Closing the BufferedReader also closes the reader and stream it wraps,
						// as java.io readers do, so the later closes act on already-closed
						// objects.
						try {
							if(bufReader != null){
								bufReader.close();
							}
							if(insReader != null){
								insReader.close();
							}
							if(fis != null){
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
                // A mount table can list the raw media_rw mount point, which is rewritten to its
                // /storage form, e.g. /mnt/media_rw/ABCD-1234 becomes /storage/ABCD-1234.
                if(strPath != null && strPath.contains("/mnt/media_rw")){
                    strPath = strPath.replace("/mnt/media_rw", "/storage");
                }
            }
        } else {
            // Devices in the no-sub-memory list simply report the primary external storage path.
            strPath = Environment.getExternalStorageDirectory().getPath();
        }
        
        // From API 23, the second app-specific files directory, when present, replaces whatever
        // was found above, so the result is then a directory inside the app's own area of that
        // volume rather than the volume root.
        if(Build.VERSION.SDK_INT >= 23){
        	File[] pathList = ContextCompat.getExternalFilesDirs(aContext, "");
            // A removed or unmounted volume's entry is null.
            if (pathList.length > 1 && pathList[1] != null) {
            	strPath = pathList[1].getAbsolutePath();
            }
        }

        ULog.e(aContext.getClass().getSimpleName(), "-- return( strPath =  " + strPath);
        return strPath;
    }

    /**
     * True when an external path is detected and differs from the primary storage path after
     * trimming whitespace.
     */
    public static boolean isExternalMemory(Context aContext){
    	String strPath 		= Environment.getExternalStorageDirectory().getPath();
    	String strSDPath 	= getExternalMemoryPath(aContext);
    	
    	if(!TextUtils.isEmpty(strSDPath) && !strPath.trim().equals(strSDPath.trim())){
    		return true;
    	} 
    	return false;
    }

    /**
     * Decides whether a removable volume is usable. On supported devices it needs a non-empty path
     * that exists, then compares free bytes. For UA codes MT58 and MT62 any positive free space is
     * enough; otherwise the free space must be nonzero and differ from the primary storage's.
     * Unsupported devices return whether the primary storage is mounted, and any exception yields
     * false.
     */
    public static boolean isSupportExternalMemory(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> isSupportExternalMemory()");
        boolean bRetVal = false;

        try {
            if(isSupportSubMemory(aContext)) {
                File path = Environment.getExternalStorageDirectory();
                ULog.e(aContext.getClass().getSimpleName(), "++ path.getPath()=" + path.getPath());
                String strSDPath = getExternalMemoryPath(aContext);
                if(TextUtils.isEmpty(strSDPath)) {
                    ULog.e(aContext.getClass().getSimpleName(),
                            "-- getExternalMemoryPath() is null");
                    return false;
                }

                ULog.e(aContext.getClass().getSimpleName(), "++ strSDPath=" + strSDPath);
                // A trailing slash is added only for the existence check; StatFs below uses the
                // path without it.
                File sdcardPath = new File(strSDPath + "/");
                try {
                    if(!sdcardPath.exists()) {
                        ULog.e(aContext.getClass().getSimpleName(),
                                "-- DeviceWrapper.isSupportExternalMemory(false)");
                        return false;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    return false;
                }

                StatFs stat = new StatFs(path.getPath());
                StatFs sdStat = new StatFs(strSDPath);

                long lBlockSize = stat.getBlockSize();
                long lAvailableBlocks = stat.getAvailableBlocks();
                ULog.e(aContext.getClass().getSimpleName(), "++ lBlockSize = " + lBlockSize
                        + " lAvailableBlocks =  " + lAvailableBlocks);

                long lSDBlockSize = sdStat.getBlockSize();
                long lSDAvailableBlocks = sdStat.getAvailableBlocks();
                ULog.e(aContext.getClass().getSimpleName(), "++ lSDBlockSize = "
                        + lSDBlockSize + " lAvailableBlocks =  " + lSDAvailableBlocks);

                long lRetVal = lBlockSize * lAvailableBlocks;
                long lRetValSD = lSDBlockSize * lSDAvailableBlocks;
                ULog.e(aContext.getClass().getSimpleName(), "++ lRetVal =  " + lRetVal
                        + " lRetValSD =  " + lRetValSD);

                // getUACode can run twice here, and each run rebuilds the UA profile.
                if(getUACode(aContext).equals("MT58") || getUACode(aContext).equals("MT62")) {
                    ULog.e(aContext.getClass().getSimpleName(), "++ lRetValSD = " + lRetValSD);
                    if(lRetValSD > 0) {
                        bRetVal = true;
                    } else {
                        bRetVal = false;
                    }
                } else {
                    if(lRetValSD != 0) {
                        // Same free space as the primary storage means it is the same volume
                        if(lRetVal == lRetValSD){
                        	bRetVal = false;
                        }else{
                            ULog.e(aContext.getClass().getSimpleName(), "++ lRetVal != lRetValSD");
                        	bRetVal = true;
                        }
                    } else {
                        bRetVal = false;
                    }
                }
            } else {
                ULog.e(aContext.getClass().getSimpleName(),
                        "++ It's not support a sub memory.");
                // MEDIA_MOUNTED means mounted with read and write access, so read-only storage
                // counts as unusable here.
                bRetVal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        ULog.e(aContext.getClass().getSimpleName(), "-- return( bRetVal = % " + bRetVal);
        return bRetVal;
    }

    /**
     * On API 19 and above, appends the app's data directory to aPath, e.g. "/storage/ABCD" becomes
     * "/storage/ABCD/Android/data/" plus the package name; on older levels aPath is returned
     * unchanged.
     */
    public static String changeUpperKitkatSDExternalMemoryPath(Context aContext, String aPath) {
        String strPath = aPath;
        if (true == isUpperKitkat(aContext)) {
        	strPath = strPath + "/Android/data/" + aContext.getPackageName();
        }
        return strPath;
    }

    /**
     * True at API 19 or above, or when the build codename equals keylimepie ignoring case.
     */
    public static boolean isUpperKitkat(Context aContext) {
        return ((getAPILevelNumber(aContext) >= 19 || Build.VERSION.CODENAME
                .equalsIgnoreCase("keylimepie")));
    }

    public static int getAPILevelNumber(Context aContext) {
    	int nVersion = Build.VERSION.SDK_INT;
        ULog.e(aContext.getClass().getSimpleName(), ">> getAPILevelNumber() = " + nVersion);
        return nVersion;
    }

    /**
     * Returns only the environment variable names, not their values, in no guaranteed order.
     */
    public static Object[] getEnvs() {
        return System.getenv().keySet().toArray();
    }

    /**
     * Defaults to true, including when no UA code can be derived; only the listed four-character
     * codes return false. Each call recomputes the code through getUACode.
     */
    public static boolean isSupportSubMemory(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> isSupportSubMemory()");
        boolean bRetVal = true;
        String strUACode = getUACode(aContext);
        if (TextUtils.isEmpty(strUACode)) {
            return bRetVal;
        }
        // UA codes of devices that do not support a sub memory
        if( strUACode.equals("MT49")  ||
            strUACode.equals("SSMD")  ||
            strUACode.equals("SK97")  ||
            strUACode.equals("LGDE")  ||
            strUACode.equals("SKB1")  ||
            strUACode.equals("MT51")  ||
            strUACode.equals("XXC3")  ||
            strUACode.equals("SKB2")  ||
            strUACode.equals("LGED")  ||
            strUACode.equals("SKB3")  ||
            strUACode.equals("SSNP")  ||
            strUACode.equals("SKB6")  ||
            strUACode.equals("XXC7")  ||
            strUACode.equals("SSNR")  ||
            strUACode.equals("HT17")  ||
            strUACode.equals("HT14")  ||
            strUACode.equals("MT55")  ||
            strUACode.equals("SE02")  ||
            strUACode.equals("HT11")  ||
            strUACode.equals("MT57")  ||
            strUACode.equals("MT56")  ||
            strUACode.equals("SE06")  ||
            strUACode.equals("SE07")  ||
            strUACode.equals("KTW1")  ||
            strUACode.equals("KPWB")  ||
            strUACode.equals("KSWS")  ||
            strUACode.equals("ZZAJ")  ||
            strUACode.equals("SKX1")  ||
            strUACode.equals("LGEM")  ||
            strUACode.equals("SKX0")  ||
            strUACode.equals("LGEN")  ||
            strUACode.equals("SP04")  ||
            strUACode.equals("SKX2")  ||
            strUACode.equals("KTW4")  ||
            strUACode.equals("ZZAW")  ||
            strUACode.equals("LGFB")  ||
            strUACode.equals("LGFC")  ||
            strUACode.equals("SKY0")  ||
            strUACode.equals("SKY1")  ||
            strUACode.equals("KTW5")  ||
            strUACode.equals("HT21")  ||
            strUACode.equals("LGEP")  ||
            strUACode.equals("LGFD")  ||
            strUACode.equals("T009")  ||
            strUACode.equals("T008")  ||
            strUACode.equals("T003")
            ) {
            bRetVal = false;
        }

        ULog.e(aContext.getClass().getSimpleName(), "-- return( bRetVal = " + bRetVal);
        return bRetVal;
    }

    /**
     * Takes the characters at indexes 5 through 8 of the UA profile, e.g. a profile "abcdefghijk"
     * yields "fghi". A null or empty profile, or one shorter than nine characters (substring
     * throws and the exception is logged), yields an empty string.
     */
    public static String getUACode(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getUACode()");

        String strUAProfileData = "";
        String strUACode = "";

        strUAProfileData = getUAProfileData(aContext);
        if (strUAProfileData != null && strUAProfileData.length() > 0) {
            try {
                strUACode = strUAProfileData.substring(5, 9);
            } catch (Exception e) {
                ULog.e(aContext.getClass().getSimpleName(), "" + e.toString());
            }
        }

        ULog.e(aContext.getClass().getSimpleName(), "-- return( strUACode =  " + strUACode);
        return strUACode;
    }

    /**
     * Builds the UA profile in three tiers. A hard-coded value is used when Build.MODEL contains a
     * listed substring; otherwise the first 25 characters of a system file are read; otherwise a
     * reflective call is made. Returns an empty string when every tier fails.
     */
    public static String getUAProfileData(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getUAProfileData()");
        String strReturnVal = "";
        String strUAProfile = "";
        String strModelName = Build.MODEL;
        ULog.e(aContext.getClass().getSimpleName(), "++ strModelName = " + strModelName);

        // Known models get a fixed UA profile; others read it from the system
        if (strModelName.indexOf("Desire") != -1) {
            if (strModelName.lastIndexOf("HD") != -1) {
                strReturnVal = "0106CKTW45009480800447716";
            } else {
                strReturnVal = "0106CHT145009480800447716";
            }
        } else if (strModelName.indexOf("A853") != -1) {
            strReturnVal = "0106CMT555009480800447716";
        } else if (strModelName.indexOf("XT720") != -1) {
            strReturnVal = "01062MT494511480854221124";
        } else if (strModelName.indexOf("SU310") != -1) {
            strReturnVal = "0108CLGEC4511320480483316";
        } else if (strModelName.indexOf("MB525") != -1) {
            strReturnVal = "01062MT574511480854221124";
        } else if (strModelName.indexOf("X10i") != -1) {
            strReturnVal = "0106CSE0245AD480800447716";
        } else if (strModelName.indexOf("MB501") != -1) {
            strReturnVal = "01067MT5645AD320480221124";
        } else if (strModelName.indexOf("SU370") != -1) {
            strReturnVal = "01083LGED4511320480483316";
        } else if (strModelName.indexOf("Nexus S") != -1) {
            if (isOtherCarrier(aContext)) {
                strReturnVal = "0108CSSNU50AD480800230016";
            } else {
                strReturnVal = "0108CSSNL50AD480800230016";
            }
        } else if (strModelName.indexOf("LT15i") != -1) {
            strReturnVal = "0108CSE0650AD480854230016";
        } else if (strModelName.indexOf("Sensation") != -1) {
            strReturnVal = "0108CHT1750AD540960230016";
        } else if (strModelName.indexOf("Nexus One") != -1) {
            if (isOtherCarrier(aContext)) {
                strReturnVal = "0106CKTW124AD480800220016";
            } else {
                strReturnVal = "0106CHT1124AD480800220016";
            }
        } else if (strModelName.indexOf("A630K") != -1) {
            strReturnVal = "0106CKPWB24AD480800210016";
        } else if (strModelName.indexOf("M130K") != -1) {
            strReturnVal = "0106CKSWS24AD480800220016";
        } else if (strModelName.indexOf("M130L") != -1) {
            strReturnVal = "0106CZZAJ24AD480800210016";
        } else if (strModelName.indexOf("M180L") != -1) {
            strReturnVal = "0106CZZAL27AD600986220016";
        } else if (strModelName.indexOf("M250K") != -1) {
            strReturnVal = "0106CSP014611480754442216";
        } else if (strModelName.indexOf("A710K") != -1) {
            strReturnVal = "0106CSKX14611480754442216";
        } else if (strModelName.indexOf("KU3700") != -1) {
            strReturnVal = "01083LGEM4511320480483316";
        } else if (strModelName.indexOf("M250L") != -1) {
            strReturnVal = "0106CSP024611480754442216";
        } else if (strModelName.indexOf("A720L") != -1) {
            strReturnVal = "0106CSKX04611480754442216";
        } else if (strModelName.indexOf("LU3700") != -1) {
            strReturnVal = "01083LGEN4511320480483316";
        } else if (strModelName.indexOf("HTC Raider") != -1) {
            strReturnVal = "0106CHT1824AD480800220016";
        } else if (strModelName.indexOf("ST18i") != -1) {
            strReturnVal = "01083SE074511320480483316";
        } else if (strModelName.indexOf("MB861") != -1) {
            strReturnVal = "0106CMT604611480854221124";
        } else if (strModelName.indexOf("KU5900") != -1) {
            strReturnVal = "0108CLGEY4511320480483316";
        } else if (strModelName.indexOf("LU6800") != -1) {
            strReturnVal = "0108CLGEZ4511320480483316";
        } else if (strModelName.indexOf("LU3000") != -1) {
            strReturnVal = "0108CLGFB4511320480483316";
        } else if (strModelName.indexOf("A780L") != -1) {
            strReturnVal = "0106CSKY24611480754442216";
        } else if (strModelName.indexOf("A725L") != -1) {
            strReturnVal = "0106CSKY14611480754442216";
        } else if (strModelName.indexOf("A770K") != -1) {
            strReturnVal = "0106CSKX34611480754442216";
        } else if (strModelName.indexOf("A750K") != -1) {
            strReturnVal = "0106CSKX24611480754442216";
        } else if (strModelName.indexOf("M290K") != -1) {
            strReturnVal = "01083SP044511320480483316";
        } else if (strModelName.indexOf("M220L") != -1) {
            strReturnVal = "0106CZZAW24AD480800220016";
        } else if (strModelName.indexOf("LU3100") != -1) {
            strReturnVal = "01083LGFC4511320480483316";
        } else if (strModelName.indexOf("A690L") != -1) {
            strReturnVal = "01083SKY04511320480483316";
        } else if (strModelName.indexOf("Galaxy Nexus") != -1) {
            strReturnVal = "0108CSSO050AD720280230016";
        } else if (strModelName.indexOf("Nexus 5") != -1) {
            strReturnVal = "01062000450AD720280230016";
        } else if (strModelName.indexOf("Nexus 4") != -1) {
            strReturnVal = "01062000350AD720280230016";
        } else if (strModelName.indexOf("SM-N900K") != -1) {
            strReturnVal = "01062SP0I50AD720280230016";
        } else if (strModelName.indexOf("SM-N900L") != -1) {
            strReturnVal = "01062SP0H50AD720280230016";
        } else if (strModelName.indexOf("LG-F350K") != -1) {
            strReturnVal = "01062LGG950AD720280230016";
        } else if (strModelName.indexOf("LG-F350L") != -1) {
            strReturnVal = "01062LGGA50AD720280230016";
        } else if (strModelName.indexOf("LG-F200K") != -1) {
            strReturnVal = "01062LGFT50AD720280230016";
        } else if (strModelName.indexOf("LG-F200L") != -1) {
            strReturnVal = "01062T02250AD720280230016";
        } else if (strModelName.indexOf("SHV-E210K") != -1) {
            strReturnVal = "01062SP0A50AD720280230016";
        } else if (strModelName.indexOf("SHV-E210L") != -1) {
            strReturnVal = "01062T01850AD720280230016";
        } else if (strModelName.indexOf("SHV-E300K") != -1) {
            strReturnVal = "01062SP0E50AD720280230016";
        } else if (strModelName.indexOf("SHV-E300L") != -1) {
            strReturnVal = "01062T03150AD720280230016";
        } else if (strModelName.indexOf("SHV-E330K") != -1) {
            strReturnVal = "01062SP0F50AD720280230016";
        } else if (strModelName.indexOf("SHV-E330L") != -1) {
            strReturnVal = "01062T03550AD720280230016";
        } else if (strModelName.indexOf("M280S") != -1) {
            strReturnVal = "0108CSSNV50AD480800230016";
        } else if (strModelName.indexOf("SU690") != -1) {
        	strReturnVal = "01083LGEF4511480800483316";
        } else if (strModelName.indexOf("MZ601") != -1) {
        	strReturnVal = "01062MT594511480854221124";
        } else {
            // Reached only by models that match no substring above.
            File in_file = null;
            FileReader fr = null;
            BufferedReader buffreader = null;
            in_file = new File("/system/skt/ua/uafield.dat");

            try {
                fr = new FileReader(in_file);
                buffreader = new BufferedReader(fr);
                char[] uabuffer = new char[UACODE_LEN];
                // The profile is accepted only if a single read call returns exactly 25
                // characters; a shorter file or a short read leaves the value empty, so the
                // reflective fallback runs.
                if (UACODE_LEN == (buffreader.read(uabuffer, 0, UACODE_LEN))) {
                    strReturnVal = String.valueOf(uabuffer);
                }
            } catch (FileNotFoundException e) {
                ULog.e(aContext.getClass().getSimpleName(), "" + e.toString());
            } catch (IOException e) {
                ULog.e(aContext.getClass().getSimpleName(), "" + e.toString());
            } catch (Exception e) {
                ULog.e(aContext.getClass().getSimpleName(), "" + e.toString());
            } finally {
                if (buffreader != null) {
                    try {
                        buffreader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (strReturnVal == null || strReturnVal.length() == 0) {
            // Fall back to the hidden TelephonyManager.getUAField()
            try {
                // Passing null to invoke calls the method as a static one. Any failure, such as a
                // missing method, denied access or a wrong return type, is printed and leaves
                // strUAProfile empty. A null return passes through, and getUACode treats it as
                // empty.
                strUAProfile = (String) TelephonyManager.class.getMethod("getUAField").invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            strUAProfile = strReturnVal;
        }

        ULog.e(aContext.getClass().getSimpleName(), "-- return ( strUAProfile : " + strUAProfile + " )");
        return strUAProfile;
    }

    /**
     * True only when getCarrier returns the KTF or LGT label; the SKT label or an unknown carrier
     * gives false.
     */
    public static boolean isOtherCarrier(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> isOtherCarrier()");
        boolean bCarrier = false;
        String strCarrier = getCarrier(aContext);
        ULog.e(aContext.getClass().getSimpleName(), "++ strCarrier =  " + strCarrier);
        bCarrier = (TextUtils.isEmpty(strCarrier) == false && (strCarrier.equals(CARRIER_KTF) || strCarrier
                .equals(CARRIER_LGT))) ? true : false;
        ULog.e(aContext.getClass().getSimpleName(), "-- return ( " + bCarrier + " )");
        return bCarrier;
    }

    /**
     * Maps the SIM operator string to a carrier label by substring search, in this order: "05"
     * first, then "02", "04" or "08", then "06". Because indexOf matches anywhere, "10502" hits
     * "05" first and yields SKT. No SIM operator, no telephony service or no match leaves the
     * result empty.
     */
    public static String getCarrier(Context aContext) {
        ULog.e(aContext.getClass().getSimpleName(), ">> getCarrier()");
        String strCarrier = "";
        if(null != aContext) {
            TelephonyManager mgr = (TelephonyManager) aContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if(null != mgr) {
                String strNetworkOperator = mgr.getSimOperator();
                ULog.e(aContext.getClass().getSimpleName(), "++ strNetworkOperator = "
                        + strNetworkOperator);
                if(!TextUtils.isEmpty(strNetworkOperator)) {
                    if(strNetworkOperator.indexOf("05") != -1) {
                        strCarrier = CARRIER_SKT;
                    } else if(strNetworkOperator.indexOf("02") != -1
                            || strNetworkOperator.indexOf("04") != -1
                            || strNetworkOperator.indexOf("08") != -1) {
                        strCarrier = CARRIER_KTF;
                    } else if(strNetworkOperator.indexOf("06") != -1) {
                        strCarrier = CARRIER_LGT;
                    }
                }
            }
        }
        ULog.e(aContext.getClass().getSimpleName(), "-- return : " + strCarrier);
        return strCarrier;
    }

    public static String getModelName() {
        return Build.MODEL;

    }

    /**
     * Returns the app's versionName, or "1.0.0" when the package manager cannot find this package.
     */
    public static String getVersion(Context context) {
    	String ret = "1.0.0";
        try {
        	PackageManager manager = context.getPackageManager();
            ret = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Builds the ID as the string from AppConfig.getMarket() followed by the 32-character hex MD5
     * of ANDROID_ID. If getMD5 returns null, string concatenation appends the text "null".
     */
    public static String getDeviceId(Context context) {
		String strDeviceId = "";

		final String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    	String appid = AppConfig.getMarket();

		strDeviceId = appid + getMD5(androidId);
        return strDeviceId;
    }

	/**
	 * Hex-encodes the MD5 digest of deviceId's bytes, encoded with the platform default charset;
	 * returns null when MD5 is unavailable.
	 */
	public static String getMD5(String deviceId) {
        String ret = "";
		try {
			
			final MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
			
			messageDigest.update(deviceId.getBytes());
			//Get the hash's bytes
			final byte[] bytes = messageDigest.digest();
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
				// leaving two lowercase digits with zero padding. For example, byte 0x0A gives
				// 266, then "10a", then "0a"; byte -1 masks to 255, then gives 511, "1ff" and
				// "ff". Sixteen digest bytes make 32 characters.
				hexString.append(Integer.toString((bytes[i] & 0xFF) + 0x100,
                        16).substring(1));
			}
			ret = hexString.toString();
			Log.e("getDeviceId", "4:" + ret);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("getDeviceId", "5");
			ret = null;
		}
		return ret;
	}

    /**
     * Returns only the language code of the current configuration's locale, e.g. "en", without any
     * country part.
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
