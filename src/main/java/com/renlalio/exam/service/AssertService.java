/*
 * Unpacks bundled database and image archives from the app's assets into its internal files
 * directory, and decodes images from there. reset copies each zip out of assets, then unzips it
 * into path_root. getDrawable reads from the "img" folder that the resource archive produces.
 * Every path is a static field built at class load from the application context.
 */
package com.renlalio.exam.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.download_refactor.util.KFile;
import com.renlalio.exam.utils.FileUtils;
import com.renlalio.exam.utils.SimpleLog;

import java.io.File;

public class AssertService{
	
	public static final String EXAMDB_NAME = "exam.db";
	public static final String EXAM_ZIP_NAME = "exam.zip";
	
	public static final String RES_ZIP_NAME = "res.zip";
	
	/**
	 * JuziApp's context must be available before this class loads, or initializing this field
	 * fails.
	 */
	public static String path_root = JuziApp.getAppContext().getFilesDir().toString();
	public static String file_db = path_root + "/" + EXAMDB_NAME;
	public static String file_dbzip = path_root + "/" + EXAM_ZIP_NAME;
	
	public static String file_reszip = path_root + "/" + RES_ZIP_NAME;
	
	public static String path_subj1 = path_root + "/" + "1/"; 
	public static String path_subj4 = path_root + "/" + "4/"; 
	
	public static void reset(boolean force) {
		try {
			File file = new File(file_db);
			
			// Without force, the database archive is extracted only when exam.db is absent.
			if(!file.exists() || force) {
				FileUtils.copyAssetsFile(JuziApp.getAppContext(), EXAM_ZIP_NAME, new File(file_dbzip));
				KFile.unZipFile(file_dbzip, path_root);
			}
			
			// The presence of the "img" directory serves as the marker that the resource archive
			// has already been unpacked.
			file = new File(path_root + "/img");
			if(!file.exists() || force) {
				FileUtils.copyAssetsFile(JuziApp.getAppContext(), RES_ZIP_NAME, new File(file_reszip));
				
				KFile.unZipFile(file_reszip, path_root);
			}
		} catch (Exception e) {
			SimpleLog.e( AssertService.class.toString(), "SqliteDbManager::initData exception" + e);
		}
	}
	
	public static Drawable getDrawable(String picName) {
		String path = path_root + "/img/" + picName;
		File file = new File(path);
		
		BitmapDrawable drawable = null;
		// Returns null when the image file does not exist.
		if(file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}
}
