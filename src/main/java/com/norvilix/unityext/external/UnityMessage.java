/*
 * Names the Unity-side receiver object and the messages sent to it, so the Java code and the Unity
 * scripts must spell these strings identically. NATIVE_MANAGER is the receiver; the other
 * constants cover purchase and restore results, content playback, login, dialogs, push
 * registration, download and unzip progress, speech-to-text results and review closing.
 */
package com.norvilix.unityext.external;

public class UnityMessage {
    // Receiver Name
    static public final String NATIVE_MANAGER	= "NativeManager";

    /**
     * BillingManager sends this with a JSON result array of restored receipts, or with an empty
     * string when none are found.
     */
    static public final String RESTORE_END 	    	= "RestoreEnd";
    static public final String PURCHASE_RESTORE		= "PurchaseRestore";
    static public final String MIGRATION_END		= "MigrationEnd";
    /**
     * BillingManager sends this for each purchased item, with a result array of one receipt.
     */
    static public final String PURCHASE_SUCCESS	    = "PurchaseSuccess";
    static public final String OPEN_PURCHASE_POPUP	= "OpenPurchasePopup";

    static public final String CONTINUE_APP	    	= "ContinueApp";

    static public final String RENT_OVER	    	= "RentOver";
    static public final String END_CONTENTS_PLAY	= "EndContentsPlay";
    static public final String END_CONTENTS_PLAY_JSON	= "EndContentsPlayJson";
    static public final String CONTINUE_CONTENTS_PLAY  	= "ContinueContentsPlay";
    static public final String MP3_NEXT_PLAY	= "NextMp3Play";
    static public final String MP3_PREVIOUS_PLAY	= "PreviousMp3Play";


    static public final String SOCIAL_LOGIN	    	= "SocialLogin";

    static public final String DIALOG_YES 	    	= "DialogYes";
    static public final String DIALOG_NO 	    	= "DialogNo";

    static public final String REG_PUSH_SERVER		= "RegPushServer";
    static public final String SET_PUSH_PACKAGE_ID	= "SetPushPackageID";
    static public final String DOWNLOAD_SUCCESS 	= "DownloadSuccess";
    static public final String DOWNLOAD_FAIL 		= "DownloadFail";

    static public final String DOWNLOAD_PROGRESS 	= "DownloadProgress";
    static public final String UNZIP_SUCCESS 		= "UnzipSuccess";
    static public final String UNZIP_FAIL 		= "UnzipFail";
    static public final String UNZIP_PROGRESS 	= "UnzipProgress";

    static public final String STT_RESULT 		= "SetSTTResult";    
	
	static public final String REVIEW_CLOSED  = "ReviewClosed";
}
