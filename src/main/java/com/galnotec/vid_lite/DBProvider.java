/*
 * Read-only content provider for other callers. openFile hands out read-only descriptors for files
 * in the files, database or shared_prefs directory, chosen by the URI fragment. query lists file
 * names in the files directory, or preference files named with facebook. getType is used to return
 * one stored preference value as a string. Write operations do nothing, and every caller-supplied
 * name passes through resolveInside before a file is opened.
 */
package com.galnotec.vid_lite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provide DB, Photos and contents of the "shared_prefs" directory,
 * and selected preference values through getType()
 *
 */

public class DBProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// No rows are ever removed; zero affected is reported.
		return 0;
	}

	// Returns the value of the preference named by the last path segment, or "" for unknown names
	@Override
	public String getType(Uri uri) {
		final String showAlert="show_alert";
		final String VK_id="VK_id";
		final String VK_token="VK_token";
		final String FB_id="FB_id";
		final String FB_token="FB_token";
		final String OK_token="OK_token";
		final String Sound_name="Sound_name";
		final String PlaySound="PlaySound";
		final String SdfApp="SdfApp";
		final String currTheme="theme";
		final String showVK="showVK";
		final String showFB="showFB";
		final String showOK="showOK";
		final String showAstro="showAstro";
		final String showAstroname="showAstroname";
		final String Def_sound="Def_sound";


		// Each key below has its own default, and booleans come back as "true" or "false". For
		// example, PlaySound with no stored value gives "true", and theme gives "Dark".
		String tp="";
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getContext());
		// The ifs are independent but the names all differ, so at most one assigns tp.
		String pathSegment= uri.getLastPathSegment();
		if(pathSegment.contentEquals(showAlert)){
			tp=String.valueOf(prefs.getBoolean("show_alert", false));}
		if(pathSegment.contentEquals(VK_id)){
			tp=prefs.getString("VK_id", "");}
		if(pathSegment.contentEquals(VK_token)){
			tp=prefs.getString("VK_token", "");}
		if(pathSegment.contentEquals(FB_id)){
			tp=prefs.getString("FB_id", "");}
		if(pathSegment.contentEquals(FB_token)){
			tp=prefs.getString("FB_token", "");}
		if(pathSegment.contentEquals(OK_token)){
			tp=prefs.getString("OK_token", "");}
		if(pathSegment.contentEquals(Sound_name)){
			tp=prefs.getString("Sound_name", "");}
		if(pathSegment.contentEquals(PlaySound)){
			tp=String.valueOf(prefs.getBoolean("PlaySound", true));}
		if(pathSegment.contentEquals(SdfApp)){
			tp=prefs.getString("SdfApp", "");}
		if(pathSegment.contentEquals(currTheme)){
			tp=prefs.getString("theme", "Dark");}
		if(pathSegment.contentEquals(showVK)){
			tp=String.valueOf(prefs.getBoolean("showVK", false));}
		if(pathSegment.contentEquals(showFB)){
			tp=String.valueOf(prefs.getBoolean("showFB", false));}
		if(pathSegment.contentEquals(showOK)){
			tp=String.valueOf(prefs.getBoolean("showOK", false));}
		if(pathSegment.contentEquals(showAstro)){
			tp=String.valueOf(prefs.getBoolean("showAstro", true));}
		if(pathSegment.contentEquals(showAstroname)){
			tp=String.valueOf(prefs.getBoolean("showAstroname", true));}
		if(pathSegment.contentEquals(Def_sound)){
			tp=String.valueOf(prefs.getBoolean("Def_sound", false));}


		return tp;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are ignored and no URI is returned.
		return null;
	}

	@Override
	public boolean onCreate() {
		// Nothing is set up here; preferences and directories are looked up per call through
		// getContext().
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)  throws FileNotFoundException {
		File f;
		// The fragment picks the base directory and the last path segment the file name. Any other
		// fragment, or none, fails with FileNotFoundException.
		String name=uri.getLastPathSegment();
		if("photo".equals(uri.getFragment())){
			f=resolveInside(getContext().getFilesDir(),name);}
		else if("db".equals(uri.getFragment())){
			// Base is the directory holding the named database, so name must resolve to that file
			// or a sibling of it.
			f=resolveInside(getContext().getDatabasePath(name).getParentFile(),name);}
		else if("facebook".equals(uri.getFragment())){
			f=resolveInside(new File(getContext().getApplicationInfo().dataDir, "shared_prefs"),name);}
		else{
			throw new FileNotFoundException(uri.toString());}
		// The file is opened read-only whatever mode the caller asked for.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY );
	}

	/**
	 * Joins name to base and rejects the result unless its canonical path lies inside base.
	 * Segments such as "../x", or links leading out of base, are refused.
	 */
	private static File resolveInside(File base, String name) throws FileNotFoundException {
		File f=new File(base,name);
		try {
			// The trailing separator stops a sibling with a longer name from passing: base
			// /a/files accepts /a/files/p.jpg but not /a/files2/p.jpg.
			String basePath=base.getCanonicalPath()+File.separator;
			if(!f.getCanonicalPath().startsWith(basePath)){
				throw new FileNotFoundException(name);}
		} catch (IOException e) {
			throw new FileNotFoundException(name);
		}
		return f;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {


		// One column, name, with a row per file; an unrecognised segment yields an empty cursor.
		MatrixCursor mat=new MatrixCursor(new String[]{"name"});
		String fragment= uri.getLastPathSegment();
		if(fragment.contentEquals("photo")){
			File cacheDir = getContext().getFilesDir();
			for(File fl:cacheDir.listFiles()){
				mat.addRow(new Object[]{fl.getName()});
			}
		}
		if(fragment.contentEquals("facebook")){
			File cacheDir =  new File(getContext().getApplicationInfo().dataDir, "shared_prefs");
			for(File fl:cacheDir.listFiles()){
				// Only shared preference files whose name contains "facebook" are listed.
				if(fl.getName().contains("facebook")){
					mat.addRow(new Object[]{fl.getName()});}
			}
		}

		return mat;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Updates are ignored and zero is reported.
		return 0;
	}

}
