/*
 * Keeps the app's local SQLite store in one file, data.db. Its helper creates the schema on a
 * fresh install, or steps an older file up to version 11. Callers build a DBManager with a Context
 * and call open() or openReadOnly(), which sets the m_db handle used by getDatabase(),
 * deleteAllTables() and close(). The two report methods open and close the database themselves.
 * They turn purchased single ids and stored purchase receipts into keyed JSON array fragments for
 * the caller to place inside a larger JSON object. Table and column names are string constants
 * shared by the create statements, the upgrade ALTER statements and the queries.
 */
package com.norvilix.tomo2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvilix.unityext.util.ULog;

import java.util.ArrayList;

/**
 * Wraps one DBHelper and the database handle it hands out. Every schema string is a static
 * constant, so all instances share one layout.
 */
public class DBManager {
	public Context m_context = null;
	/**
	 * Stays null until open() or openReadOnly() succeeds. Each later open call replaces it, and
	 * close() closes whatever it holds.
	 */
	private SQLiteDatabase m_db;
    /**
     * Built once in the constructor. SQLiteOpenHelper opens the file lazily and hands back its
     * cached database while that database stays open.
     */
    private final DBHelper m_dbHelper;
    /**
     * Static, so every DBManager in the process shares this list.
     */
    public static ArrayList<String> m_arrDownloadedList = new ArrayList<String>();
    
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A new file runs
     * onCreate, and a lower stored version runs onUpgrade(old, 11). Raising it needs a matching
     * new step at the end of onUpgrade.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "data.db";

    /**
     * Returns null if no open call has set m_db yet.
     */
    public SQLiteDatabase getDatabase(){
    	return m_db;
    }
    
    /**
     * An inner class rather than a static nested class, so each helper keeps a reference to its
     * DBManager.
     */
    public class DBHelper extends SQLiteOpenHelper {
    	public DBHelper(Context context, String name,
    			SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
    	}
    	
    	@Override
    	public void onCreate(SQLiteDatabase _db) {
    		// The create strings already hold every column that later upgrades add, so a fresh
    		// install never runs the ALTER statements. Each uses CREATE TABLE IF NOT EXISTS, so
    		// running one against an existing table does nothing.
    		_db.execSQL(MAIN_CREATE);
    		_db.execSQL(CATEGORY_CREATE);
    		_db.execSQL(PACKAGE_CREATE);
    		_db.execSQL(SINGLE_CREATE);
    		_db.execSQL(SINGLE_STATE_CREATE);
    		_db.execSQL(DOWNLOAD_STATE_CREATE);
    		_db.execSQL(PRODUCT_CREATE);
    		_db.execSQL(RESOURCE_CREATE);
    		ULog.e("ORG DB", "Create Tables");
    		
    		// Mapping tables link content rows by id and order them with displayOrder. Each
    		// composite primary key lets a given pair of ids appear only once.
    		_db.execSQL(MAIN_has_CATEGORY_CREATE);
    		_db.execSQL(CATEGORY_has_PACKAGE_CREATE);
    		_db.execSQL(PACKAGE_has_SINGLE_CREATE);
    		ULog.e("ORG DB", "Create Mapping Tables");
    		
    		// Purchase history is also created by the version 1 upgrade step, so both paths end
    		// with the same table.
    		_db.execSQL(PURCHACES_HISTORY_CREATE);
    		ULog.e("ORG DB", "Create History Tables");
    	}

    	@Override
    	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
    		// The steps form a chain: each block moves _oldVersion forward by one, so the next
    		// block's test matches too. For example, a stored version of 5 runs the blocks for 5,
    		// 6, 7, 8, 9 and 10 in that order. Each step assumes the schema that the earlier steps
    		// left behind.
    		ULog.e("DB onUpgrade", "onUpgrade : " + _oldVersion + " --> " + _newVersion);
    		
    		// upgrade logic from db version 1 to db version 2
    		if (_oldVersion == 1) {
    			ULog.e("DB onUpgrade", "PURCHACES_HISTORY TABLE CREATE");
    			// Version 1 files had no history table. The IF NOT EXISTS in the statement makes
    			// this harmless if the table is already there.
    			_db.execSQL(PURCHACES_HISTORY_CREATE);
    			
    			_oldVersion = 2;
    		}

    		// upgrade logic from db version 2 to db version 3
    		if (_oldVersion == 2) {
    			ULog.e("DB onUpgrade", "Alter Table CATEGORY charImg and MAIN backImg/banner/bannerSide");
    			// These four ALTER statements run without a try, so an error here leaves onUpgrade
    			// through an exception.
    			_db.execSQL(CATEGORY_IMAGE_ADD_ALTER);
    			_db.execSQL(MAIN_BG_ADD_ALTER);
    			_db.execSQL(MAIN_BANNER_ADD_ALTER);
    			_db.execSQL(MAIN_BANNERSIDE_ADD_ALTER);
    			
    			_oldVersion = 3;
    		}
    		
    		// upgrade logic from db version 3 to db version 4
    		if (_oldVersion == 3) {
    			// No schema change at this step. Only the counter moves, so the chain carries on
    			// to the next block.
    			ULog.e("DB onUpgrade", "1.1.0 Upgrage flag set.");
    			_oldVersion = 4;
    		}
    		
    		if (_oldVersion == 4) {
    			// A step with no schema work. It only passes the counter on.
    			_oldVersion = 5;
    		}

    		if (_oldVersion == 5) {
    			// SQLite raises an error when ADD COLUMN names a column that already exists. The
    			// catch logs it and the counter still moves to 6. An error from the first ALTER
    			// skips the remaining ALTERs in the same try.
    			try {
	    			ULog.e("DB onUpgrade", "PRODUCT TABLE ADD column DCPRICE,DCRATE,DCSTOREIAPID");
	    			_db.execSQL(PRODUCT_ALTER_DCPRICE_ADD);
	    			_db.execSQL(PRODUCT_ALTER_DCRATE_ADD);
	    			_db.execSQL(PRODUCT_ALTER_DCSTOREIAPID_ADD);
    			} catch (Exception e) {
    				e.printStackTrace();
    				ULog.e("DB onUpgrade", "ALREADY PRODUCT TABLE ADD column DCPRICE,DCRATE,DCSTOREIAPID");
    			}
    			_oldVersion = 6;
    		}

    		if (_oldVersion == 6) {
    			// A step with no schema work. It only passes the counter on.
    			_oldVersion = 7;
    		}
    		
    		if (_oldVersion == 7) {
    			// Adds four event columns, evtImage included. As in the previous step, an error
    			// ends the try early but the counter still advances.
    			try {
	    			ULog.e("DB onUpgrade", "SINGLE TABLE ADD column evtUseYn,evtStartDate,evtEndDate");
	    			_db.execSQL(SINGLE_ALTER_EVTUSEYN_ADD);
	    			_db.execSQL(SINGLE_ALTER_EVTSTARTDATE_ADD);
	    			_db.execSQL(SINGLE_ALTER_EVTENDDATE_ADD);
	    			_db.execSQL(SINGLE_ALTER_EVTIMAGE_ADD);
    			} catch (Exception e) {
    				e.printStackTrace();
    				ULog.e("DB onUpgrade", "ALREADY SINGLE TABLE ADD column evtUseYn,evtStartDate,evtEndDate");
    			}
    			_oldVersion = 8;
    		}
    		
    		if (_oldVersion == 8) {
    			// Same pattern as above for the one new package column.
    			try {
	    			ULog.e("DB onUpgrade", "Package TABLE ADD column categoryPeriodImg");
	    			_db.execSQL(PACKAGE_ALTER_CATEGORYPERIODIMG_ADD);
    			} catch (Exception e) {
    				e.printStackTrace();
    				ULog.e("DB onUpgrade", "ALREADY Package TABLE ADD column categoryPeriodImg");
    			}
    			
    			_oldVersion = 9;
    		}
    		
    		if (_oldVersion == 9) {
		   
    			// No try here, so an error propagates out of onUpgrade. SQLiteOpenHelper runs
    			// onUpgrade inside a transaction, so the failed upgrade is rolled back and the
    			// open call fails.
    			_db.execSQL(SINGLE_ALTER_FILESIZE_ADD);
    			_db.execSQL(SINGLE_ALTER_FILEPATH_ADD);
    			
    			_oldVersion = 10;
    		}

    		if (_oldVersion == 10) {
    		   
    			// Final step in the chain. It adds the category status column and brings the
    			// schema to version 11.
    			_db.execSQL(CATEGORY_ALTER_IS_SUSPENDED_ADD);
    		
    		}    		
    	}
	}
	
	/**
	 * Only builds the helper. No database file is opened or created until open() or
	 * openReadOnly().
	 */
	public DBManager(Context _context) {
		this.m_context = _context;
    	m_dbHelper = new DBHelper(m_context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * The first successful call creates or upgrades the file through onCreate or onUpgrade. Any
     * exception is caught and ignored, which leaves m_db as it was. It returns this so calls can
     * chain, as in new DBManager(ctx).open().
     */
    public DBManager open() throws SQLException {
    	try {
    		m_db = m_dbHelper.getWritableDatabase();
    	} catch (Exception ex) {}
		
    	return this;
    }
    
    /**
     * Unlike open(), exceptions from the helper propagate to the caller. It also returns this for
     * chaining.
     */
    public DBManager openReadOnly() throws SQLException {
    	if (m_dbHelper != null) {
    		m_db = m_dbHelper.getReadableDatabase();
    	}
		
    	return this;
    }
    
    /**
     * Needs an earlier open call, since it reads m_db directly.
     */
    public void close() {
    	if (m_db.isOpen()) {
    		m_db.close();
    	}
    }

    /**
     * Removes every row from all twelve tables but keeps the tables and schema version. It needs
     * m_db to be open.
     */
    public void deleteAllTables() {
    	m_db.delete(TABLE_MAIN, null, null);
    	m_db.delete(TABLE_CATEGORY, null, null);
    	m_db.delete(TABLE_PACKAGE, null, null);
    	m_db.delete(TABLE_PRODUCT, null, null);
    	m_db.delete(TABLE_SINGLE, null, null);
    	m_db.delete(TABLE_SINGLE_STATE, null, null);
    	m_db.delete(TABLE_RESOURCE, null, null);
    	m_db.delete(TABLE_DOWNLOAD_STATE, null, null);
    	
    	m_db.delete(TABLE_MAIN_has_CATEGORY, null, null);
    	m_db.delete(TABLE_CATEGORY_has_PACKAGE, null, null);
    	m_db.delete(TABLE_PACKAGE_has_SINGLE, null, null);
    	m_db.delete(TABLE_PURCHACES_HISTORY, null, null);
    	
    }

    // get Purchased Item id ----------------------------------------------------
    public String getPurchasedSingles() {
		// Opens on its own and calls close() at the end. Because the helper hands back its cached
		// database, a handle the caller got earlier from open() is closed as well.
		open();

    	// Keeps only single_state rows whose purchase flag is 1.
    	String queryString = String.format("select id from single_state where ispurchased = 1");
    	ULog.e("ORG DB", "query:" + queryString);
    	Cursor cursor = m_db.rawQuery(queryString, null);
    	ULog.e("ORG DB", "query result:" + cursor.getCount());
    	String strReturn = "";

    	// Joins ids with commas and no leading comma. For example, rows with ids 3 and 7 give
    	// "3,7", and a row that throws is skipped. An empty result leaves the string empty.
    	if(cursor.getCount() > 0){
    		cursor.moveToFirst();
    		do {
    			try {
    				if(strReturn.equalsIgnoreCase(""))
    					strReturn = "" + cursor.getInt(cursor.getColumnIndex(SS_ID));
    				else
    					strReturn = strReturn + "," + cursor.getInt(cursor.getColumnIndex(SS_ID));
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}
    		} while (cursor.moveToNext());
    	}
    	
    	// The result is a keyed member, not a full object. With ids 3 and 7 it is "singles":[3,7],
    	// and with no rows it is "singles":[]. The caller must wrap it in braces along with any
    	// other members.
    	strReturn = "\"singles\":[" + strReturn + "]";

    	close();

    	return strReturn;
	}

    // get Purchase history ----------------------------------------------------
    public String getPurchaseHistory() {
		// Same open-then-close pattern as getPurchasedSingles, with the same effect on any handle
		// the caller already holds.
		open();

    	String queryString = String.format("select * from purchaces_history");
    	ULog.e("ORG DB", "query:" + queryString);
    	Cursor cursor = m_db.rawQuery(queryString, null);
    	ULog.e("ORG DB", "query result:" + cursor.getCount());
    	String strReturn = "";

    	if(cursor.getCount() > 0){
    		cursor.moveToFirst();
    		do {
    			try {
	    			String rstStore = cursor.getString(cursor.getColumnIndex(PURCHACES_HISTORY_STOREID));
	    			String rstUdid = cursor.getString(cursor.getColumnIndex(PURCHACES_HISTORY_UDID));
	    			// packageId is read as an int and then written inside quotes. A stored 5
	    			// therefore comes out as the JSON string "5".
	    			int rstPackageid = cursor.getInt(cursor.getColumnIndex(PURCHACES_HISTORY_PID));
	    			String rstReceipt = cursor.getString(cursor.getColumnIndex(PURCHACES_HISTORY_RECEIPT));
	
    				// Each row becomes one object, for example
    				// {"store":"s","udid":"u","packageid":"5","receipt":"r"}, and objects are
    				// joined with commas. The string values go in exactly as read from the cursor.
    				if(strReturn.equalsIgnoreCase(""))
    					strReturn = String.format("{\"store\":\"%s\",\"udid\":\"%s\",\"packageid\":\"%d\",\"receipt\":\"%s\"}", rstStore, rstUdid, rstPackageid, rstReceipt);
    				else
    					strReturn = strReturn + "," + String.format("{\"store\":\"%s\",\"udid\":\"%s\",\"packageid\":\"%d\",\"receipt\":\"%s\"}", rstStore, rstUdid, rstPackageid, rstReceipt);
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}
    		} while (cursor.moveToNext());
    	}
    	
    	// With two rows this gives "receipt":[{...},{...}], and with none it gives "receipt":[].
    	// Like the singles fragment, it needs enclosing braces from the caller.
    	strReturn = "\"receipt\":[" + strReturn + "]";

    	close();

    	return strReturn;
	}


    /**
     * Public column names let callers build their own queries against getDatabase(). Several
     * tables use the same "ID" column name.
     */
    public static final String MAIN_ID = "ID";
    public static final String MAIN_NAME = "name";
    public static final String MAIN_VIEWTYPE = "viewType";
    public static final String MAIN_BACKIMG = "backImg";
    public static final String MAIN_BANNERIMG = "bannerImg";
    public static final String MAIN_BANNERSIDEIMG = "bannerSideImg";
    private static final String TABLE_MAIN = "MAIN";
    /**
     * Column name used in MAIN_has_CATEGORY to point at a MAIN row.
     */
    private static final String MAIN_ID_REF = "MAIN_ID_REF";
	private static final String MAIN_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MAIN + " (" + MAIN_ID + " INT NOT NULL,"
            + MAIN_NAME + " TEXT NOT NULL,"
            + MAIN_VIEWTYPE + " TEXT NULL DEFAULT NULL,"
            + MAIN_BACKIMG + " TEXT NULL DEFAULT NULL,"
            + MAIN_BANNERIMG + " TEXT NULL DEFAULT NULL,"
            + MAIN_BANNERSIDEIMG + " TEXT NULL DEFAULT NULL,"
            + "PRIMARY KEY (" + MAIN_ID + "));";
	
	// used by the upgrade from db version 2 to db version 3
	private static final String MAIN_BG_ADD_ALTER = "ALTER TABLE " + TABLE_MAIN + " ADD COLUMN " + MAIN_BACKIMG + " TEXT";
	/**
	 * Also used in the version 2 to 3 step. The create statement already contains this column.
	 */
	private static final String MAIN_BANNER_ADD_ALTER = "ALTER TABLE " + TABLE_MAIN + " ADD COLUMN " + MAIN_BANNERIMG + " TEXT";
	private static final String MAIN_BANNERSIDE_ADD_ALTER = "ALTER TABLE " + TABLE_MAIN + " ADD COLUMN " + MAIN_BANNERSIDEIMG + " TEXT";
	
    public static final String CATEGORY_ID = "ID";
    public static final String CATEGORY_VIEWTYPE = "viewType";
    public static final String CATEGORY_NAME = "name";
    public static final String CATEGORY_TOPIMG = "topImg";
    public static final String CATEGORY_ISUPDATED = "isUpdated";
    public static final String CATEGORY_CHARIMG = "charImg";
    public static final String CATEGORY_STATUS = "status";
    
    private static final String TABLE_CATEGORY = "CATEGORY";
    private static final String CATEGORY_ID_REF = "CATEGORY_ID_REF";
	private static final String CATEGORY_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + " (" + CATEGORY_ID + " INT NOT NULL,"
            + CATEGORY_VIEWTYPE + " TEXT NULL DEFAULT NULL,"
            + CATEGORY_NAME + " TEXT NULL DEFAULT NULL,"
            + CATEGORY_TOPIMG + " TEXT NULL DEFAULT NULL,"
            + CATEGORY_ISUPDATED + " TEXT NULL DEFAULT NULL,"
            + CATEGORY_CHARIMG + " TEXT NULL DEFAULT NULL,"
            + CATEGORY_STATUS + " TEXT NULL DEFAULT NULL,"
            + "PRIMARY KEY (" + CATEGORY_ID + "));";
	/**
	 * Used in the version 2 to 3 step.
	 */
	private static final String CATEGORY_IMAGE_ADD_ALTER = "ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_CHARIMG + " TEXT";
	/**
	 * Used in the last upgrade step, from version 10.
	 */
	private static final String CATEGORY_ALTER_IS_SUSPENDED_ADD = "ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + CATEGORY_STATUS + " TEXT NULL DEFAULT NULL;";

    public static final String PACKAGE_ID = "ID";
    public static final String PACKAGE_PRODUCTID = "productId";
    public static final String PACKAGE_PARENTID = "parentId";
    public static final String PACKAGE_MODIFYDATE = "modifyDate";
    public static final String PACKAGE_POINTREWARD = "pointReward";
    public static final String PACKAGE_TITLE = "title";
    public static final String PACKAGE_TABONIMG = "tabOnImg";
    public static final String PACKAGE_TABOFFIMG = "tabOffImg";
    public static final String PACKAGE_SALESONIMG = "salesOnImg";
    public static final String PACKAGE_GUIDEIMG = "guideImg";
    public static final String PACKAGE_PURCHACEIMG = "purchaseImg";
    public static final String PACKAGE_PACKAGETYPE = "packageType";
    public static final String PACKAGE_ISNEW = "isNew";
    public static final String PACKAGE_CATEGORYPERIODIMGYN = "categoryPeriodImgYn";
    private static final String TABLE_PACKAGE = "PACKAGE";
    private static final String PACKAGE_ID_REF = "PACKAGE_ID_REF";
    /**
     * The tab before TEXT for tabOffImg is ordinary whitespace to SQL, so the column is declared
     * the same way as the others.
     */
    private static final String PACKAGE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGE + " (" + PACKAGE_ID + " INT NOT NULL,"
            + PACKAGE_PRODUCTID + " INT NULL DEFAULT NULL,"
            + PACKAGE_PARENTID + " INT NULL DEFAULT NULL,"
            + PACKAGE_MODIFYDATE + " INT NULL DEFAULT NULL,"
            + PACKAGE_POINTREWARD + " INT NULL DEFAULT NULL,"
            + PACKAGE_TITLE + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_TABONIMG + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_TABOFFIMG + "\tTEXT NULL DEFAULT NULL,"
            + PACKAGE_SALESONIMG + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_GUIDEIMG + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_PURCHACEIMG + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_PACKAGETYPE + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_ISNEW + " TEXT NULL DEFAULT NULL,"
            + PACKAGE_CATEGORYPERIODIMGYN + " TEXT NULL DEFAULT NULL,"
            + "PRIMARY KEY (" + PACKAGE_ID + "));";
    /**
     * Used in the version 8 to 9 step.
     */
    private static final String PACKAGE_ALTER_CATEGORYPERIODIMG_ADD = "ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + PACKAGE_CATEGORYPERIODIMGYN + " TEXT;";
    
    public static final String S_ID = "ID";
    public static final String S_TITLE = "title";
    public static final String S_ICON = "icon";
    public static final String S_CONTENTVERSION = "contentVersion";
    public static final String S_MODIFYDATE = "modifyDate";
    public static final String S_POINT = "point";
    public static final String S_EVTUSEYN = "evtUseYn";
    public static final String S_EVTSTARTDATE = "evtStartDate";
    public static final String S_EVTENDDATE = "evtEndDate";
    public static final String S_EVTIMAGE = "evtImage";
    public static final String S_FILESIZE = "fileSize";
    public static final String S_FILEPATH = "filePath";
    
    private static final String TABLE_SINGLE = "SINGLE";
    private static final String SINGLE_ID_REF = "SINGLE_ID_REF";
    /**
     * Includes the event, fileSize and filePath columns that the version 7 and version 9 steps add
     * to older files.
     */
    private static final String SINGLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SINGLE + " (" + S_ID + " INT NOT NULL,"
            + S_TITLE + " TEXT NULL DEFAULT NULL,"
            + S_ICON + " TEXT NULL DEFAULT NULL,"
            + S_CONTENTVERSION + " INT NULL DEFAULT NULL,"
            + S_MODIFYDATE + " INT NULL DEFAULT NULL,"
            + S_POINT + " INT NULL DEFAULT NULL,"
            + S_EVTUSEYN + " TEXT NULL DEFAULT NULL,"
            + S_EVTSTARTDATE + " INT NULL DEFAULT NULL,"
            + S_EVTENDDATE + " INT NULL DEFAULT NULL,"
            + S_EVTIMAGE + " TEXT NULL DEFAULT NULL,"
            + S_FILEPATH + " TEXT NULL DEFAULT NULL,"
            + S_FILESIZE + " TEXT NULL DEFAULT NULL,"
            + "PRIMARY KEY (" + S_ID + "));";
    
    /**
     * These four statements make up the version 7 to 8 step.
     */
    private static final String SINGLE_ALTER_EVTUSEYN_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_EVTUSEYN + " TEXT;";
    private static final String SINGLE_ALTER_EVTSTARTDATE_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_EVTSTARTDATE + " INT;";
    private static final String SINGLE_ALTER_EVTENDDATE_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_EVTENDDATE + " INT;";
    private static final String SINGLE_ALTER_EVTIMAGE_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_EVTIMAGE + " TEXT;";
    /**
     * filePath and fileSize are added in the version 9 to 10 step, fileSize first.
     */
    private static final String SINGLE_ALTER_FILEPATH_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_FILEPATH + " TEXT;";
    private static final String SINGLE_ALTER_FILESIZE_ADD = "ALTER TABLE " + TABLE_SINGLE + " ADD COLUMN " + S_FILESIZE + " TEXT;";

	public static final String SS_ID = "ID";
	public static final String SS_ISPURCHASED = "isPurchased";
	public static final String SS_ISDOWNLOADED = "isDownloaded";
	public static final String SS_ISUPDATED = "isUpdated";
	public static final String SS_DOWNLOADEDDATE = "downloadedDate";
	
    /**
     * Keyed by ID, so each id has at most one state row. getPurchasedSingles reads its isPurchased
     * flag.
     */
    private static final String TABLE_SINGLE_STATE = "SINGLE_STATE";
    private static final String SINGLE_STATE_CREATE = 
    		"CREATE TABLE IF NOT EXISTS " + TABLE_SINGLE_STATE + "("
    		+ SS_ID + " INT NOT NULL," 
    		+ SS_ISPURCHASED + " INT NULL DEFAULT NULL," 
    		+ SS_ISDOWNLOADED + " INT NULL DEFAULT NULL," 
    		+ SS_ISUPDATED + " INT NULL DEFAULT NULL," 
    		+ SS_DOWNLOADEDDATE + " INT NULL DEFAULT NULL," 
    		+ "PRIMARY KEY (" + SS_ID + "));";
    
    public static final String RES_PATH = "path";
    public static final String RES_ISDONE = "isDone";

    /**
     * Keyed by path text, so each path has a single row.
     */
    private static final String TABLE_RESOURCE = "RESOURCE";
    private static final String RESOURCE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_RESOURCE + "("
            + RES_PATH + " TEXT NOT NULL,"
            + RES_ISDONE + " INT NULL DEFAULT NULL,"
            + "PRIMARY KEY (" + RES_PATH + "));";

    public static final String DS_ID = "ID";
    public static final String DS_DOWNLOADEDVERSION = "downloadedVersion";
    public static final String DS_DOWNLOADEDPATH = "downloadedPath";
    
    private static final String TABLE_DOWNLOAD_STATE = "DOWNLOAD_STATE";
    private static final String DOWNLOAD_STATE_CREATE = 
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD_STATE + "("
    		+ DS_ID + " INT NOT NULL," 
    		+ DS_DOWNLOADEDVERSION + " INT NULL DEFAULT NULL," 
    		+ DS_DOWNLOADEDPATH + " TEXT NULL DEFAULT NULL," 
    		+ "PRIMARY KEY (" + DS_ID + "));";
    
    public static final String PRODUCT_ID = "ID";
    public static final String PRODUCT_PACKTYPE = "packType";
    public static final String PRODUCT_OFFPRICE = "offprice";
    public static final String PRODUCT_PRICE = "price";
    public static final String PRODUCT_RATE = "rate";
    public static final String PRODUCT_STOREIAPID = "storeIaId";
    public static final String PRODUCT_DCPRICE = "dcPrice";
    public static final String PRODUCT_DCRATE = "dcRate";
    public static final String PRODUCT_DCSTOREIAPID = "dcStoreIaId";
    public static final String PRODUCT_MODIFYDATE = "modifyDate";
    private static final String TABLE_PRODUCT = "PRODUCT";
    /**
     * The three discount columns are also added in the version 5 to 6 step.
     */
    private static final String PRODUCT_CREATE = 
    		"CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT + " ("
    		+ PRODUCT_ID + " INT NOT NULL,"
    		+ PRODUCT_PACKTYPE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_OFFPRICE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_PRICE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_RATE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_STOREIAPID + " TEXT NULL DEFAULT NULL,"
    		+ PRODUCT_DCPRICE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_DCRATE + " INT NULL DEFAULT NULL,"
    		+ PRODUCT_DCSTOREIAPID + " TEXT NULL DEFAULT NULL,"
    		+ PRODUCT_MODIFYDATE + " TEXT NULL DEFAULT NULL,"
    		+ "PRIMARY KEY (" + PRODUCT_ID + "));";
    private static final String PRODUCT_ALTER_DCPRICE_ADD = "ALTER TABLE " + TABLE_PRODUCT + " ADD COLUMN " + PRODUCT_DCPRICE + " INT;";
    private static final String PRODUCT_ALTER_DCRATE_ADD = "ALTER TABLE " + TABLE_PRODUCT + " ADD COLUMN " + PRODUCT_DCRATE + " INT;";
    private static final String PRODUCT_ALTER_DCSTOREIAPID_ADD = "ALTER TABLE " + TABLE_PRODUCT + " ADD COLUMN " + PRODUCT_DCSTOREIAPID + " TEXT;";

    /**
     * Column shared by all three mapping tables to order the linked rows.
     */
    private static final String DISPLAYORDER = "displayOrder";

    /**
     * The composite key (MAIN_ID_REF, CATEGORY_ID_REF) rejects a second row for the same main and
     * category pair.
     */
    private static final String TABLE_MAIN_has_CATEGORY = "MAIN_has_CATEGORY";
    private static final String MAIN_has_CATEGORY_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MAIN_has_CATEGORY + "("
            + MAIN_ID_REF + " INT NOT NULL,"
            + CATEGORY_ID_REF + " INT NOT NULL,"
            + DISPLAYORDER + " INT NOT NULL,"
            + "PRIMARY KEY (" + MAIN_ID_REF + "," + CATEGORY_ID_REF + "))";
    
    private static final String TABLE_CATEGORY_has_PACKAGE = "CATEGORY_has_PACKAGE";
    /**
     * The key (CATEGORY_ID_REF, PACKAGE_ID_REF) allows one row per category and package pair,
     * ordered by displayOrder.
     */
    private static final String CATEGORY_has_PACKAGE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY_has_PACKAGE + "(" 
            + CATEGORY_ID_REF + " INT NOT NULL,"
            + PACKAGE_ID_REF + " INT NOT NULL,"
            + DISPLAYORDER + " INT NOT NULL,"
            + "PRIMARY KEY (" + CATEGORY_ID_REF + "," + PACKAGE_ID_REF + "))";
    
    private static final String TABLE_PACKAGE_has_SINGLE = "PACKAGE_has_SINGLE";
    /**
     * The key (PACKAGE_ID_REF, SINGLE_ID_REF) allows one row per package and single pair.
     */
    private static final String PACKAGE_has_SINGLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGE_has_SINGLE + "("
            + PACKAGE_ID_REF + " INT NOT NULL,"
            + SINGLE_ID_REF + " INT NOT NULL,"
            + DISPLAYORDER + " INT NOT NULL,"
            + "PRIMARY KEY (" + PACKAGE_ID_REF + "," + SINGLE_ID_REF + "))";

    //구매 이력 저장 Start ------------------------
    private static final String TABLE_PURCHACES_HISTORY = "PURCHACES_HISTORY";

    /**
     * Private column names, read only by getPurchaseHistory in this class.
     */
    private static final String PURCHACES_HISTORY_STOREID = "Store";
    private static final String PURCHACES_HISTORY_UDID = "UDID";
    private static final String PURCHACES_HISTORY_PID = "packageId";
    private static final String PURCHACES_HISTORY_RECEIPT = "receipt";

    /**
     * The primary key is (UDID, packageId), so each device and package pair can hold only one
     * stored row. Store and receipt are not part of the key, and every column is NOT NULL.
     */
    private static final String PURCHACES_HISTORY_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PURCHACES_HISTORY + "("
            + PURCHACES_HISTORY_STOREID + " TEXT NOT NULL,"
            + PURCHACES_HISTORY_UDID + " TEXT NOT NULL,"
            + PURCHACES_HISTORY_PID + " INT NOT NULL,"
            + PURCHACES_HISTORY_RECEIPT + " TEXT NOT NULL,"
            + "PRIMARY KEY (" + PURCHACES_HISTORY_UDID + "," + PURCHACES_HISTORY_PID + "))";
    
    //구매 이력 저장 End --------------------------



}
