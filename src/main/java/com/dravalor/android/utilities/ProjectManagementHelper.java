package com.dravalor.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSaveArrangementCompleteListener;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class ProjectManagementHelper {

  
  /**
   * The "Autosave" folder is created under the internal files directory on first use; mkdir
   * creates only this last level.
   */
  public static String getDefaultAutoSavePath(Context appContext) {
    String path = appContext.getFilesDir().getAbsolutePath();
    path = path + "/Autosave";

    File autoSaveDir = new File(path);
    if (!autoSaveDir.exists()) {
      autoSaveDir.mkdir();
    }

    return path;
  }

  /**
   * Only direct entries are deleted. A subdirectory that is not empty stays, because File.delete
   * fails on it.
   */
  public static void clearAutoSaveDir(Context appContext) {
    File dir = new File(getDefaultAutoSavePath(appContext));
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        new File(dir, children[i]).delete();
      }
    }

  }


  /**
   * Returns the default Project directory path.
   * 
   * Uses the external storage root and an app specific subdir.
   * 
   */
  public static String getDefaultProjectDirPath() {
    // mkdirs creates the missing parent folders too. Its result is not checked, so the returned
    // path may not exist yet.
    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movie Edit Touch/Projects");
    if (!file.exists()) {
      file.mkdirs();
    }
    return file.getAbsolutePath();
  }

  /**
   * This loads a arrangement from the default project directory
   * 
   * @param projectname name of the arrangement
   */
  public static void loadProject(Context context, ProjectAdapter projectAdapter, String projectname) {

    // free the current arrangement
    IArrangement currentArrangement = projectAdapter.getCurrentArrangement();
    if (currentArrangement != null) {
      // Removal of the current arrangement is requested before the new load, so the loaded
      // arrangement replaces it.
      projectAdapter.removeArrangementAsync(currentArrangement);
    }

    // create a new arrangement instance
    String dirPath = getDefaultProjectDirPath();
    // The name is passed without extension, e.g. "Trip" gives ".../Movie Edit
    // Touch/Projects/Trip.mxpl".
    String fileName = dirPath + File.separator + projectname + ".mxpl";
    projectAdapter.loadArrangementAsync(fileName);
  }
  
  
  /**
   * This checks if a project exists
   * 
   * @param projectname name of the project
   * @param dirPath path where it is saved.
   * 
   */
  public static boolean checkExistence(String projectname, String dirPath) {

    // projectname is expected without extension; ".mxpl" is appended here as in the load and save
    // methods.
    String absoluteFilePath = dirPath + File.separator + projectname + ".mxpl";
    File f = new File(absoluteFilePath);
    return f.exists();

  }


  /**
   * This loads a arrangement
   * 
   * @param projectname name of the arrangement
   * @param dirPath path where it is saved.
   */
  public static void loadProject(Context context, ProjectAdapter projectAdapter, String projectname, String dirPath) {
    // free the current arrangement

    IArrangement currentArrangement = projectAdapter.getCurrentArrangement();
    if (currentArrangement != null) {
      projectAdapter.removeArrangementAsync(currentArrangement);
    }

    // create a new arrangement instance

    File f = new File(dirPath);
    if (!f.exists()) {
      // mkdir creates only the last path level, so the parent of dirPath must already exist.
      f.mkdir();
    }

    String fileName = dirPath + File.separator + projectname + ".mxpl";
    projectAdapter.loadArrangementAsync(fileName);
  }


  /**
   * This saves a project
   * 
   * @param mydirpath the path to the container directory
   * @param projectname name of the project
   */
  public static void saveProject(Context context, ProjectAdapter projectAdapter, String projectname, String mydirpath) {

    // Null, empty or dot-prefixed names are skipped silently: nothing is saved and no
    // save-complete listener fires.
    if (projectname != null && isValidName(projectname)) {

      File f = new File(mydirpath);
      if (!f.exists()) {
        f.mkdir();
      }

      String fullPath = mydirpath + File.separator + projectname + ".mxpl";
      projectAdapter.saveArrangementAsync(projectAdapter.getCurrentArrangement(), fullPath);
    }
  }

  private static boolean isValidName(String name) {
    // A leading dot would produce a hidden file, e.g. ".x.mxpl".
    return !(name.startsWith(".") || name.equals(""));
  }

  /**
   * deletes a project from the default project directory
   * 
   * @return true if the project file could be deleted
   */
  public static boolean deleteProject(Context context, String projectname) {
    String path = getDefaultProjectDirPath();
    String fileName = path + File.separator + projectname + ".mxpl";
    File f = new File(fileName);

    // Returns false when no such file exists.
    return f.delete();
  }


  /**
   * deletes a project
   * 
   * @return true if the project file could be deleted
   */
  public static boolean deleteProject(Context context, String projectname, String mydirpath) {
    String fileName = mydirpath + File.separator + projectname + ".mxpl";
    File f = new File(fileName);

    return f.delete();
  }


  /**
   * saves the path and the modification time of the current project to the prefs
   * 
   * @param path path of the project file
   */
  public static void saveCurrentProjectToPref(Context context, String path) {
    // Get the SharedPreferences
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    SharedPreferences.Editor _sharedPrefEditor = sharedPref.edit();

    // The full path is stored under this key; ProjectPreferenceContainer derives the project name
    // from it.
    _sharedPrefEditor.putString("preference_currentprojectname_key", path);
    

    if (path != null) {
      File f = new File(path);
      // lastModified is 0 for a missing file, so 0 means "path stored but file absent" while -1
      // means "no project".
      _sharedPrefEditor.putLong("preference_currentprojecttime_key", f.lastModified());
    } else {
      _sharedPrefEditor.putLong("preference_currentprojecttime_key", -1);
    }

    // make sure that changes are written back
    _sharedPrefEditor.commit();
  }


  /**
   * returns the current project path from persistent storage
   */
  public static ProjectPreferenceContainer loadCurrentProjectFromPreferences(Context context) {
    // Get the SharedPreferences
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    String path = sharedPref.getString("preference_currentprojectname_key", null);
    // The -1 default matches the value written for a null path.
    Long lastmodified = sharedPref.getLong("preference_currentprojecttime_key", -1);

    ProjectPreferenceContainer container = new ProjectPreferenceContainer(path, lastmodified);

    return container;

  }


  /**
   * gets the path for saving a project in the default project directory, based on the name.
   * 
   * @return the path, or null when the name is empty
   */
  public static String getDefaultProjectPathFromName(String name) {
    if (TextUtils.isEmpty(name)) {
      return null;
    }
    String dir = getDefaultProjectDirPath();
    String path = dir + File.separator + name + ".mxpl";

    return path;
  }


  /**
   * gets the path for auto saving a project, based on the name.
   * 
   * @return the path, or null when the name is empty
   */
  public static String getAutoSaveProjectPathFromName(String name, Context appContext) {

    if (TextUtils.isEmpty(name)) {
      return null;
    }
    String path = ProjectManagementHelper.getDefaultAutoSavePath(appContext);
    path += File.separator + name + ".mxpl";

    return path;
  }


  /**
   * saves the project to the auto save directory
   * 
   * @param run optional callback for when the saving is completed
   */
  public static void autoSave(ProjectAdapter projectAdapter, Context applicationContext, final Runnable run) {
    // skip autosave when empty
    if (projectAdapter == null || isArrangementEmpty(projectAdapter.getCurrentArrangement())) {
      return;
    }

    final ProjectPreferenceContainer preferenceContainer = loadCurrentProjectFromPreferences(applicationContext);
    
    // Autosave runs only when a project path with a derivable name is stored; otherwise run is
    // never called. The directory is cleared before saving so it holds a single .mxpl, which
    // getAutoSaveFile expects.
    if (preferenceContainer.getName() != null && !preferenceContainer.getName().isEmpty()) {
      if (run != null) {
        projectAdapter.addOnSaveArrangementCompleteListener(new OnSaveArrangementCompleteListener() {
          @Override
          public void onSaveCurrentArrangementComplete(IArrangement arrangement) {
            // The listener removes itself so run fires only for the first completed save.
            projectAdapter.removeOnSaveArrangementCompleteListener(this);
            run.run();
          }
        });
      }

      // clear the dir first
      ProjectManagementHelper.clearAutoSaveDir(applicationContext);
      // now write the project
      ProjectManagementHelper.saveProject(applicationContext, projectAdapter, preferenceContainer.getName(), getDefaultAutoSavePath(applicationContext));

    }
  }


  /**
   * returns the file that contains the auto save arrangement
   * 
   * @return the file, or null if there is none
   */
  public static File getAutoSaveFile(Context context) {
    File extStorageDir = new File(ProjectManagementHelper.getDefaultAutoSavePath(context));

    // listFiles returns null when the directory is missing or cannot be read.
    File[] list = extStorageDir.listFiles();
    if (list == null) {
      return null;
    }

    for (File f : list) {
      // The match ignores case, e.g. "X.MXPL" counts. The first match in listing order is
      // returned, and that order is not sorted.
      if (f.getName().toLowerCase(Locale.US).endsWith(".mxpl")) { // when a arrangement exists, it must be in the root and ends with
                                                                  // mxpl
        return f;
      }
    }

    // if we reach this, there is no autosave file
    return null;
  }


  // empty when there is no arrangement or both track 0 and track 2 have no entries
  private static boolean isArrangementEmpty(IArrangement arr) {
    return (arr == null || (!(arr.getPlaylistEntries(0).size() > 0) && arr.getPlaylistEntries(2).size() <= 0));
  }


  /**
   * returns true if no plentry is in the arrangement
   */
  public static boolean isCurrentArrangementEmpty() {
    // Uses the singleton adapter rather than one passed in.
    ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
    return isArrangementEmpty(projectAdapter.getCurrentArrangement());
  }


  /**
   * Returns the default Fonts directory path.
   * 
   * Uses the external storage root and an app specific subdir.
   * 
   */
  public static String getDefaultFontsDirPath() {
    // Same layout as the project directory: the folder sits next to "Projects" under the external
    // storage root.
    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movie Edit Touch/Fonts");
    if (!file.exists()) {
      file.mkdirs();
    }
    return file.getAbsolutePath();
  }

  
  
  /**
   * creates a default name based on the current date that does not exist yet in the default project directory
   */
  public static String createDefaultProjectName() {
    String name = "Movie";
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // The name has the form "Movie-yyyy-MM-dd". The US locale keeps the digits ASCII whatever the
    // device language.
    name += "-" + dateFormat.format(new Date());

    int counter = 0;
    // make sure that name does not exist
    File f = new File(getDefaultProjectPathFromName(name));
    if (f.exists()) {
      // iterate till success
      while (true) {
        // Suffixes start at " (1)" and count up until a free name is found. A file created before
        // saving can still take the name.
        ++counter;
        String newName = name + " (" + counter + ")";
        f = new File(getDefaultProjectPathFromName(newName));
        if (!f.exists()) {
          // free
          name = newName;
          break;
        }
      }
    }

    return name;
  }
  
  
  /**
   * Checks if File is contained in the current arrangement
   * 
   * @return true when file is part of the current arrangement
   */
  public static boolean isFilePartOfCurrentArrangement(File file) {
    ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
    if(projectAdapter!=null && projectAdapter.getCurrentArrangement()!=null) {
      // Only track 0 is searched, comparing the file's absolute path with each entry's file name
      // exactly.
      Collection<WeakReference<IPlaylistEntry> > entries = projectAdapter.getCurrentArrangement().getPlaylistEntries(0);

      for (WeakReference<IPlaylistEntry> e : entries) {
        if(file.getAbsolutePath().equals(e.get().getFileName())) {
          return true;
        }
      }
    }
    
    return false;
  }

}
