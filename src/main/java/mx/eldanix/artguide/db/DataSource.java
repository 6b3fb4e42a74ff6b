/*
 * Keeps the app's local SQLite copy of museums, artworks, their augmented reality records,
 * multimedia, per-museum languages and reading times, and writes their images and media as files
 * in app-private directories. The constructor opens one writable handle, every query in the class
 * goes through it, and closeDataSource closes it. Insert and update methods copy a core object
 * into ContentValues; asset bytes pass through saveAsset, which writes a file and returns its
 * path, and only that path is kept in the row. Select methods rebuild core objects or id-to-status
 * maps from rows, and the delete methods for museums and artworks read a row's file paths before
 * removing the row and then the files. The static CREATE and DROP strings build the schema from
 * the same column-name constants the queries use.
 */
package mx.eldanix.artguide.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mx.eldanix.artguide.core.ArtWork;
import mx.eldanix.artguide.core.Multimedia;
import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.MuseumsLocation;
import mx.eldanix.artguide.core.Reading;

public class DataSource {

	/**
	 * The handle opened in the constructor; every query, insert, update and delete in this class
	 * runs through it, so it must stay open until the caller is done with the instance.
	 */
	private SQLiteDatabase database;
	/**
	 * Supplies the writable handle; nothing in this class calls it again after the constructor.
	 */
	private HandlerSQLite openHelper;

	/* DATA BASE */
	public DataSource(Context context) {
		openHelper = new HandlerSQLite(context);
		// getWritableDatabase can create or upgrade the database file on its first call and throws
		// if the database cannot be opened for writing, so constructing a DataSource does disk
		// work.
		database = openHelper.getWritableDatabase();
	}

	/* CLOSE DATA BASE */
	public void closeDataSource() {
		// Only the handle is closed and the constructor is the only place it is opened, so any
		// later query on this instance fails.
		database.close();
	}

	/**
	 * Returns true when the language table holds no rows; the count comes from a full query, and
	 * the cursor is closed before the result is returned.
	 */
	public boolean isEmptyLanguage() {

		String[] colums = { ColumnLanguage.MUSEUM_ID_LANGUAGE, ColumnLanguage.LOCALE_LANGUAGE };

		// With every selection argument null the query returns all rows, so getCount is the
		// table's row count.
		Cursor cursor = database.query(LANGUAGE_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/**
	 * Same row-count test as isEmptyLanguage, applied to the favorites table.
	 */
	public boolean isEmtyFavorites() {
		String[] colums = { ColumnFavorites.ID_FAVORITES, ColumnFavorites.UPDATE_FAVORITES };

		Cursor cursor = database.query(FAVORITES_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/* ARTWORK */
	public boolean isEmptyArtwork() {

		// The projection only names columns; the answer depends on getCount alone, so the listed
		// columns do not change the result.
		String[] colums = { ColumnArtWork.ID_ARTWORK_ARTWORK, ColumnArtWork.ID_MINOR_ARTWORK, ColumnArtWork.NAME_ARTWORK,
				ColumnArtWork.INFO_ARTWORK, ColumnArtWork.DATE_ARTWORK, ColumnArtWork.TECHNIC_ARTWORK, ColumnArtWork.ICON_ARTWORK,
				ColumnArtWork.ID_RELATION_ARTWORK, ColumnArtWork.ID_AUTHOR_ARTWORK, ColumnArtWork.INFO_AUTHOR_ARTWORK,
				ColumnArtWork.DATE_AUTHOR_ARTWORK, ColumnArtWork.ICON_AUTHOR_ARTWORK, ColumnArtWork.ID_PACK_ARTWORK,
				ColumnArtWork.ID_MUSEUM_ARTWORK, ColumnArtWork.NAME_AUTHOR_ARTWORK, ColumnArtWork.UPDATE_ARTWORK,
				ColumnArtWork.NEXT_ARTWORK, ColumnArtWork.IS_READ_ARTWORK, ColumnArtWork.SIGN_LANGUAGE, ColumnArtWork.PDF_ARTWORK,
				ColumnArtWork.ORDER_ARTWORK, ColumnArtWork.ITALIC_ARTWORK };

		Cursor cursor = database.query(ARTWORK_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/* MULTIMEDIA */
	public boolean isEmptyMultimedia() {

		// Same emptiness check on the multimedia table; the projection does not change the count.
		String[] colums = { ColumnMultimedia.ID_MULTIMEDIA, ColumnMultimedia.URL_MULTIMEDIA, ColumnMultimedia.TYPE_MULTIMEDIA,
				ColumnMultimedia.NUMBER_MULTIMEDIA, ColumnMultimedia.UPDATE_MULTIMEDIA, ColumnMultimedia.AUTO_PLAY_MULTIMEDIA,
				ColumnMultimedia.ID_ARTWORK_MULTIMEDIA };

		Cursor cursor = database.query(MULTIMEDIA_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/* AUTHORS */
	public boolean isEmptyAuthors() {

		String[] colums = { ColumnAuthors.ID_AUTHOR_AUTHORS, ColumnAuthors.NAME_AUTHORS, ColumnAuthors.INFO_AUTHORS,
				ColumnAuthors.STATUS_DATE_AUTHORS, ColumnAuthors.ICON_AUTHORS };

		Cursor cursor = database.query(AUTHORS_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/* MUSEUM */
	public boolean isEmptyMuseum() {

		// Same emptiness check on the museum table; the projection does not change the count.
		String[] colums = { ColumnMuseum.ID_MUSEUM_MUSEUM, ColumnMuseum.ID_MAJOR_MUSEUM, ColumnMuseum.NAME_MUSEUM,
				ColumnMuseum.INFO_MUSEUM, ColumnMuseum.ADDRESS_MUSEUM, ColumnMuseum.LATITUDE_MUSEUM, ColumnMuseum.LONGITUDE_MUSEUM,
				ColumnMuseum.HOURS_MUSEUM, ColumnMuseum.TEL_MUSEUM, ColumnMuseum.URL_MUSEUM, ColumnMuseum.WEB_SERVER_MUSEUM,
				ColumnMuseum.ICON_MUSEUM, ColumnMuseum.IMAGE_MUSEUM, ColumnMuseum.ID_PAYPAL_MUSEUM, ColumnMuseum.UPDATE_MUSEUM,
				ColumnMuseum.IS_ACTIVE_MUSEUM, ColumnMuseum.IS_FREE_MUSEUM, ColumnMuseum.BANNER_MUSEUM, ColumnMuseum.MOBILE_DATA_MUSEUM };

		Cursor cursor = database.query(MUSEUM_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	public boolean isEmptyRelated() {
		// The projection is every column, and as in the other checks only the number of rows is
		// used.
		String[] colums = { "*" };

		Cursor cursor = database.query(RELATED_TABLE_NAME, colums, null, null, null, null, null);

		boolean isEmpty = cursor.getCount() == 0;
		cursor.close();

		return isEmpty;
	}

	/**
	 * Writes one asset to a file named iconTitle plus an extension picked from the leading bytes,
	 * in the app-private directory for PATH_STORAGE + path, and returns its absolute path for the
	 * caller to store in a row. JPEG and PNG data are decoded and recompressed at a quality chosen
	 * from the image and screen size; every other kind is written byte for byte. An existing file
	 * with the same name is overwritten. bytes must hold at least one byte, and two when the first
	 * is -1, or the index lookups throw before any file is touched.
	 */
	private String saveAsset(Context context, String path, String iconTitle, byte[] bytes) {
		// Stays null except in the two image branches, which are also the only paths of the switch
		// that read it.
		Bitmap bmp = null;

		// Format used for re-encoding; it is set in the same branches as bmp.
		Bitmap.CompressFormat format = null;

		// The extension appended to iconTitle; the switch below also branches on it, so each
		// branch of the if chain must set it to one of the switch labels.
		String formatString = null;

		// The file type is picked from the first bytes of the data
		if (bytes[0] == -1) {

			// A first byte of -1 followed by -40 selects JPEG; -1 followed by any other byte is
			// saved as .mp3.
			if (bytes[1] == -40) {
				// The whole array is decoded so the image can be compressed again below.
				bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				format = Bitmap.CompressFormat.JPEG;

				formatString = ".jpg";
			} else
				formatString = ".mp3";

		} else if (bytes[0] == -119) {

			// A first byte of -119 selects PNG, decoded for re-encoding in the same way as the
			// JPEG case.
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			format = Bitmap.CompressFormat.PNG;

			formatString = ".png";

		} else if (bytes[0] == 71) {
			// The bytes are not decoded, so the saved file is an exact copy of the input.
			formatString = ".gif";

		} else if (bytes[0] == 73) {
			formatString = ".mp3";

		} else if (bytes[0] == 0 || bytes[0] == 102) {
			// Either 0 or 102 as the first byte selects .mp4; both values lead to the same raw
			// copy.
			formatString = ".mp4";
		} else {
			// Any first byte not matched above is still saved, byte for byte, with the .mp3
			// extension instead of being rejected.
			formatString = ".mp3";
		}

		// getDir creates the directory when it does not exist, so callers do not need to prepare
		// it.
		ContextWrapper cw = new ContextWrapper(context);
		// path to /data/data/yourapp/app_Assets_ + path
		File directory = cw.getDir(PATH_STORAGE + path, Context.MODE_PRIVATE);

		// Create a file to save the image
		File myPath = new File(directory, iconTitle + formatString);

		// Declared outside the try so the same reference is used for the write and for close.
		FileOutputStream outStream = null;
		try {
			// Open new file
			outStream = new FileOutputStream(myPath, false);

			// A switch on a String compares with equals, so only the exact literals set above
			// match.
			switch (formatString) {
			case ".jpg":
			case ".png":
				// Screen size in pixels from the default display, read on every image save.
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);

				// True only when each bitmap side is no larger than the smaller screen side, so
				// orientation does not matter. On a 1080x1920 screen a 1000x700 image fits, while
				// 1200x800 does not because 1200 > 1080.
				boolean isSmaller = (bmp.getWidth() <= dm.widthPixels) && (bmp.getWidth() <= dm.heightPixels)
						&& (bmp.getHeight() <= dm.widthPixels) && (bmp.getHeight() <= dm.heightPixels);

				// Images that do not fit are written at quality 45. Bitmap.compress ignores
				// quality for PNG, so only JPEG output size changes across the three branches.
				if (!isSmaller)
					bmp.compress(format, 45, outStream);
				else {
					// An image that fits the screen gets quality 80 when both sides are at least
					// 400, for example 900x600, and quality 100 when either side is smaller, for
					// example 300x500.
					if (bmp.getWidth() >= 400 && bmp.getHeight() >= 400)
						bmp.compress(format, 80, outStream);
					else
						bmp.compress(format, 100, outStream);
				}
				// Flushes the compressed bytes before the common close after the switch.
				outStream.flush();

				break;
			case ".gif":
				// The three non-image cases do the same thing: the input bytes go to the file
				// unchanged.
				outStream.write(bytes);
				break;
			case ".mp4":
				outStream.write(bytes);
				break;
			case ".mp3":
				outStream.write(bytes);
				break;
			// Each branch of the if chain sets one of the labelled extensions, so this case is not
			// reached.
			default:
				break;
			}
			// Closes the stream on the success path; an IOException raised earlier in the try
			// skips this close and goes to the catch.
			outStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Deletes the whole app cache directory after every save. Any exception, such as one
			// from an unreadable directory listing, is swallowed so it cannot affect the file just
			// written.
			cleanCache(context.getCacheDir());
		} catch (Exception e) {
		}

		// For example .../app_Assets_Museum3/IconMuseum3.png; callers store it in an icon, image
		// or path column.
		return myPath.getAbsolutePath();
	}

	/**
	 * Builds one artwork row and inserts it. Icon strings are Base64-decoded by intoByte and
	 * written by saveAsset under the directory Artwork + museumId, so artwork 42 of museum 7 gets
	 * IconArt42 and IconAut42 files in app_Assets_Artwork7; a null icon stores null instead of a
	 * path. The AR record, if any, is inserted first, in its own statement, so it is stored even
	 * when the artwork insert returns -1.
	 */
	public void insertArtworkRecord(Context context, ArtWork artWork) {

		ContentValues cv = new ContentValues();
		cv.put(ColumnArtWork.ID_ARTWORK_ARTWORK, artWork.getArtWorkId());
		cv.put(ColumnArtWork.ID_MINOR_ARTWORK, artWork.getMinorId());
		cv.put(ColumnArtWork.NAME_ARTWORK, artWork.getName());
		cv.put(ColumnArtWork.INFO_ARTWORK, artWork.getInfo());
		cv.put(ColumnArtWork.DATE_ARTWORK, artWork.getDate());
		cv.put(ColumnArtWork.TECHNIC_ARTWORK, artWork.getTechnic());
		// The asset file is written while the values are built, before the insert runs, so it
		// exists on disk whatever the insert does.
		cv.put(ColumnArtWork.ICON_ARTWORK,
				artWork.getIcon() != null ? saveAsset(context, ARTWORK_TABLE_NAME + artWork.getMuseumId(),
						"IconArt" + artWork.getArtWorkId(), intoByte(artWork.getIcon())) : null);
		cv.put(ColumnArtWork.ID_RELATION_ARTWORK, artWork.getRelationId());
		cv.put(ColumnArtWork.ID_AUTHOR_ARTWORK, artWork.getAuthorId());
		cv.put(ColumnArtWork.INFO_AUTHOR_ARTWORK, artWork.getInfoAuthor());
		cv.put(ColumnArtWork.DATE_AUTHOR_ARTWORK, artWork.getDateAuthor());
		cv.put(ColumnArtWork.ICON_AUTHOR_ARTWORK,
				artWork.getIconAuthor() != null ? saveAsset(context, ARTWORK_TABLE_NAME + artWork.getMuseumId(),
						"IconAut" + artWork.getArtWorkId(), intoByte(artWork.getIconAuthor())) : null);

		cv.put(ColumnArtWork.ID_PACK_ARTWORK, artWork.getPackId());
		cv.put(ColumnArtWork.ID_MUSEUM_ARTWORK, artWork.getMuseumId());
		cv.put(ColumnArtWork.UPDATE_ARTWORK, artWork.getUpdate());
		cv.put(ColumnArtWork.NAME_AUTHOR_ARTWORK, artWork.getNameAuthor());
		cv.put(ColumnArtWork.NEXT_ARTWORK, artWork.getNext());
		cv.put(ColumnArtWork.IS_READ_ARTWORK, artWork.getIsReadBySpeaker());
		cv.put(ColumnArtWork.SIGN_LANGUAGE, artWork.getSinglanguage());
		cv.put(ColumnArtWork.PDF_ARTWORK, artWork.getPdf());
		cv.put(ColumnArtWork.ORDER_ARTWORK, artWork.getOrder());
		cv.put(ColumnArtWork.ITALIC_ARTWORK, artWork.getNameItalic());

		// Inserted before the artwork row, in a separate statement outside any transaction.
		if (artWork.getAr() != null)
			insertARRecord(artWork.getAr());

		// insert returns -1 instead of throwing when SQLite rejects the row, and the result is not
		// checked, so an artWorkId already present leaves the existing row in place.
		database.insert(ARTWORK_TABLE_NAME, null, cv);
	}

	/**
	 * Stores one multimedia row. Unlike the icon strings, getPathByte is already raw bytes and
	 * goes to saveAsset without Base64 decoding. Directory and file name both use idMultimedia: id
	 * 15 holding data whose first byte is 0 becomes IconAut15.mp4 in app_Assets_Artwork15.
	 */
	public void insertMultimediaRecord(Context context, Multimedia multimedia) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnMultimedia.ID_MULTIMEDIA, multimedia.getIdMultimedia());
		cv.put(ColumnMultimedia.URL_MULTIMEDIA, multimedia.getMultimediaURL());
		cv.put(ColumnMultimedia.TYPE_MULTIMEDIA, multimedia.getMultimediaType());
		cv.put(ColumnMultimedia.NUMBER_MULTIMEDIA, multimedia.getNumber());
		cv.put(ColumnMultimedia.UPDATE_MULTIMEDIA, multimedia.getUpdate());
		cv.put(ColumnMultimedia.AUTO_PLAY_MULTIMEDIA, multimedia.getAutoPlay());
		cv.put(ColumnMultimedia.ID_ARTWORK_MULTIMEDIA, multimedia.getIdArtWork());
		cv.put(ColumnMultimedia.PATH_MULTIMEDIA,
				multimedia.getPathByte() != null ? saveAsset(context, ARTWORK_TABLE_NAME + multimedia.getIdMultimedia(),
						"IconAut" + multimedia.getIdMultimedia(), multimedia.getPathByte()) : null);

		// idMultimedia is the table's primary key, so inserting an existing id is rejected with -1
		// and the old row stays.
		database.insert(MULTIMEDIA_TABLE_NAME, null, cv);
	}

	/**
	 * Museum icon and image both go to the directory Museum + museumId as IconMuseum<id> and
	 * ImageMuseum<id>, with the extension saveAsset detects; museum 3 with a PNG icon gets
	 * app_Assets_Museum3/IconMuseum3.png. Both strings are Base64-decoded first.
	 */
	public void insertMuseumRecord(Context context, Museum museum) {
		ContentValues cv = new ContentValues();
		cv.put(ColumnMuseum.ID_MUSEUM_MUSEUM, museum.getMuseumId());
		cv.put(ColumnMuseum.ID_MAJOR_MUSEUM, museum.getMajorId());
		cv.put(ColumnMuseum.NAME_MUSEUM, museum.getName());
		cv.put(ColumnMuseum.INFO_MUSEUM, museum.getInfo());
		cv.put(ColumnMuseum.ADDRESS_MUSEUM, museum.getAddress());
		cv.put(ColumnMuseum.LATITUDE_MUSEUM, museum.getLatitude());
		cv.put(ColumnMuseum.LONGITUDE_MUSEUM, museum.getLongitude());
		cv.put(ColumnMuseum.HOURS_MUSEUM, museum.getHours());
		cv.put(ColumnMuseum.TEL_MUSEUM, museum.getTel());
		cv.put(ColumnMuseum.URL_MUSEUM, museum.getUrl());
		cv.put(ColumnMuseum.WEB_SERVER_MUSEUM, museum.getWebServer());

		cv.put(ColumnMuseum.ICON_MUSEUM, museum.getIcon() != null ? saveAsset(context, MUSEUM_TABLE_NAME + museum.getMuseumId(),
				"IconMuseum" + museum.getMuseumId(), intoByte(museum.getIcon())) : null);

		cv.put(ColumnMuseum.IMAGE_MUSEUM, museum.getImage() != null ? saveAsset(context, MUSEUM_TABLE_NAME + museum.getMuseumId(),
				"ImageMuseum" + museum.getMuseumId(), intoByte(museum.getImage())) : null);

		// The remaining fields are copied as they are, with no conversion.
		cv.put(ColumnMuseum.ID_PAYPAL_MUSEUM, museum.getId_paypal());
		cv.put(ColumnMuseum.UPDATE_MUSEUM, museum.getUpdate());
		cv.put(ColumnMuseum.IS_ACTIVE_MUSEUM, museum.getIsActive());
		cv.put(ColumnMuseum.IS_FREE_MUSEUM, museum.getIsFree());
		cv.put(ColumnMuseum.BANNER_MUSEUM, museum.getBanner());
		cv.put(ColumnMuseum.MOBILE_DATA_MUSEUM, museum.getMobileData());

		// museumId is the primary key, so a second insert for the same museum returns -1 and does
		// not replace the row; updateMuseumRecord does that.
		database.insert(MUSEUM_TABLE_NAME, null, cv);
	}

	/**
	 * Adds one reading keyed by the artwork id in the pageId column. The table has no key, so the
	 * same id inserted twice gives two rows, and getReadingTime then reads whichever matching row
	 * the query returns first.
	 */
	public void insertReadingRecord(Reading reading) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnReading.ID_PAGE_READING, reading.getArtWorkId());
		cv.put(ColumnReading.TIME_READING, reading.getTime());
		cv.put(ColumnReading.CREATE_DATE_READING, reading.getCreateDate());
		cv.put(ColumnReading.CONNECTION_TYPE_READING, reading.getConnection());

		database.insert(READING_TABLE_NAME, null, cv);
	}

	/**
	 * Adds one row to a table with no key; replacing an artwork's AR needs deleteAR first, as
	 * updateArtworkRecord does.
	 */
	public void insertARRecord(ArtWork.AugmentedR ar) {

		ContentValues cv = new ContentValues();
		cv.put(ColumnAR.ID_AR, ar.getArId());
		cv.put(ColumnAR.ARTWORK_ID, ar.getArtWorkId());
		cv.put(ColumnAR.CHROMA, ar.getChroma());
		cv.put(ColumnAR.MODEL_URL, ar.getModel_url());
		cv.put(ColumnAR.MODEL_TYPE, ar.getModel_type());
		cv.put(ColumnAR.MODEL_HEIGHT, ar.getModel_height());
		cv.put(ColumnAR.MODEL_WIDTH, ar.getModel_width());
		cv.put(ColumnAR.MODEL_X, ar.getModel_x());
		cv.put(ColumnAR.MODEL_Y, ar.getModel_y());
		cv.put(ColumnAR.MODEL_Z, ar.getModel_z());
		cv.put(ColumnAR.TARGET_URL, ar.getTarget_url());
		cv.put(ColumnAR.TARGET_HEIGHT, ar.getTarget_height());
		cv.put(ColumnAR.TARGET_WIDTH, ar.getTarget_width());

		database.insert(AR_TABLE_NAME, null, cv);
	}

	/**
	 * museumId is the language table's primary key, so a second insert for the same museum is
	 * rejected by insert returning -1; updateLanguageRecord changes an existing row.
	 */
	public void insertLanguageRecord(String localeLanguage, int museumId) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnLanguage.MUSEUM_ID_LANGUAGE, museumId);
		cv.put(ColumnLanguage.LOCALE_LANGUAGE, localeLanguage);

		database.insert(LANGUAGE_TABLE_NAME, null, cv);
	}

	/**
	 * Rewrites every museum column and saves both assets again. saveAsset overwrites a file with
	 * the same name, so the stored paths stay the same unless the detected extension changes. A
	 * null icon or image sets its column to null, and this method removes no file.
	 */
	public void updateMuseumRecord(Context context, Museum museum) {

		ContentValues cv = new ContentValues();
		cv.put(ColumnMuseum.ID_MUSEUM_MUSEUM, museum.getMuseumId());
		cv.put(ColumnMuseum.ID_MAJOR_MUSEUM, museum.getMajorId());
		cv.put(ColumnMuseum.NAME_MUSEUM, museum.getName());
		cv.put(ColumnMuseum.INFO_MUSEUM, museum.getInfo());
		cv.put(ColumnMuseum.ADDRESS_MUSEUM, museum.getAddress());
		cv.put(ColumnMuseum.LATITUDE_MUSEUM, museum.getLatitude());
		cv.put(ColumnMuseum.LONGITUDE_MUSEUM, museum.getLongitude());
		cv.put(ColumnMuseum.HOURS_MUSEUM, museum.getHours());
		cv.put(ColumnMuseum.TEL_MUSEUM, museum.getTel());
		cv.put(ColumnMuseum.URL_MUSEUM, museum.getUrl());
		cv.put(ColumnMuseum.WEB_SERVER_MUSEUM, museum.getWebServer());

		cv.put(ColumnMuseum.ICON_MUSEUM, museum.getIcon() != null ? saveAsset(context, MUSEUM_TABLE_NAME + museum.getMuseumId(),
				"IconMuseum" + museum.getMuseumId(), intoByte(museum.getIcon())) : null);

		cv.put(ColumnMuseum.IMAGE_MUSEUM, museum.getImage() != null ? saveAsset(context, MUSEUM_TABLE_NAME + museum.getMuseumId(),
				"ImageMuseum" + museum.getMuseumId(), intoByte(museum.getImage())) : null);

		cv.put(ColumnMuseum.ID_PAYPAL_MUSEUM, museum.getId_paypal());
		cv.put(ColumnMuseum.UPDATE_MUSEUM, museum.getUpdate());
		cv.put(ColumnMuseum.IS_ACTIVE_MUSEUM, museum.getIsActive());
		cv.put(ColumnMuseum.IS_FREE_MUSEUM, museum.getIsFree());
		cv.put(ColumnMuseum.BANNER_MUSEUM, museum.getBanner());
		cv.put(ColumnMuseum.MOBILE_DATA_MUSEUM, museum.getMobileData());

		// Clears the cache directory whether or not either asset was saved above.
		try {
			cleanCache(context.getCacheDir());
		} catch (Exception e) {
		}

		// For museum 3 the clause reads museumId like 3; with no wildcard, like matches only the
		// whole value, so 13 or 31 do not match.
		String clause = ColumnMuseum.ID_MUSEUM_MUSEUM + " like " + museum.getMuseumId();

		// When no row has that id nothing changes and no row is created.
		database.update(MUSEUM_TABLE_NAME, cv, clause, null);
	}

	/**
	 * Update the artwork row and replace its augmented reality record.
	 * 
	 * @param context
	 * @param artWork
	 */
	public void updateArtworkRecord(Context context, ArtWork artWork) {

		// next and isRead are not put here, so those columns keep their stored values through an
		// update, unlike insertArtworkRecord, which sets both.
		ContentValues cv = new ContentValues();
		cv.put(ColumnArtWork.ID_ARTWORK_ARTWORK, artWork.getArtWorkId());
		cv.put(ColumnArtWork.ID_MINOR_ARTWORK, artWork.getMinorId());
		cv.put(ColumnArtWork.NAME_ARTWORK, artWork.getName());
		cv.put(ColumnArtWork.INFO_ARTWORK, artWork.getInfo());
		cv.put(ColumnArtWork.DATE_ARTWORK, artWork.getDate());
		cv.put(ColumnArtWork.TECHNIC_ARTWORK, artWork.getTechnic());
		// The asset is written again under the same name, overwriting the earlier file when the
		// extension is unchanged.
		cv.put(ColumnArtWork.ICON_ARTWORK,
				artWork.getIcon() != null ? saveAsset(context, ARTWORK_TABLE_NAME + artWork.getMuseumId(),
						"IconArt" + artWork.getArtWorkId(), intoByte(artWork.getIcon())) : null);
		cv.put(ColumnArtWork.ID_RELATION_ARTWORK, artWork.getRelationId());
		cv.put(ColumnArtWork.ID_AUTHOR_ARTWORK, artWork.getAuthorId());
		cv.put(ColumnArtWork.INFO_AUTHOR_ARTWORK, artWork.getInfoAuthor());
		cv.put(ColumnArtWork.DATE_AUTHOR_ARTWORK, artWork.getDateAuthor());
		cv.put(ColumnArtWork.ICON_AUTHOR_ARTWORK,
				artWork.getIconAuthor() != null ? saveAsset(context, ARTWORK_TABLE_NAME + artWork.getMuseumId(),
						"IconAut" + artWork.getArtWorkId(), intoByte(artWork.getIconAuthor())) : null);

		cv.put(ColumnArtWork.ID_PACK_ARTWORK, artWork.getPackId());
		cv.put(ColumnArtWork.ID_MUSEUM_ARTWORK, artWork.getMuseumId());
		cv.put(ColumnArtWork.UPDATE_ARTWORK, artWork.getUpdate());
		cv.put(ColumnArtWork.NAME_AUTHOR_ARTWORK, artWork.getNameAuthor());
		cv.put(ColumnArtWork.SIGN_LANGUAGE, artWork.getSinglanguage());
		cv.put(ColumnArtWork.PDF_ARTWORK, artWork.getPdf());
		cv.put(ColumnArtWork.ORDER_ARTWORK, artWork.getOrder());
		cv.put(ColumnArtWork.ITALIC_ARTWORK, artWork.getNameItalic());

		try {
			cleanCache(context.getCacheDir());
		} catch (Exception e) {
		}

		// For artwork 42 the clause reads artWorkId like 42, matching only that id.
		String clause = ColumnArtWork.ID_ARTWORK_ARTWORK + " like " + artWork.getArtWorkId();

		// No row is created when the id is missing, but the AR steps below still run.
		database.update(ARTWORK_TABLE_NAME, cv, clause, null);

		// ar is captured before deleteAR, and the insert runs after it, so the artwork ends with
		// exactly the new AR record, or with none when ar is null.
		ArtWork.AugmentedR ar = artWork.getAr();

		// Removes every AR row for this artwork id, including duplicates left by earlier inserts.
		deleteAR(artWork.getArtWorkId());

		if (ar != null)
			insertARRecord(ar);
	}

	/**
	 * numberMultimedia and autoPlay are left out of the values, so an update keeps their stored
	 * values; every other column, including path, is replaced, and a null getPathByte sets path to
	 * null.
	 */
	public void updateMultimediaRecord(Context context, Multimedia multimedia) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnMultimedia.ID_MULTIMEDIA, multimedia.getIdMultimedia());
		cv.put(ColumnMultimedia.URL_MULTIMEDIA, multimedia.getMultimediaURL());
		cv.put(ColumnMultimedia.TYPE_MULTIMEDIA, multimedia.getMultimediaType());
		cv.put(ColumnMultimedia.UPDATE_MULTIMEDIA, multimedia.getUpdate());
		cv.put(ColumnMultimedia.ID_ARTWORK_MULTIMEDIA, multimedia.getIdArtWork());
		cv.put(ColumnMultimedia.PATH_MULTIMEDIA, multimedia.getPathByte() != null ? saveAsset(context,
				ARTWORK_TABLE_NAME + multimedia.getIdMultimedia(), "IconAut" + multimedia.getIdMultimedia(),
				multimedia.getPathByte()) : null);

		// For id 15 the clause reads idMultimedia like 15; a missing id leaves the table
		// unchanged.
		String clause = ColumnMultimedia.ID_MULTIMEDIA + " like " + multimedia.getIdMultimedia();

		database.update(MULTIMEDIA_TABLE_NAME, cv, clause, null);
	}

	/**
	 * Overwrites every reading row whose pageId matches, since the table has no key. With no match
	 * nothing is written, so a new page needs insertReadingRecord first.
	 */
	public void updateReadingRecord(Reading reading) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnReading.ID_PAGE_READING, reading.getArtWorkId());
		cv.put(ColumnReading.TIME_READING, reading.getTime());
		cv.put(ColumnReading.CREATE_DATE_READING, reading.getCreateDate());
		cv.put(ColumnReading.CONNECTION_TYPE_READING, reading.getConnection());

		// Update the record for item requested
		String clause = ColumnReading.ID_PAGE_READING + " like " + reading.getArtWorkId();

		database.update(READING_TABLE_NAME, cv, clause, null);
	}

	/**
	 * Replaces the locale of an existing museum row; when the museum has no language row nothing
	 * is written, and insertLanguageRecord is needed instead.
	 */
	public void updateLanguageRecord(String localeLanguage, int museumId) {
		// Create the objects content values
		ContentValues cv = new ContentValues();

		cv.put(ColumnLanguage.MUSEUM_ID_LANGUAGE, museumId);
		cv.put(ColumnLanguage.LOCALE_LANGUAGE, localeLanguage);

		// Update the record for item requested
		String clause = ColumnLanguage.MUSEUM_ID_LANGUAGE + " like " + museumId;

		database.update(LANGUAGE_TABLE_NAME, cv, clause, null);
	}

	/**
	 * Reads every museum into the ten-argument Museum constructor. info, hours, tel, url,
	 * webServer, id_paypal, statusUpdate, isActive and isFree are not read, so selectMuseum is
	 * needed for a full record. An empty table gives an empty list.
	 */
	public ArrayList<Museum> selectListMuseums() {

		// Get all museum records
		Cursor cursor = database.query(MUSEUM_TABLE_NAME, null, null, null, null, null, null);

		ArrayList<Museum> museums = new ArrayList<>();

		// The cursor starts before the first row, so the first moveToNext lands on row 0 and the
		// loop ends after the last row.
		while (cursor.moveToNext()) {

			// Instantiate a museum and add to array
			Museum museum = new Museum(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)), cursor.getInt(cursor
					.getColumnIndex(ColumnMuseum.ID_MAJOR_MUSEUM)), cursor.getString(cursor.getColumnIndex(ColumnMuseum.NAME_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.ADDRESS_MUSEUM)),
					cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LATITUDE_MUSEUM)),
					cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LONGITUDE_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.ICON_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.IMAGE_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.BANNER_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.MOBILE_DATA_MUSEUM)));

			museums.add(museum);
		}
		// Closed after the loop, once every row has been copied into the list.
		cursor.close();
		return museums;
	}

	/**
	 * Light variant that reads only id, name and coordinates of each museum, for callers that need
	 * positions rather than full records.
	 */
	public ArrayList<MuseumsLocation> selectMuseumsLocation() {

		// Get all museum records
		Cursor cursor = database.query(MUSEUM_TABLE_NAME, null, null, null, null, null, null);

		ArrayList<MuseumsLocation> museums = new ArrayList<>();

		while (cursor.moveToNext()) {

			// Instantiate a museum location and add to array
			MuseumsLocation museum = new MuseumsLocation(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)),
					cursor.getString(cursor.getColumnIndex(ColumnMuseum.NAME_MUSEUM)),
					cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LATITUDE_MUSEUM)),
					cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LONGITUDE_MUSEUM)));

			museums.add(museum);
		}
		cursor.close();
		return museums;
	}

	/**
	 * Never returns null: when no row has idMuseum the result is a Museum from the no-argument
	 * constructor with none of the setters applied. The id is passed as a bound argument.
	 */
	public Museum selectMuseum(int idMuseum) throws Resources.NotFoundException {

		Museum museum = null;

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idMuseum) };

		// Get museum record for the requested id
		Cursor cursor = database.query(MUSEUM_TABLE_NAME, null, ColumnMuseum.ID_MUSEUM_MUSEUM + " = ? ", clauseArgs, null, null, null);

		cursor.moveToFirst();

		// Created before the row check, so the missing-row case still returns an object.
		museum = new Museum();

		// Move to first record if cursor has any records
		if (cursor.moveToFirst()) {

			// Set Museum object attributes from retrieved objects
			museum.setMuseumId(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)));
			museum.setMajorId(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MAJOR_MUSEUM)));
			museum.setName(cursor.getString(cursor.getColumnIndex(ColumnMuseum.NAME_MUSEUM)));
			museum.setInfo(cursor.getString(cursor.getColumnIndex(ColumnMuseum.INFO_MUSEUM)));
			museum.setAddress(cursor.getString(cursor.getColumnIndex(ColumnMuseum.ADDRESS_MUSEUM)));
			museum.setLatitude(cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LATITUDE_MUSEUM)));
			museum.setLongitude(cursor.getDouble(cursor.getColumnIndex(ColumnMuseum.LONGITUDE_MUSEUM)));
			museum.setHours(cursor.getString(cursor.getColumnIndex(ColumnMuseum.HOURS_MUSEUM)));
			museum.setTel(cursor.getString(cursor.getColumnIndex(ColumnMuseum.TEL_MUSEUM)));
			museum.setUrl(cursor.getString(cursor.getColumnIndex(ColumnMuseum.URL_MUSEUM)));
			museum.setWebServer(cursor.getString(cursor.getColumnIndex(ColumnMuseum.WEB_SERVER_MUSEUM)));
			museum.setIcon(cursor.getString(cursor.getColumnIndex(ColumnMuseum.ICON_MUSEUM)));
			museum.setImage(cursor.getString(cursor.getColumnIndex(ColumnMuseum.IMAGE_MUSEUM)));
			museum.setId_paypal(cursor.getString(cursor.getColumnIndex(ColumnMuseum.ID_PAYPAL_MUSEUM)));
			museum.setUpdate(cursor.getString(cursor.getColumnIndex(ColumnMuseum.UPDATE_MUSEUM)));
			// isActive and isFree are stored as INTEGER and read back as ints.
			museum.setIsActive(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.IS_ACTIVE_MUSEUM)));
			museum.setIsFree(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.IS_FREE_MUSEUM)));
			museum.setBanner(cursor.getString(cursor.getColumnIndex(ColumnMuseum.BANNER_MUSEUM)));
			museum.setMobileData(cursor.getString(cursor.getColumnIndex(ColumnMuseum.MOBILE_DATA_MUSEUM)));
		}

		// Closed on both paths, row found or not.
		cursor.close();

		return museum;
	}

	/**
	 * Returns null when no artwork has idArtWork, unlike selectMuseum. The AR record is fetched
	 * with a second query while this cursor is still open.
	 */
	public ArtWork selectArtWork(int idArtWork) throws Resources.NotFoundException {

		ArtWork artWork = null;

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idArtWork) };

		// Get art record for the requested id
		Cursor cursor = database.query(ARTWORK_TABLE_NAME, null, ColumnArtWork.ID_ARTWORK_ARTWORK + " = ? ", clauseArgs, null, null,
				null);

		// Only the first matching row is read; artWorkId is the primary key, so there is at most
		// one.
		if (cursor.moveToFirst()) {

			// Set ArtWork object attributes from retrieved objects
			artWork = new ArtWork(cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_ARTWORK_ARTWORK)), cursor.getInt(cursor
					.getColumnIndex(ColumnArtWork.ID_MINOR_ARTWORK)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.NAME_ARTWORK)),
					cursor.getString(cursor.getColumnIndex(ColumnArtWork.INFO_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.DATE_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.TECHNIC_ARTWORK)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.ICON_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_RELATION_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ID_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.INFO_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.DATE_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.ICON_AUTHOR_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_PACK_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ID_MUSEUM_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.UPDATE_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.NAME_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.NEXT_ARTWORK)), cursor.getInt(cursor.getColumnIndex(ColumnArtWork.IS_READ_ARTWORK)),
					selectAR(cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_ARTWORK_ARTWORK))), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.SIGN_LANGUAGE)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.PDF_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ORDER_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ITALIC_ARTWORK)));
		}

		// Closed on both paths, after the nested selectAR cursor has already been closed.
		cursor.close();

		return artWork;
	}

	/**
	 * Finds the AR row by artWorkId and uses only the first one returned; null when the artwork
	 * has none. Constructor arguments run model height, type, url, width, which differs from the
	 * column order in insertARRecord, so a change to the constructor must be matched here.
	 */
	public ArtWork.AugmentedR selectAR(int artWorkId) {

		ArtWork.AugmentedR ar = null;

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(artWorkId) };

		// Get augmented reality record for the requested artwork id
		Cursor cursor = database.query(AR_TABLE_NAME, null, ColumnAR.ARTWORK_ID + " = ? ", clauseArgs, null, null, null);

		// With duplicate AR rows for one artwork, only the first row returned is used.
		if (cursor.moveToFirst()) {

			ar = new ArtWork.AugmentedR(

			cursor.getInt(cursor.getColumnIndex(ColumnAR.ID_AR)),

			cursor.getInt(cursor.getColumnIndex(ColumnAR.ARTWORK_ID)),

			cursor.getInt(cursor.getColumnIndex(ColumnAR.CHROMA)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.MODEL_HEIGHT)),

			cursor.getInt(cursor.getColumnIndex(ColumnAR.MODEL_TYPE)),

			cursor.getString(cursor.getColumnIndex(ColumnAR.MODEL_URL)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.MODEL_WIDTH)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.MODEL_X)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.MODEL_Y)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.MODEL_Z)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.TARGET_HEIGHT)),

			cursor.getString(cursor.getColumnIndex(ColumnAR.TARGET_URL)),

			cursor.getDouble(cursor.getColumnIndex(ColumnAR.TARGET_WIDTH))

			);
		}

		// Closed before returning, so callers that run this inside their own cursor loop do not
		// leave extra cursors open.
		cursor.close();

		return ar;
	}

	/**
	 * Rows come back in ascending order_ order. Each row triggers its own selectAR query, so n
	 * artworks cost n + 1 queries.
	 */
	public ArrayList<ArtWork> selectArtWorksList(int minorId, int museumId) {

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(minorId), String.valueOf(museumId) };

		// Get the art records for the requested minor id and museum
		Cursor cursor = database.query(ARTWORK_TABLE_NAME, null, ColumnArtWork.ID_MINOR_ARTWORK + " = ? AND "
				+ ColumnArtWork.ID_MUSEUM_ARTWORK + " = ?", clauseArgs, null, null, ColumnArtWork.ORDER_ARTWORK);

		// Filled in the order_ order the query already applied.
		ArrayList<ArtWork> artWorks = new ArrayList<>();

		while (cursor.moveToNext()) {

			// Instantiate an artwork and add to array
			ArtWork artWork = new ArtWork(cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_ARTWORK_ARTWORK)), cursor.getInt(cursor
					.getColumnIndex(ColumnArtWork.ID_MINOR_ARTWORK)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.NAME_ARTWORK)),
					cursor.getString(cursor.getColumnIndex(ColumnArtWork.INFO_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.DATE_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.TECHNIC_ARTWORK)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.ICON_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_RELATION_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ID_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.INFO_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.DATE_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.ICON_AUTHOR_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_PACK_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ID_MUSEUM_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.UPDATE_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.NAME_AUTHOR_ARTWORK)), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.NEXT_ARTWORK)), cursor.getInt(cursor.getColumnIndex(ColumnArtWork.IS_READ_ARTWORK)),
					selectAR(cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_ARTWORK_ARTWORK))), cursor.getString(cursor
							.getColumnIndex(ColumnArtWork.SIGN_LANGUAGE)), cursor.getString(cursor.getColumnIndex(ColumnArtWork.PDF_ARTWORK)),
					cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ORDER_ARTWORK)), cursor.getInt(cursor
							.getColumnIndex(ColumnArtWork.ITALIC_ARTWORK)));

			artWorks.add(artWork);
		}
		cursor.close();

		// Empty, not null, when no artwork matches both minorId and museumId.
		return artWorks;
	}

	/**
	 * Lists the multimedia of one artwork in whatever order the query returns them, since no ORDER
	 * BY is given. type is stored in a TEXT column but read with getInt, which SQLite converts for
	 * numeric text.
	 */
	public ArrayList<Multimedia> selectMultimedia(int idArtWork) {

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idArtWork) };

		// Get multimedia records for the requested artwork id
		Cursor cursor = database.query(MULTIMEDIA_TABLE_NAME, null, ColumnMultimedia.ID_ARTWORK_MULTIMEDIA + " = ? ", clauseArgs, null,
				null, null);

		// Empty, not null, when the artwork has no multimedia.
		ArrayList<Multimedia> multimedia = new ArrayList<Multimedia>();

		while (cursor.moveToNext()) {

			// Instantiate a multimedia item and add to array
			Multimedia multi = new Multimedia(

			cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_MULTIMEDIA)),

			cursor.getString(cursor.getColumnIndex(ColumnMultimedia.URL_MULTIMEDIA)),

			cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.TYPE_MULTIMEDIA)),

			cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.NUMBER_MULTIMEDIA)),

			cursor.getString(cursor.getColumnIndex(ColumnMultimedia.UPDATE_MULTIMEDIA)),

			cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.AUTO_PLAY_MULTIMEDIA)),

			cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_ARTWORK_MULTIMEDIA)),

			cursor.getString(cursor.getColumnIndex(ColumnMultimedia.PATH_MULTIMEDIA))

			);

			multimedia.add(multi);
		}

		cursor.close();

		// Returned after the cursor is closed; the objects hold copies of the column values.
		return multimedia;
	}

	/**
	 * Maps museumId to statusUpdate for every museum in row order; museumId is the primary key, so
	 * no entry is replaced.
	 */
	public Map<Integer, String> selectMuseumsStatusUpdate() {
		// Get all museum records
		Cursor cursor = database.query(MUSEUM_TABLE_NAME, null, null, null, null, null, null);

		Map<Integer, String> statusUpdateMap = new LinkedHashMap<>();

		while (cursor.moveToNext()) {

			statusUpdateMap
					.put(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)), cursor
							.getString(cursor.getColumnIndex(ColumnMuseum.UPDATE_MUSEUM)));
		}
		cursor.close();
		return statusUpdateMap;
	}

	/**
	 * Builds a lookup from a major id to the museum that owns it. Each museum claims its own
	 * majorId and the nine ids after it, ten keys in all: majorId 100 for museum 3 gives keys 100
	 * to 109 mapped to 3. When two ranges overlap, put replaces the value, so the museum read
	 * later wins that key while the key keeps its first position in the LinkedHashMap.
	 */
	public Map<Integer, Integer> selectMuseumsMajor() {
		// Get all museum records
		Cursor cursor = database.query(MUSEUM_TABLE_NAME, null, null, null, null, null, null);

		Map<Integer, Integer> majorsMap = new LinkedHashMap<>();

		while (cursor.moveToNext()) {

			majorsMap.put(cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MAJOR_MUSEUM)),
					cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)));

			// Starts the counter at the museum's own majorId, already put above.
			int underMajorId = cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MAJOR_MUSEUM));

			// The nine major ids after the museum's own one also map to it
			for (int i = 1; i < 10; i++) {
				// Incrementing before put covers majorId + 1 through majorId + 9 over the nine
				// passes with i from 1 to 9.
				underMajorId = underMajorId + 1;

				// Replaces any earlier value for this key, including one set by another museum's
				// range.
				majorsMap.put(underMajorId, cursor.getInt(cursor.getColumnIndex(ColumnMuseum.ID_MUSEUM_MUSEUM)));
			}
		}

		cursor.close();
		return majorsMap;
	}

	/**
	 * Maps artWorkId to statusUpdate for the artworks of one minor, in the order the rows are
	 * read.
	 */
	public Map<Integer, String> selectArtworkStatusUpdate(int minorId) {

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(minorId) };

		// Get art records for the requested minor id
		Cursor cursor = database.query(ARTWORK_TABLE_NAME, null, ColumnArtWork.ID_MINOR_ARTWORK + " = ? ", clauseArgs, null, null, null);

		// Only minorId is filtered, so artworks of every museum that share this minorId are
		// included; artWorkId is the primary key, so each key comes from one row.
		Map<Integer, String> statusUpdateMap = new LinkedHashMap<>();

		while (cursor.moveToNext()) {

			statusUpdateMap.put(cursor.getInt(cursor.getColumnIndex(ColumnArtWork.ID_ARTWORK_ARTWORK)), cursor.getString(cursor
					.getColumnIndex(ColumnArtWork.UPDATE_ARTWORK)));
		}
		cursor.close();
		return statusUpdateMap;
	}

	/**
	 * Maps idMultimedia to statusDate for the multimedia of one artwork.
	 */
	public Map<Integer, String> selectMultimediaStatus(int idArtWork) {

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idArtWork) };

		// Get multimedia records for the requested artwork id
		Cursor cursor = database
				.query(MULTIMEDIA_TABLE_NAME, null, ColumnMultimedia.ID_ARTWORK_MULTIMEDIA + " = ? ", clauseArgs, null, null, null);

		// idMultimedia is the primary key, so each entry comes from one row; an artwork with no
		// multimedia gives an empty map.
		Map<Integer, String> statusUpdateMap = new LinkedHashMap<>();

		while (cursor.moveToNext()) {

			statusUpdateMap.put(cursor.getInt(cursor.getColumnIndex(ColumnMultimedia.ID_MULTIMEDIA)), cursor.getString(cursor
					.getColumnIndex(ColumnMultimedia.UPDATE_MULTIMEDIA)));
		}
		cursor.close();
		return statusUpdateMap;
	}

	/**
	 * Returns the locale string for the museum, or null when it has no language row; museumId is
	 * the key, so at most one row matches.
	 */
	public String selectLanguage(int idMuseum) {

		String language = null;

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idMuseum) };

		// Get language record for the requested museum id
		Cursor cursor = database.query(LANGUAGE_TABLE_NAME, null, ColumnLanguage.MUSEUM_ID_LANGUAGE + " = ? ", clauseArgs, null, null, null);

		if (cursor.moveToFirst())
			language = cursor.getString(cursor.getColumnIndex(ColumnLanguage.LOCALE_LANGUAGE));

		cursor.close();

		return language;
	}

	/**
	 * Returns 0 both when no reading exists for idPage and when the stored time is 0. time sits in
	 * a TEXT column and getInt converts it, so text that is not numeric also reads as 0.
	 */
	public int getReadingTime(int idPage) {
		int time = 0;

		String[] clauseArgs = { String.valueOf(idPage) };
		Cursor cursor = database.query(READING_TABLE_NAME, null, ColumnReading.ID_PAGE_READING + " = ? ", clauseArgs, null, null, null);

		if (cursor.moveToFirst())
			time = cursor.getInt(cursor.getColumnIndex(ColumnReading.TIME_READING));

		cursor.close();
		return time;
	}

	/*
	 * Performs a query to retrieve all items from the readings.
	 */
	public List<Reading> getAllReadings() {

		// Created before the query so a failure inside the loop can still return the rows read so
		// far.
		List<Reading> reading = new ArrayList<>();
		Cursor cursor = database.query(READING_TABLE_NAME, null, null, null, null, null, null);

		// Any exception while reading a row is logged and ends the loop, so the list holds only
		// the readings read before it.
		try {
			while (cursor.moveToNext()) {
				Reading reader = new Reading(cursor.getInt(cursor.getColumnIndex(ColumnReading.ID_PAGE_READING)),
						cursor.getString(cursor.getColumnIndex(ColumnReading.TIME_READING)),
						cursor.getString(cursor.getColumnIndex(ColumnReading.CREATE_DATE_READING)),
						cursor.getInt(cursor.getColumnIndex(ColumnReading.CONNECTION_TYPE_READING)));

				reading.add(reader);

			}
		} catch (Exception e) {
			Log.e("DataSource", "Error reading Readings: " + e.toString());
		}
		// Reached on both paths, after a normal end or after a logged exception.
		cursor.close();

		// Logs every createDate at debug level before the list is returned.
		for (Reading reader : reading)
			Log.d("Readings", "The readings are: " + reader.getCreateDate());

		return reading;
	}

	public void delAllTables() {
	}

	/**
	 * Delete the museum record and its images from memory
	 * 
	 * @param idMuseum
	 */
	public void deleteMuseum(int idMuseum) {

		// The id is bound as an argument for the delete below.
		String[] clauseArgs = { String.valueOf(idMuseum) };

		/* DELETE FILE */
		String imageFilePath = selectMuseum(idMuseum).getImage();
		// Both paths are read before the delete because the row is the only place they are kept;
		// each selectMuseum call runs its own query.
		String iconFilePath = selectMuseum(idMuseum).getIcon();

		// Only this museum's row is removed; artwork, multimedia and language rows that carry the
		// same museumId stay.
		database.delete(MUSEUM_TABLE_NAME, ColumnMuseum.ID_MUSEUM_MUSEUM + " = ?", clauseArgs);

		// deleteFile returns at once for a null path, so a museum saved without an icon or image
		// is handled.
		deleteFile(imageFilePath);
		deleteFile(iconFilePath);
	}

	/**
	 * Delete the artwork record, its images from memory and its augmented
	 * reality record
	 * 
	 * @param idArtwork
	 */
	public void deleteArtwork(int idArtwork) {

		// selectArtWork returns null for an unknown id, so idArtwork must exist or the getIcon
		// call throws NullPointerException before anything is deleted.
		String[] clauseArgs = { String.valueOf(idArtwork) };

		/* DELETE FILE */
		String iconPath = selectArtWork(idArtwork).getIcon();
		String iconAutPath = selectArtWork(idArtwork).getIconAuthor();
		// The third read of the same row also runs selectAR, which decides whether AR rows are
		// removed below.
		ArtWork.AugmentedR ar = selectArtWork(idArtwork).getAr();

		// Multimedia rows that point to this artwork are not removed by this method.
		database.delete(ARTWORK_TABLE_NAME, ColumnArtWork.ID_ARTWORK_ARTWORK + " = ?", clauseArgs);

		deleteFile(iconPath);
		deleteFile(iconAutPath);

		// AR rows are deleted only when selectAR found one; with none there is nothing to remove.
		if (ar != null)
			deleteAR(idArtwork);
	}

	/**
	 * Removes every AR row for the artwork, not just the first, so duplicates go too.
	 */
	public void deleteAR(int artWorkId) {

		String[] clauseArgs = { String.valueOf(artWorkId) };

		database.delete(AR_TABLE_NAME, ColumnAR.ARTWORK_ID + " = ?", clauseArgs);
	}

	/**
	 * Only the row is deleted; unlike deleteMuseum and deleteArtwork, no file is removed here.
	 */
	public void deleteMultimedia(int idMultimedia) {

		// Create array of args for where clause
		String[] clauseArgs = { String.valueOf(idMultimedia) };

		database.delete(MULTIMEDIA_TABLE_NAME, ColumnMultimedia.ID_MULTIMEDIA + " = ?", clauseArgs);
	}

	private void deleteFile(String path) {
		// A record stored without this asset has no path, so there is no file to delete.
		if (path == null)
			return;
		// delete the original file
		File fdelete = new File(path);

		// File.delete returns false instead of throwing when the file is missing, so a path whose
		// file was never written is only logged.
		boolean deleteresult = fdelete.delete();
		// Logged at error level whatever the outcome, with the result printed as true or false.
		Log.e("File", "File " + path + " deleted " + deleteresult);
	}

	public void deleteAllReadings() {
		// With a null where clause every reading row is removed.
		database.delete(READING_TABLE_NAME, null, null);
	}

	/**
	 * Base64.DEFAULT accepts line breaks in the input. Malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException, which reaches the insert or update caller before any row is
	 * written.
	 */
	private byte[] intoByte(String stringBase64) {

		return Base64.decode(stringBase64, Base64.DEFAULT);
	}

	/**
	 * Byte size of a bitmap's pixels: before API 12 it is row bytes times height, later
	 * getByteCount, which gives the same product. A 100x50 ARGB_8888 bitmap has 400 row bytes, so
	 * 20000.
	 */
	protected int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	/**
	 * This method delete many files inside a folder specified in the path to do
	 * this, goes through each file to access and delete it directly.
	 * 
	 * @param dir
	 *            - Must only receive a directory to destroy and inside it other
	 *            files can exist or not.
	 */
	private static boolean cleanCache(File dir) {
		// A null or non-existent path reaches the final else and returns false.
		if (null != dir && dir.isDirectory()) {
			// list returns null when the directory cannot be read, and the loop then throws
			// NullPointerException; the callers in this class catch it.
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = cleanCache(new File(dir, children[i]));
				// Stops at the first child that cannot be deleted, so that child, the rest after
				// it and the directory itself remain.
				if (!success) {
					return false;
				}
			}
			// The directory goes last, after its children, because File.delete fails on a
			// directory that is not empty.
			return dir.delete();
		} else if (null != dir && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/* Creates table */
	private static final String STRING_TYPE = "TEXT";
	/**
	 * SQLite's type-name rules give DOUBLE columns REAL affinity and DATE columns NUMERIC
	 * affinity.
	 */
	private static final String DOUBLE_TYPE = "DOUBLE";
	private static final String INTEGER_TYPE = "INTEGER";
	private static final String DATE_TYPE = "DATE";

	/**
	 * Shared by the queries and the schema scripts; ARTWORK_TABLE_NAME and MUSEUM_TABLE_NAME also
	 * prefix the asset directory names passed to saveAsset.
	 */
	private static final String AUTHORS_TABLE_NAME = "Authors";
	private static final String ARTWORK_TABLE_NAME = "Artwork";
	private static final String MUSEUM_TABLE_NAME = "Museum";
	private static final String AR_TABLE_NAME = "ar";
	private static final String MULTIMEDIA_TABLE_NAME = "Multimedia";
	private static final String RELATED_TABLE_NAME = "Related";
	private static final String FAVORITES_TABLE_NAME = "Favorites";
	private static final String LANGUAGE_TABLE_NAME = "language";
	private static final String READING_TABLE_NAME = "Reading";

	/**
	 * Reading table
	 */
	// Constants for column names
	private static class ColumnReading {

		/**
		 * Holds the artwork id taken from getArtWorkId; the readings are matched on this column.
		 */
		public static final String ID_PAGE_READING = "pageId";
		/**
		 * TEXT column, though getReadingTime reads it with getInt.
		 */
		public static final String TIME_READING = "time";
		public static final String CREATE_DATE_READING = "createDate";
		public static final String CONNECTION_TYPE_READING = "connection";
	}

	/**
	 * Statement used to create the objects table
	 */
	public static final String CREATE_READING_SCRIPT = "CREATE TABLE " + READING_TABLE_NAME + " ( " + ColumnReading.ID_PAGE_READING
			+ " " + INTEGER_TYPE + ", " + ColumnReading.TIME_READING + " " + STRING_TYPE + ", " + ColumnReading.CREATE_DATE_READING + " "
			+ STRING_TYPE + ", " + ColumnReading.CONNECTION_TYPE_READING + " " + INTEGER_TYPE + " )";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_READING_SCRIPT = "DROP TABLE IF EXISTS " + READING_TABLE_NAME;

	/**
	 * Favorites table
	 */
	// Constants for column names
	private static class ColumnFavorites {

		/**
		 * The only two columns of the favorites table, which has no primary key.
		 */
		public static final String ID_FAVORITES = "idPlaces";
		public static final String UPDATE_FAVORITES = "statusDate";
	}

	/**
	 * Statement used to create the objects table
	 */
	public static final String CREATE_FAVORITES_SCRIPT = "CREATE TABLE " + FAVORITES_TABLE_NAME + " ( " + ColumnFavorites.ID_FAVORITES
			+ " " + INTEGER_TYPE + ", " + ColumnFavorites.UPDATE_FAVORITES + " " + DATE_TYPE + " )";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_TABLE_FAVORITES = "DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME;

	/**
	 * Language table
	 */
	// Constants for column names
	private static class ColumnLanguage {

		/**
		 * Primary key of the language table, so each museum has at most one locale.
		 */
		public static final String MUSEUM_ID_LANGUAGE = "museumId";
		public static final String LOCALE_LANGUAGE = "localeLanguage";
	}

	/**
	 * Statement used to create the objects table
	 */
	public static final String CREATE_LANGUAGE_SCRIPT = "CREATE TABLE " + LANGUAGE_TABLE_NAME + " ( " + ColumnLanguage.MUSEUM_ID_LANGUAGE
			+ " " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, " + ColumnLanguage.LOCALE_LANGUAGE + " " + STRING_TYPE + " )";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_LANGUAGE_SCRIPT = "DROP TABLE IF EXISTS " + LANGUAGE_TABLE_NAME;

	/*
	 * AUTHORS TABLE
	 */

	// Constants for column names
	private static class ColumnAuthors {

		/**
		 * Primary key of the authors table.
		 */
		public static final String ID_AUTHOR_AUTHORS = "authorId";
		public static final String NAME_AUTHORS = "name";
		public static final String INFO_AUTHORS = "info";
		public static final String STATUS_DATE_AUTHORS = "statusDate";
		public static final String ICON_AUTHORS = "icon";
	}

	// Constants for create statements
	// Statement used to create the table
	public static final String CREATE_AUTHORS_SCRIPT = "CREATE TABLE " + AUTHORS_TABLE_NAME + " ( " + ColumnAuthors.ID_AUTHOR_AUTHORS
			+ " " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, " + ColumnAuthors.NAME_AUTHORS + " " + STRING_TYPE + ", "
			+ ColumnAuthors.INFO_AUTHORS + " " + STRING_TYPE + ", " + ColumnAuthors.STATUS_DATE_AUTHORS + " " + STRING_TYPE + ", "
			+ ColumnAuthors.ICON_AUTHORS + " " + STRING_TYPE + " ) ";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_AUTHORS_SCRIPT = "DROP TABLE IF EXISTS " + AUTHORS_TABLE_NAME;

	/*
	 * Art work TABLE
	 */

	// Constants for column names
	private static class ColumnArtWork {

		/**
		 * Primary key of the artwork table; updates, deletes and AR lookups all match on it.
		 */
		public static final String ID_ARTWORK_ARTWORK = "artWorkId";
		public static final String ID_MINOR_ARTWORK = "minorId";
		public static final String NAME_ARTWORK = "name";
		public static final String INFO_ARTWORK = "info";
		public static final String DATE_ARTWORK = "date";
		public static final String TECHNIC_ARTWORK = "technic";
		public static final String ICON_ARTWORK = "icon";
		public static final String ID_RELATION_ARTWORK = "relationId";
		public static final String ID_AUTHOR_ARTWORK = "authorId";
		public static final String INFO_AUTHOR_ARTWORK = "infoAuthor";
		public static final String DATE_AUTHOR_ARTWORK = "dateAuthor";
		public static final String ICON_AUTHOR_ARTWORK = "iconAuthor";
		public static final String ID_PACK_ARTWORK = "packId";
		public static final String ID_MUSEUM_ARTWORK = "museumId";
		/**
		 * Read back as a string in selectArtworkStatusUpdate, keyed by artWorkId.
		 */
		public static final String UPDATE_ARTWORK = "statusUpdate";
		public static final String NAME_AUTHOR_ARTWORK = "nameAuthor";
		public static final String NEXT_ARTWORK = "next";
		public static final String IS_READ_ARTWORK = "isRead";
		public static final String SIGN_LANGUAGE = "signlanguage";
		public static final String PDF_ARTWORK = "pdf";
		/**
		 * The trailing underscore keeps the name distinct from the SQL keyword ORDER, so it can
		 * stand unquoted in the ORDER BY of selectArtWorksList.
		 */
		public static final String ORDER_ARTWORK = "order_";
		/**
		 * INTEGER column, read with getInt and passed as the last constructor argument.
		 */
		public static final String ITALIC_ARTWORK = "italic";

	}

	// Constants for create statements
	// Statement used to create the table
	public static final String CREATE_ARTWORK_SCRIPT = "CREATE TABLE " + ARTWORK_TABLE_NAME + " ( " +

	ColumnArtWork.ID_ARTWORK_ARTWORK + " " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, " +

	ColumnArtWork.ID_MINOR_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.NAME_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.INFO_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.DATE_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.TECHNIC_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.ICON_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.ID_RELATION_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.ID_AUTHOR_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.INFO_AUTHOR_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.DATE_AUTHOR_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.ICON_AUTHOR_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.ID_PACK_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.ID_MUSEUM_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.UPDATE_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.NAME_AUTHOR_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.NEXT_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.IS_READ_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.SIGN_LANGUAGE + " " + STRING_TYPE + ", " +

	ColumnArtWork.PDF_ARTWORK + " " + STRING_TYPE + ", " +

	ColumnArtWork.ORDER_ARTWORK + " " + INTEGER_TYPE + ", " +

	ColumnArtWork.ITALIC_ARTWORK + " " + INTEGER_TYPE +

	" ) ";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_ARTWORK_SCRIPT = "DROP TABLE IF EXISTS " + ARTWORK_TABLE_NAME;

	/*
	 * MULTIMEDIA TABLE
	 */

	// Constants for column names
	private static class ColumnMultimedia {

		/**
		 * Primary key of the multimedia table.
		 */
		public static final String ID_MULTIMEDIA = "idMultimedia";
		public static final String URL_MULTIMEDIA = "url";
		public static final String TYPE_MULTIMEDIA = "type";
		/**
		 * Left unchanged by updateMultimediaRecord, which does not put it.
		 */
		public static final String NUMBER_MULTIMEDIA = "numberMultimedia";
		public static final String UPDATE_MULTIMEDIA = "statusDate";
		public static final String AUTO_PLAY_MULTIMEDIA = "autoPlay";
		public static final String ID_ARTWORK_MULTIMEDIA = "idArtwork";
		/**
		 * Holds the absolute file path returned by saveAsset, or null when no bytes were given.
		 */
		public static final String PATH_MULTIMEDIA = "path";

	}

	// Constants for create statements
	// Statement used to create the table
	public static final String CREATE_MULTIMEDIA_SCRIPT = "CREATE TABLE " + MULTIMEDIA_TABLE_NAME + " ( " +

	ColumnMultimedia.ID_MULTIMEDIA + " " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, " +

	ColumnMultimedia.ID_ARTWORK_MULTIMEDIA + " " + INTEGER_TYPE + ", " +

	ColumnMultimedia.NUMBER_MULTIMEDIA + " " + INTEGER_TYPE + ", " +

	ColumnMultimedia.UPDATE_MULTIMEDIA + " " + STRING_TYPE + ", " +

	ColumnMultimedia.AUTO_PLAY_MULTIMEDIA + " " + INTEGER_TYPE + ", " +

	ColumnMultimedia.TYPE_MULTIMEDIA + " " + STRING_TYPE + ", " +

	ColumnMultimedia.URL_MULTIMEDIA + " " + STRING_TYPE + ", " +

	ColumnMultimedia.PATH_MULTIMEDIA + " " + STRING_TYPE + " )";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_MULTIMEDIA_SCRIPT = "DROP TABLE IF EXISTS " + MULTIMEDIA_TABLE_NAME;

	/*
	 * AugmentedR TABLE
	 */

	// Constants for column names
	private static class ColumnAR {

		/**
		 * Links an AR row to its artwork; the AR table has no key, so one artwork can have several
		 * rows.
		 */
		public static final String ARTWORK_ID = "artWorkId";
		public static final String ID_AR = "arId";
		public static final String CHROMA = "chroma";
		public static final String MODEL_HEIGHT = "model_height";
		public static final String MODEL_TYPE = "model_type";
		public static final String MODEL_URL = "model_url";
		public static final String MODEL_WIDTH = "model_width";
		public static final String MODEL_X = "model_x";
		public static final String MODEL_Y = "model_y";
		public static final String MODEL_Z = "model_z";
		public static final String TARGET_HEIGHT = "target_height";
		public static final String TARGET_URL = "target_url";
		public static final String TARGET_WIDTH = "target_width";

	}

	// Constants for create statements
	// Statement used to create the table
	public static final String CREATE_AR_SCRIPT = "CREATE TABLE " + AR_TABLE_NAME + " ( " +

	ColumnAR.ID_AR + " " + INTEGER_TYPE + ", " +

	ColumnAR.ARTWORK_ID + " " + INTEGER_TYPE + ", " +

	ColumnAR.CHROMA + " " + INTEGER_TYPE + ", " +

	ColumnAR.MODEL_HEIGHT + " " + DOUBLE_TYPE + ", " +

	ColumnAR.MODEL_TYPE + " " + INTEGER_TYPE + ", " +

	ColumnAR.MODEL_URL + " " + STRING_TYPE + ", " +

	ColumnAR.MODEL_WIDTH + " " + DOUBLE_TYPE + ", " +

	ColumnAR.MODEL_X + " " + DOUBLE_TYPE + ", " +

	ColumnAR.MODEL_Y + " " + DOUBLE_TYPE + ", " +

	ColumnAR.MODEL_Z + " " + DOUBLE_TYPE + ", " +

	ColumnAR.TARGET_HEIGHT + " " + DOUBLE_TYPE + ", " +

	ColumnAR.TARGET_URL + " " + STRING_TYPE + ", " +

	ColumnAR.TARGET_WIDTH + " " + DOUBLE_TYPE +

	" )";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_AR_SCRIPT = "DROP TABLE IF EXISTS " + AR_TABLE_NAME;

	/*
	 * MUSEUM TABLE
	 */

	// Constants for column names
	private static class ColumnMuseum {

		/**
		 * Primary key of the museum table; updates, deletes and language rows match on it.
		 */
		public static final String ID_MUSEUM_MUSEUM = "museumId";
		/**
		 * Start of the ten-id range that selectMuseumsMajor maps to this museum.
		 */
		public static final String ID_MAJOR_MUSEUM = "majorId";
		public static final String NAME_MUSEUM = "name";
		public static final String INFO_MUSEUM = "info";
		public static final String ADDRESS_MUSEUM = "address";
		public static final String LATITUDE_MUSEUM = "latitude";
		public static final String LONGITUDE_MUSEUM = "longitude";
		public static final String HOURS_MUSEUM = "hours";
		public static final String TEL_MUSEUM = "tel";
		public static final String URL_MUSEUM = "url";
		public static final String WEB_SERVER_MUSEUM = "webServer";
		public static final String ICON_MUSEUM = "icon";
		public static final String IMAGE_MUSEUM = "image";
		public static final String ID_PAYPAL_MUSEUM = "id_paypal";
		/**
		 * The string read by selectMuseumsStatusUpdate for each museum.
		 */
		public static final String UPDATE_MUSEUM = "statusUpdate";
		public static final String IS_ACTIVE_MUSEUM = "isActive";
		public static final String IS_FREE_MUSEUM = "isFree";
		public static final String BANNER_MUSEUM = "banner";
		public static final String MOBILE_DATA_MUSEUM = "mobileData";
	}

	// Constants for create statements
	// Statement used to create the table
	public static final String CREATE_MUSEUM_SCRIPT = "CREATE TABLE " + MUSEUM_TABLE_NAME + " ( " +

	ColumnMuseum.ID_MUSEUM_MUSEUM + " " + INTEGER_TYPE + " PRIMARY KEY NOT NULL, " +

	ColumnMuseum.ID_MAJOR_MUSEUM + " " + INTEGER_TYPE + ", " +

	ColumnMuseum.NAME_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.INFO_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.ADDRESS_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.LATITUDE_MUSEUM + " " + DOUBLE_TYPE + ", " +

	ColumnMuseum.LONGITUDE_MUSEUM + " " + DOUBLE_TYPE + ", " +

	ColumnMuseum.HOURS_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.TEL_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.URL_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.WEB_SERVER_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.ICON_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.IMAGE_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.ID_PAYPAL_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.UPDATE_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.IS_ACTIVE_MUSEUM + " " + INTEGER_TYPE + ", " +

	ColumnMuseum.IS_FREE_MUSEUM + " " + INTEGER_TYPE + "," +

	ColumnMuseum.BANNER_MUSEUM + " " + STRING_TYPE + ", " +

	ColumnMuseum.MOBILE_DATA_MUSEUM + " " + STRING_TYPE +

	" ) ";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_MUSEUM_SCRIPT = "DROP TABLE IF EXISTS " + MUSEUM_TABLE_NAME;

	/*
	 * RELATED TABLE
	 */

	// Constants for column names
	private static class ColumnRelated {

		/**
		 * The related table's columns; only the create script uses them, as isEmptyRelated selects
		 * every column.
		 */
		public static final String ID_ARTWORK_RELATED = "artWorkId";
		public static final String NAME_RELATED = "name";
		public static final String DATE_RELATED = "statusDate";
		public static final String AUTHOR_RELATED = "author";
		public static final String ICON_RELATED = "icon";

	}

	/**
	 * Joined with the path argument in saveAsset, and getDir then adds its own app_ prefix, so
	 * Museum3 becomes app_Assets_Museum3.
	 */
	private final String PATH_STORAGE = "Assets_";

	/**
	 * No column is declared as primary key, so rows with the same artWorkId can coexist.
	 */
	public static final String CREATE_RELATED_SCRIPT = "CREATE TABLE " + RELATED_TABLE_NAME + " ( " +

	ColumnRelated.ID_ARTWORK_RELATED + " " + INTEGER_TYPE + ", " +

	ColumnRelated.NAME_RELATED + " " + STRING_TYPE + ", " +

	ColumnRelated.DATE_RELATED + " " + STRING_TYPE + ", " +

	ColumnRelated.AUTHOR_RELATED + " " + STRING_TYPE + ", " +

	ColumnRelated.ICON_RELATED + " " + STRING_TYPE + " ) ";

	/**
	 * Statement used to drop the table
	 */
	public static final String DROP_RELATED_SCRIPT = "DROP TABLE IF EXISTS " + RELATED_TABLE_NAME;
}
