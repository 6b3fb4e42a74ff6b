/*
 * Opens the local SQLite database "ArtGuide" through SQLiteOpenHelper and defines its nine tables.
 * onCreate builds the schema when no database file exists yet. onUpgrade runs when the stored
 * version is lower than DATABASE_VERSION; it drops every table and rebuilds the same schema, so
 * all stored rows, favorites and reading records included, are lost on each version bump. The two
 * create sequences are duplicated and must be kept identical.
 */
package mx.eldanix.artguide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HandlerSQLite extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "ArtGuide";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened, which here wipes all data.
     */
    public final static int DATABASE_VERSION = 23;

    public HandlerSQLite(Context context) {
        // The null factory gives default cursors; the file is only created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        super( context, DATABASE_NAME, null, DATABASE_VERSION );

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Favorites has no primary key, so the schema allows several rows with the same idPlaces.
        sqLiteDatabase.execSQL( "CREATE TABLE Favorites ( idPlaces INTEGER, statusDate DATE )" );
        // Author fields (infoAuthor, dateAuthor, iconAuthor, nameAuthor) are stored on each
        // artwork row as well as in Authors. The column is named order_ because ORDER is an SQL
        // keyword.
        sqLiteDatabase.execSQL( "CREATE TABLE Artwork ( artWorkId INTEGER PRIMARY KEY NOT NULL, minorId INTEGER, name TEXT, " +
                "info TEXT, date TEXT, technic TEXT, icon TEXT, relationId INTEGER, authorId INTEGER, " +
                "infoAuthor TEXT, dateAuthor TEXT, iconAuthor TEXT, packId INTEGER, museumId INTEGER, statusUpdate TEXT, nameAuthor TEXT, " +
                "next TEXT, isRead INTEGER, signlanguage TEXT, pdf TEXT, order_ INTEGER, italic INTEGER ) " );
        sqLiteDatabase.execSQL( "CREATE TABLE Multimedia ( idMultimedia INTEGER PRIMARY KEY NOT NULL, " +
                "idArtwork INTEGER, numberMultimedia INTEGER, statusDate TEXT, autoPlay INTEGER, type TEXT, url TEXT, path TEXT )" );
        sqLiteDatabase.execSQL( "CREATE TABLE Authors ( authorId INTEGER PRIMARY KEY NOT NULL, name TEXT, info TEXT, " +
                "statusDate TEXT, icon TEXT ) " );
        // SQLite gives DOUBLE columns REAL affinity, so latitude and longitude are stored as
        // floating point.
        sqLiteDatabase.execSQL( "CREATE TABLE Museum ( museumId INTEGER PRIMARY KEY NOT NULL, majorId INTEGER, name TEXT, " +
                "info TEXT, address TEXT, latitude DOUBLE, longitude DOUBLE, hours TEXT, tel TEXT, url TEXT, webServer TEXT," +
                " icon TEXT, image TEXT, id_paypal TEXT, statusUpdate TEXT, isActive INTEGER, isFree INTEGER,banner TEXT, mobileData TEXT ) " );
        // Related and Reading have no key, so duplicate rows are possible.
        sqLiteDatabase.execSQL( "CREATE TABLE Related ( artWorkId INTEGER, " +
                "name TEXT, statusDate TEXT, author TEXT, icon TEXT ) " );
        sqLiteDatabase.execSQL( "CREATE TABLE Reading ( pageId INTEGER, time TEXT, createDate TEXT, " +
                "connection INTEGER )" );
        // Keyed by museumId, so each museum holds at most one locale row; inserting a second one
        // for the same museum violates the key.
        sqLiteDatabase.execSQL( "CREATE TABLE language ( museumId INTEGER PRIMARY KEY NOT NULL, localeLanguage TEXT )" );
        // The ar table has no primary key; arId and artWorkId are plain integers with no
        // uniqueness enforced.
        sqLiteDatabase.execSQL( "CREATE TABLE ar ( arId INTEGER, artWorkId INTEGER, chroma INTEGER," +
                " model_height DOUBLE, model_type INTEGER, model_url TEXT, model_width DOUBLE, model_x DOUBLE," +
                " model_y DOUBLE, model_z DOUBLE, target_height DOUBLE, target_url TEXT, target_width DOUBLE )" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Tables are dropped before any are created. IF EXISTS keeps the upgrade from failing when
        // an older version lacked one of these tables.
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Favorites" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Artwork" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Multimedia" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Authors" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Museum" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Related" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS Reading" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS language" );
        sqLiteDatabase.execSQL( "DROP TABLE IF EXISTS ar" );

        // These statements repeat onCreate exactly; change a table in only one place and upgraded
        // installs will differ from fresh ones.
        sqLiteDatabase.execSQL( "CREATE TABLE Favorites ( idPlaces INTEGER, statusDate DATE )" );
        sqLiteDatabase.execSQL( "CREATE TABLE Artwork ( artWorkId INTEGER PRIMARY KEY NOT NULL, minorId INTEGER, name TEXT, " +
                "info TEXT, date TEXT, technic TEXT, icon TEXT, relationId INTEGER, authorId INTEGER, " +
                "infoAuthor TEXT, dateAuthor TEXT, iconAuthor TEXT, packId INTEGER, museumId INTEGER, statusUpdate TEXT, nameAuthor TEXT, " +
                "next TEXT, isRead INTEGER, signlanguage TEXT, pdf TEXT, order_ INTEGER, italic INTEGER ) " );
        sqLiteDatabase.execSQL( "CREATE TABLE Multimedia ( idMultimedia INTEGER PRIMARY KEY NOT NULL, " +
                "idArtwork INTEGER, numberMultimedia INTEGER, statusDate TEXT, autoPlay INTEGER, type TEXT, url TEXT, path TEXT )" );
        sqLiteDatabase.execSQL( "CREATE TABLE Authors ( authorId INTEGER PRIMARY KEY NOT NULL, name TEXT, info TEXT, " +
                "statusDate TEXT, icon TEXT ) " );
        sqLiteDatabase.execSQL( "CREATE TABLE Museum ( museumId INTEGER PRIMARY KEY NOT NULL, majorId INTEGER, name TEXT, " +
                "info TEXT, address TEXT, latitude DOUBLE, longitude DOUBLE, hours TEXT, tel TEXT, url TEXT, webServer TEXT," +
                " icon TEXT, image TEXT, id_paypal TEXT, statusUpdate TEXT, isActive INTEGER, isFree INTEGER,banner TEXT, mobileData TEXT ) ");
        sqLiteDatabase.execSQL( "CREATE TABLE Related ( artWorkId INTEGER, " +
                "name TEXT, statusDate TEXT, author TEXT, icon TEXT ) ");
        sqLiteDatabase.execSQL( "CREATE TABLE Reading ( pageId INTEGER, time TEXT, createDate TEXT, " +
                "connection INTEGER )" );
        sqLiteDatabase.execSQL( "CREATE TABLE language ( museumId INTEGER PRIMARY KEY NOT NULL, localeLanguage TEXT )" );
        sqLiteDatabase.execSQL( "CREATE TABLE ar ( arId INTEGER, artWorkId INTEGER, chroma INTEGER," +
                " model_height DOUBLE, model_type INTEGER, model_url TEXT, model_width DOUBLE, model_x DOUBLE," +
                " model_y DOUBLE, model_z DOUBLE, target_height DOUBLE, target_url TEXT, target_width DOUBLE )" );
    }
}
