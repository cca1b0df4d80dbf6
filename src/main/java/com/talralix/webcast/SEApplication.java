/*
 * Sets up the app process on launch and holds state that the whole process shares. onCreate stores
 * the singleton, sets the database name and version as system properties, corrects a legacy
 * database's version, then opens the database through DatabaseHelper with the model classes and
 * the migration queries. After that it initialises the file and download managers and creates the
 * in-memory download list. MigrationListener replays the SQL lists from getMigrationQueries, in
 * order, starting at the stored version. Helper methods resolve storage folders under the download
 * location the user picked, and show simple alert and confirm dialogs.
 */
package com.talralix.webcast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.j256.ormlite.support.ConnectionSource;
import com.talralix.webcast.audio.MusicService;
import com.talralix.webcast.download.DownloadOperation;
import com.talralix.webcast.download.SEDownloadManager;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.file.SEFileSystem;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.upcoming_event;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.model.user_subscrption;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.Utils;
import com.drabenex.db.DatabaseHelper;
import com.drabenex.utils.SharedPreferencesManager;
import com.testfairy.TestFairy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the process Application, so a single instance exists per process and onCreate runs
 * before any activity or service.
 */
public class SEApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null to any caller that runs earlier.
     */
    private static SEApplication seApplicationInstance;
    /**
     * Public and also exposed through accessors; it stays null until setMusicService is called, so
     * callers must handle null.
     */
    public MusicService musicService = null;

    private MigrationListener mListener;
    /**
     * Maps the old schema version, as a string key "1" to "5", to the SQL statements that upgrade
     * a database from that version.
     */
    private Map<String, List<String>> upgradeQueries;

    /**
     * Created only at the end of onCreate, so getDownloads and addDownloadOperation would hit a
     * null list if called before then.
     */
    private List<DownloadOperation> downloads;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Returns the instance stored in onCreate, giving code without a Context a way to reach the
     * application.
     */
    public static SEApplication getInstance() {
        return seApplicationInstance;
    }

    public MusicService getMusicService() {
        return musicService;
    }

    public void setMusicService(MusicService mService) {
        this.musicService = mService;
    }

    /**
     * Reads the "selected_download_location" preference and asks SEFileManager for the matching
     * file system. It returns its ".downloads" subfolder, or null when Utils.isNotEmpty rejects
     * the result. The folder is only named here, not created.
     */
    public File getDownloadFileDir() {

        File downloadFileDir = null;

        SEFileManager seFileManager = SEFileManager.getInstance(this);
        SEFileSystem
                usedFileSystem = seFileManager.getFileSystemByType(SharedPreferencesManager.
                getInstance(this).getValue("selected_download_location"));


        if(Utils.isNotEmpty(usedFileSystem)) {
            downloadFileDir = new File(usedFileSystem.getRootPath(),".downloads");
        }

        return downloadFileDir;
    }

    /**
     * Resolves the same file system as getDownloadFileDir but names the ".cache" subfolder, and
     * returns null in the same case.
     */
    public File getActionFileDir() {

        SEFileManager seFileManager = SEFileManager.getInstance(this);
        SEFileSystem usedFileSystem = seFileManager.getFileSystemByType(SharedPreferencesManager.
                getInstance(this).getValue("selected_download_location"));

        return Utils.isNotEmpty(usedFileSystem) ? new File(usedFileSystem.getRootPath(), ".cache") : null;
    }

    /**
     * Resolves the same file system again and names the ".tracker" subfolder, or returns null when
     * no usable location is selected.
     */
    public File getTrackerActionFileDir() {

        File downloadFileDir = null;

        SEFileManager seFileManager = SEFileManager.getInstance(this);
        SEFileSystem usedFileSystem = seFileManager.getFileSystemByType(SharedPreferencesManager.
                getInstance(this).getValue("selected_download_location"));


        if(Utils.isNotEmpty(usedFileSystem)) {
            downloadFileDir = new File(usedFileSystem.getRootPath(), ".tracker");
        }

        return downloadFileDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The feedback form is turned off before the session starts, so the setting is in place
        // when the session begins.
        TestFairy.disableFeedbackForm();
        TestFairy.begin(this, "YOUR_TESTFAIRY_APP_TOKEN");

        // Stored before any helper below runs, so code they trigger can already reach the instance
        // through getInstance.
        seApplicationInstance = this;

        // Set before checkDataBaseAndSetVersion, which reads db_name back to locate the database
        // file.
        System.setProperty("db_version", "6");
        System.setProperty("db_name", "SRDWebApp.db");

        // Raw list of the model classes handed to DatabaseHelper together with the migration map
        // and listener.
        List list = new ArrayList<>();
        list.add(category.class);
        list.add(event.class);
        list.add(wbcst_satsang_list.class);
        list.add(wbcst_satsang_media_details.class);
        list.add(part_details.class);
        list.add(user_profile.class);
        list.add(user_subscrption.class);
        list.add(upcoming_event.class);

        // The listener and the query map are both prepared before the helper is created, because
        // onUpgrade reads upgradeQueries.
        mListener = new MigrationListener();
        upgradeQueries = getMigrationQueries();

        // Runs before the helper opens the file, so a legacy database reporting version 0 is
        // already marked as version 1 and gets the full chain of upgrades.
        checkDataBaseAndSetVersion();

        DatabaseHelper databaseHelper
                = DatabaseHelper.getHelper(getApplicationContext(), list, upgradeQueries, mListener);
        // A writable connection is opened only to bring the database up at launch, then closed at
        // once.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.close();

        // File systems are initialised before downloads, because the download folders come from
        // the selected file system.
        SEFileManager seFileManager = SEFileManager.getInstance(getApplicationContext());
        seFileManager.initialise();


        SEDownloadManager seDownloadManager =
                SEDownloadManager.getInstance(getApplicationContext());
        seDownloadManager.initialise();

        // Created fresh on each launch, so download operations recorded here last only as long as
        // the process.
        downloads = new ArrayList<DownloadOperation>();

    }

    /**
     * Streams the app's database file to a path built from the external storage directory, in
     * 1024-byte chunks, until read returns 0 or less. Streams are closed only on the normal path;
     * an IOException propagates to the caller.
     */
    private void copyDataBase() throws IOException {

        InputStream localDB = new FileInputStream(
                "/data/data/com.talralix.webcast/databases/SRDWebApp.db");
        String outFile = Environment.getExternalStorageDirectory().toString() + "/Sadguru Enlightens";
        outFile += "SRDWebApp.db";
        OutputStream remoteDB = new FileOutputStream(outFile);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = localDB.read(buffer)) > 0) {
            remoteDB.write(buffer, 0, length);
        }

        remoteDB.flush();
        remoteDB.close();
        localDB.close();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change the application's
     * own state.
     */
    public List<DownloadOperation> getDownloads() {
        return this.downloads;
    }

    public void addDownloadOperation(DownloadOperation aDownloadOperation) {
        this.downloads.add(aDownloadOperation);
    }

    /**
     * Builds a cancelable dialog whose single OK button only dismisses it; the context must be
     * able to host a window.
     */
    public void showAlert(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * If Utils.checkContextExistOrNot rejects the context, the method returns without showing
     * anything and the listener is never called.
     */
    public void showConfirm(Context context, String title, String message, DialogInterface.OnClickListener listener) {

        if(!Utils.checkContextExistOrNot(context))
        {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
		alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
		// Only the OK button runs the caller's listener; Cancel and back-press only dismiss, so
		// the listener's action is skipped.
		alertDialogBuilder.setPositiveButton(android.R.string.ok, listener);

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Passed to DatabaseHelper and invoked with the stored and target versions. Each case runs the
     * statements for its version in list order, and any failing statement aborts the upgrade with
     * a RuntimeException.
     */
    public class MigrationListener implements DatabaseHelper.MigrateDbOnAppLaunch {

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                int oldVersion, int newVersion) {
            // Cases fall through so every later migration is applied as well
            switch (oldVersion) {
                // Example: a database at version 3 skips cases 1 and 2, runs the two pdf column
                // additions, then the lists for 4 and 5, and stops at the break. A database at
                // version 6 hits default and runs nothing.
                case 1:
                    try {
                        // This lookup is keyed on oldVersion, which equals 1 only when the switch
                        // enters here.
                        List<String> temp = upgradeQueries.get(Integer.toString(oldVersion));

                        if (temp != null) {
                            for (String sql : temp) {
                                sqLiteDatabase.execSQL(sql);
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                case 2:
                    try {
                        // The list for "2" is empty, so this case only passes control to case 3.
                        List<String> temp = upgradeQueries.get("2");

                        if (temp != null) {
                            for (String sql : temp) {
                                sqLiteDatabase.execSQL(sql);
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                case 3:
                    try {
                        List<String> temp = upgradeQueries.get("3");

                        if (temp != null) {
                            for (String sql : temp) {
                                sqLiteDatabase.execSQL(sql);
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                case 4:
                    try {
                        // The guard looks up the list for oldVersion rather than "4".
                        // getMigrationQueries fills keys "1" to "5", so any oldVersion that falls
                        // into this case finds a list and the statements for "4" run.
                        List<String> temp = upgradeQueries.get(Integer.toString(oldVersion));
                        if (temp != null) {
                            if (upgradeQueries != null && upgradeQueries.get("4") != null) {
                                for (String sql : upgradeQueries.get("4")) {
                                    sqLiteDatabase.execSQL(sql);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                case 5:
                    try {
                        // Same guard as case 4: the oldVersion list exists for every version from
                        // 1 to 5, so the statements for "5" run.
                        List<String> temp = upgradeQueries.get(Integer.toString(oldVersion));
                        if (temp != null) {
                            if (upgradeQueries != null && upgradeQueries.get("5") != null) {
                                for (String sql : upgradeQueries.get("5")) {
                                    sqLiteDatabase.execSQL(sql);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                    // Ends the chain after the last migration, so no later case is entered.
                    break;
                // Versions outside 1 to 5, such as 0 or the current 6, need no schema changes
                // here.
                default:
                    break;
            }

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by everything that starts afterwards.
        MultiDex.install(this);
    }
                
 /**
  * Constant identifier string; it does not vary by device or build.
  */
 public String getUserAgent() {
        return "SE";
    }

    /**
     * Builds a fresh map on every call; only keys "1" to "5" are present, and an empty list is
     * stored for "2" rather than leaving the key out.
     */
    public Map<String, List<String>> getMigrationQueries() {

        // Migration from version 1
        List<String> temp = new ArrayList<String>();
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN isFavorite INTEGER ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN selfStudyKitURL text ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN separatorFlag text ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN date_slot text ");
        // media details are rebuilt through a backup table so a new autoincrement id can become
        // the primary key. SQLite cannot add a primary key with ALTER TABLE.
        temp.add("CREATE TABLE IF NOT EXISTS wbcst_satsang_media_details_bkp (media_id INTEGER,media_type VARCHAR(50) NOT NULL,no_parts INTEGER NOT NULL DEFAULT 0,percentage_completed INTEGER NOT NULL DEFAULT 0,av_flag INTEGER NOT NULL DEFAULT 0,webcast_flag INTEGER NOT NULL DEFAULT 0,download_flag INTEGER NOT NULL DEFAULT 0,resolution INTEGER NOT NULL DEFAULT 0,file_size VARCHAR NOT NULL DEFAULT '', play_status INTEGER DEFAULT 0, download_status INTEGER DEFAULT 0, satsang_id INTEGER REFERENCES wbcst_satsang_list(satsang_id) ON UPDATE CASCADE)");
        // select * copies by column position, so the old table's column order must match the
        // backup's column list exactly.
        temp.add("INSERT INTO wbcst_satsang_media_details_bkp select * from wbcst_satsang_media_details");
        temp.add("DROP TABLE wbcst_satsang_media_details");
        // The recreated table reorders columns and drops the old defaults, so the next insert
        // names every column explicitly.
        temp.add("CREATE TABLE IF NOT EXISTS wbcst_satsang_media_details ('id' INTEGER PRIMARY KEY AUTOINCREMENT , 'av_flag' VARCHAR , 'download_flag' INTEGER , 'download_status' INTEGER , 'file_size' INTEGER , 'media_id' INTEGER , 'media_type' VARCHAR , 'no_parts' INTEGER , 'percentage_completed' INTEGER , 'play_status' INTEGER , 'resolution' INTEGER , satsang_id INTEGER REFERENCES wbcst_satsang_list(satsang_id) , 'webcast_flag' INTEGER ) ");
        // Passing null for id lets SQLite assign a new autoincrement value to each copied row.
        temp.add("INSERT INTO wbcst_satsang_media_details select null, av_flag, download_flag, download_status, file_size, media_id, media_type, no_parts, percentage_completed, play_status, resolution, satsang_id, webcast_flag from wbcst_satsang_media_details_bkp");
        temp.add("DROP TABLE wbcst_satsang_media_details_bkp");
        // part_details gets the same backup, drop, recreate and copy treatment to gain an id
        // primary key.
        temp.add("CREATE TABLE part_details_bkp (part_id INTEGER,name VARCHAR(100) ,file_size INTEGER DEFAULT 0,path_to_localfile VARCHAR(100),pause_time INTEGER DEFAULT 0,flg_is_downloaded INTEGER DEFAULT 0,media_id INTEGER REFERENCES wbcst_satsang_media_details(media_id) ON UPDATE CASCADE)");
        temp.add("INSERT INTO part_details_bkp select * from part_details");
        temp.add("DROP TABLE part_details");
        temp.add("CREATE TABLE IF NOT EXISTS part_details (id INTEGER PRIMARY KEY , part_id INTEGER,name VARCHAR(100) ,file_size INTEGER DEFAULT 0,path_to_localfile VARCHAR(100),pause_time INTEGER DEFAULT 0,flg_is_downloaded INTEGER DEFAULT 0,media_id INTEGER REFERENCES wbcst_satsang_media_details(media_id) ON UPDATE CASCADE)");
        // Inserting null into the INTEGER PRIMARY KEY makes SQLite generate row ids for the copied
        // parts.
        temp.add("INSERT INTO part_details select null, part_id, name, file_size, path_to_localfile, pause_time, flg_is_downloaded, media_id from part_details_bkp");
        temp.add("DROP TABLE part_details_bkp");
        // The subscription table is rebuilt so the profileId column becomes profile_id; the data
        // keeps its position.
        temp.add("CREATE TABLE user_subscrption_bkp (subscription_id INTEGER PRIMARY KEY, scratch_code INTEGER NOT NULL, profileId INTEGER REFERENCES user_profile(profileId) ON UPDATE CASCADE)");
        temp.add("INSERT INTO user_subscrption_bkp select * from user_subscrption");
        temp.add("DROP TABLE user_subscrption");
        temp.add("CREATE TABLE IF NOT EXISTS user_subscrption (subscription_id INTEGER PRIMARY KEY, scratch_code INTEGER NOT NULL, profile_id INTEGER REFERENCES user_profile(profileId) ON UPDATE CASCADE)");
        // A positional copy moves old profileId values into profile_id, because the column order
        // is unchanged.
        temp.add("INSERT INTO user_subscrption select * from user_subscrption_bkp");
        temp.add("DROP TABLE user_subscrption_bkp");
        // Added columns get null for existing rows, since these statements give no default.
        temp.add("ALTER TABLE user_profile ADD name VARCHAR(500)");
        temp.add("ALTER TABLE user_profile ADD email VARCHAR(200)");
        temp.add("ALTER TABLE user_profile ADD image text");
        temp.add("ALTER TABLE user_profile ADD openAuthId text ");
        temp.add("ALTER TABLE category ADD parent_category_id INTEGER ");
        temp.add("ALTER TABLE category ADD COLUMN extra_col1 INTEGER ");
        temp.add("ALTER TABLE category ADD COLUMN extra_col2 VARCHAR(100) ");
        temp.add("ALTER TABLE category ADD COLUMN extra_col3 TINYINT(1) ");
        temp.add("ALTER TABLE event ADD COLUMN extra_col1 INTEGER ");
        temp.add("ALTER TABLE event ADD COLUMN extra_col2 VARCHAR(200) ");
        temp.add("ALTER TABLE event ADD COLUMN extra_col3 TINYINT(1) ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN extra_col1 INTEGER ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN extra_col2 VARCHAR(200) ");
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN extra_col3 TINYINT(1) ");
        temp.add("ALTER TABLE wbcst_satsang_media_details ADD COLUMN extra_col1 INTEGER ");
        temp.add("ALTER TABLE wbcst_satsang_media_details ADD COLUMN extra_col2 VARCHAR(200) ");
        temp.add("ALTER TABLE wbcst_satsang_media_details ADD COLUMN extra_col3 TINYINT(1) ");
        temp.add("ALTER TABLE user_profile ADD mobileNo VARCHAR(20)");

        // HashMap keys are strings, which is why onUpgrade converts the integer version with
        // Integer.toString or uses string literals.
        Map<String, List<String>> upgrades = new HashMap<String, List<String>>();
        upgrades.put("1", temp);

        // Migration from version 2
        temp = new ArrayList<String>();
        upgrades.put("2", temp);

        // Migration from version 3
        temp = new ArrayList<String>();
        // Only databases at version 3 or lower reach these additions, as the upgrade cases fall
        // through.
        temp.add("ALTER TABLE wbcst_satsang_list ADD pdfDownload VARCHAR(10)");
        temp.add("ALTER TABLE wbcst_satsang_list ADD highResPdfDownload VARCHAR(10)");
        upgrades.put("3", temp);

        // Migration from version 4
        // scratch_code becomes text, so the table is renamed, recreated and the old
             // data is reinserted into the created table
        temp = new ArrayList<String>();
        temp.add("ALTER TABLE user_subscrption RENAME TO tmp;");
        temp.add("CREATE TABLE IF NOT EXISTS user_subscrption (subscription_id INTEGER PRIMARY KEY, scratch_code VARCHAR(20) NOT NULL, profile_id INTEGER REFERENCES user_profile(profileId) ON UPDATE CASCADE)");
        // Columns are named on both sides, so the copy does not depend on how the old table
        // ordered them.
        temp.add("INSERT INTO user_subscrption(subscription_id,scratch_code,profile_id) SELECT subscription_id,scratch_code,profile_id FROM tmp;");
        temp.add("DROP TABLE tmp;");
        upgrades.put("4", temp);

        // Migration from version 5
        temp = new ArrayList<String>();
        // The default fills 0 into existing rows, so code reading pdfPageRead does not get null
        // for older satsangs.
        temp.add("ALTER TABLE wbcst_satsang_list ADD COLUMN pdfPageRead INTEGER DEFAULT 0");
        upgrades.put("5", temp);

        return upgrades;
    }

    /**
     * Opens any existing database file directly and changes only the version number. When the file
     * is missing or cannot be opened, the SQLiteException is swallowed and startup goes on.
     */
    private void checkDataBaseAndSetVersion()
    {
        try
        {
            String myPath = getDatabasePath(System.getProperty("db_name")).getPath();
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            if(checkDB!=null)
            {
                // Version 0 is treated as the first schema, so the helper then upgrades it from 1
                // through every migration list.
                if(checkDB.getVersion() == 0)
                {
                    checkDB.setVersion(1);
                }
                checkDB.close();
            }
        }
        catch(SQLiteException sqle){
            // database doesn't exist
        }
    }
}
