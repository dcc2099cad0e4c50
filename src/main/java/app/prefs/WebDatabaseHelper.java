/*
 * Creates and migrates a SQLite database of seven tables. SQLiteOpenHelper calls onCreate for a
 * new database, which builds every table in its current shape. For an existing database whose
 * stored version is below 5, it calls onUpgrade instead, which adds the tables and columns each
 * older version lacks.
 */
package app.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WebDatabaseHelper extends SQLiteOpenHelper {

    WebDatabaseHelper(Context context) {
        // Version 5 must match the highest step in onUpgrade. If the version is raised without a
        // matching step, upgraded databases will lack whatever onCreate gains.
        super(context, "web_view_lib.db", null, 5);
    }

    private void createRequestLocationTable(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder();
        // url is UNIQUE, so inserting a second row for the same url fails unless the insert uses a
        // conflict strategy such as replace.
        create.append("CREATE TABLE IF NOT EXISTS ").append("request_location").append("(")
                //requests id
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                //Url
                .append("url").append(" TEXT UNIQUE NOT NULL, ")
                //Mode
                .append("mode").append(" INTEGER default 0")
                .append(")");
        db.execSQL(create.toString());
    }

    private void createUserHistoryTable(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder();
        create.append("CREATE TABLE IF NOT EXISTS ").append("user_history").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("title").append(" TEXT,")
                .append("url").append(" TEXT UNIQUE NOT NULL,")
                .append("time").append(" INTEGER default (strftime('now', 'localtime')),")
                .append("mark").append(" INTEGER default 0,")
                .append("image_url").append(" TEXT")
                .append(")");
        db.execSQL(create.toString());
    }

    private void createBookmarkTable(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder();
        // This definition already holds the columns that onUpgrade adds for versions up to 3, so a
        // new database never runs those ALTER statements. When a column is added, onCreate and
        // onUpgrade must be kept in step.
        create.append("CREATE TABLE IF NOT EXISTS ").append("bookmark").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("title").append(" TEXT,")
                .append("url").append(" TEXT UNIQUE NOT NULL,")
                .append("sort").append(" INTEGER default 0,")
                .append("image_url").append(" TEXT,")
                .append("parent_id").append(" INTEGER default -1,")
                .append("type").append(" INTEGER default 0,")
                .append("folder_level").append(" INTEGER default 0,")
                .append("create_time").append(" INTEGER default 0,")
                .append("last_open_time").append(" INTEGER default 0")
                .append(")");
        db.execSQL(create.toString());
    }

    private void createDownloadTable(SQLiteDatabase db) {
        // download_id is UNIQUE with default -1, so at most one row may omit it; a second row left
        // at -1 breaks the constraint.
        String create = "CREATE TABLE IF NOT EXISTS download (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "download_id INTEGER UNIQUE default -1)";
        db.execSQL(create);
    }

    private void createMostVisitedTable(SQLiteDatabase db) {
        String create = "CREATE TABLE IF NOT EXISTS most_visited(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "web_url TEXT UNIQUE NOT NULL, " +
                "web_title TEXT, " +
                "open_count INTEGER default 0)";
        db.execSQL(create);
    }

    private void createDownloadPrivateTable(SQLiteDatabase db) {
        String create = "CREATE TABLE IF NOT EXISTS download_private (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "download_id INTEGER UNIQUE default -1)";
        db.execSQL(create);
    }

    private void createAdBlockTable(SQLiteDatabase db) {
        String create = "CREATE TABLE IF NOT EXISTS ad_block(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "a_class TEXT NOT NULL)";
        db.execSQL(create);
    }

    /**
     * Every create statement uses IF NOT EXISTS, so running this on a database that already has
     * some of the tables does not fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createRequestLocationTable(db);
        createUserHistoryTable(db);
        createBookmarkTable(db);
        createDownloadTable(db);
        createDownloadPrivateTable(db);
        createAdBlockTable(db);
        createMostVisitedTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative, with no else: an old version runs its own step and then every
        // later one in order. Example: oldVersion 3 runs the <= 3 step, which adds five bookmark
        // columns, then the <= 4 step, which creates most_visited. oldVersion 1 runs all four
        // steps.
        if (oldVersion <= 1) {
            createDownloadPrivateTable(db);
        }
        if (oldVersion <= 2) {
            // SQLite's ADD COLUMN has no IF NOT EXISTS form, so this step throws on a table that
            // already has image_url. It relies on version 2 tables lacking that column.
            db.execSQL("ALTER TABLE bookmark ADD image_url TEXT");
            db.execSQL("ALTER TABLE user_history ADD image_url TEXT");
        }
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE bookmark ADD parent_id INTEGER default -1");
            db.execSQL("ALTER TABLE bookmark ADD type INTEGER default 0");
            db.execSQL("ALTER TABLE bookmark ADD folder_level INTEGER default 0");
            db.execSQL("ALTER TABLE bookmark ADD create_time INTEGER default 0");
            db.execSQL("ALTER TABLE bookmark ADD last_open_time INTEGER default 0");
        }
        if (oldVersion <= 4) {
            createMostVisitedTable(db);
        }
    }

}
