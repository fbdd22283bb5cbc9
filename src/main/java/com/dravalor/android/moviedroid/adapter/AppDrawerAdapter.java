/*
 * Builds and shows the rows of the app drawer: an optional purchase row, a new/save row, a
 * continue row for an auto-saved project when nothing is open, the saved projects newest first,
 * and a final My Movies row. reloadEntries fills _entries, and getView picks a view builder by
 * entry type. Thumbnails load on background worker tasks and are kept in an LruCache keyed by list
 * position. Inner listener classes handle delete, rename, save, open and new-project clicks, and
 * close the hosting activity with a result code and an intent. The constructor registers a
 * project-error listener on the ProjectAdapter singleton, and clear() removes it again.
 */
package com.dravalor.android.moviedroid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.appdrawer.DrawerItemContinue;
import com.dravalor.android.moviedroid.gui.appdrawer.DrawerItemMyMovies;
import com.dravalor.android.moviedroid.gui.appdrawer.DrawerItemNewSave;
import com.dravalor.android.moviedroid.gui.appdrawer.DrawerItemProject;
import com.dravalor.android.moviedroid.gui.appdrawer.DrawerItemPurchase;
import com.dravalor.android.moviedroid.gui.appdrawer.EntryWorkerTask;
import com.dravalor.android.moviedroid.gui.appdrawer.ITEMTYPE;
import com.dravalor.android.moviedroid.gui.appdrawer.MyMoviesItemHolder;
import com.dravalor.android.moviedroid.gui.appdrawer.MyMoviesWorkerTask;
import com.dravalor.android.moviedroid.gui.appdrawer.ProjectDrawerEntry;
import com.dravalor.android.moviedroid.gui.appdrawer.ProjectFile;
import com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel;
import com.dravalor.android.moviedroid.gui.tabbar.OnLockedFeatureButtonClickListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectErrorListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSaveArrangementCompleteListener;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.ProjectPreferenceContainer;
import com.dravalor.moviedroid.AppDrawerActivity;
import com.dravalor.moviedroid.MyMoviesActivity;
import com.dravalor.moviedroid.vimapp.ProjectAction;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The Adapter of the drawer activity for projects within the app.
 * 
 */
public class AppDrawerAdapter extends BaseAdapter {

  /**
   * Capacity given to the thumbnail cache below: 16 * 1024 * 1024 = 16777216.
   */
  private final static int _cacheSize = 16 * 1024 * 1024;
  private final static String TAG = AppDrawerAdapter.class.getSimpleName(); 
  private final AppDrawerActivity _appDrawerActivity;
  /**
   * Shared comparator that reloadEntries uses to put saved projects in newest-first order.
   */
  private final ModificationDateComparator _modDateComparator = new ModificationDateComparator();
  /**
   * Ordered rows behind getCount, getItem and getView. reloadEntries rebuilds this list, and an
   * entry's index here is also its key in _cache.
   */
  private final ArrayList<ProjectDrawerEntry> _entries = new ArrayList<ProjectDrawerEntry>();
  /**
   * Thumbnails keyed by list position. EntryWorkerTask receives this cache when started from
   * loadProjectBitmap, and clearCache empties it after deletes and saves.
   */
  private final LruCache<Integer, Bitmap> _cache = new LruCache<Integer, Bitmap>(_cacheSize);
  /**
   * One holder shared by every MyMoviesWorkerTask that createMenuView starts.
   */
  private final MyMoviesItemHolder _myMoviesItemHolder = new MyMoviesItemHolder();
  /**
   * Replaced by each call to save(). The error listener reads it so that it can unregister the
   * completion callback of a failed save.
   */
  private OnSaveArrangementCompleteListener _onSaveArrangementListener;
  private final OnNewProjectSelectListener _onNewProjectSelectListener;
  private final OnSaveButtonListener _onSaveButtonListener;
  /**
   * Current project reference, read from preferences at construction and again after an auto-save.
   * Its name marks the matching row active and seeds the save dialog's default name.
   */
  private ProjectPreferenceContainer _projectRefContainer;
  /**
   * Name of the last long-clicked project, whose row is also drawn active. An empty string means
   * none, and it is reset to empty after a delete.
   */
  private String _longClickedProject = "";

  
  /**
   * The order of these steps matters. _projectRefContainer must be loaded before
   * OnSaveButtonListener is built, because that constructor reads it to pick the initial project
   * name. The error listener added here stays registered until clear() runs. reloadEntries runs
   * last, so the first getCount already sees all rows.
   */
  public AppDrawerAdapter(AppDrawerActivity appDrawerActivity) {
    this._appDrawerActivity = appDrawerActivity;
    _projectRefContainer = ProjectManagementHelper.loadCurrentProjectFromPreferences(getActivity());
    this._onNewProjectSelectListener = new OnNewProjectSelectListener();
    this._onSaveButtonListener = new OnSaveButtonListener(appDrawerActivity, this);
    ProjectAdapter.getInstance().addOnProjectErrorListener(_onProjectErrorListener);
    this.reloadEntries();
  }

  /**
   * Loads all projects and rebuilds the drawer entries
   */
  public synchronized void reloadEntries() {
    // Saved projects and auto-saves come from two separate directories, and both lists go through
    // the same filename filter.
    ArrayList<ProjectFile> projects = loadProjectFiles();
    ArrayList<ProjectFile> autoSaveProjects = loadAutoSaveProjectFiles();
    // Only the saved projects are sorted. The auto-save list keeps the order that listFiles
    // returns, so the continue row shows whichever auto-save is listed first.
    Collections.sort(projects, _modDateComparator);
    // When an arrangement is open, the continue row is hidden and the save button is enabled.
    IArrangement currentArrangement = ProjectAdapter.getInstance().getCurrentArrangement();
    // The list is cleared before rebuilding so that rows from an earlier load are not duplicated.
    _entries.clear();
    // Example: with the purchase button shown, an open arrangement and three saved projects, the
    // list becomes PURCHASE, NEWSAVE, three project rows, MENU, which is six rows in all.
    if (_appDrawerActivity.isPurchaseButtonShown()) {
      _entries.add(new ProjectDrawerEntry(ITEMTYPE.PURCHASE));
    }
    _entries.add(new ProjectDrawerEntry(ITEMTYPE.NEWSAVE));
    // A continue row appears only when no arrangement is open and at least one auto-save file
    // exists.
    if (currentArrangement == null && autoSaveProjects.size() != 0) {
      _entries.add(new ProjectDrawerEntry(ITEMTYPE.CONTINUE, autoSaveProjects.get(0)));
    }
    for (ProjectFile pf : projects) {
      _entries.add(new ProjectDrawerEntry(pf));
    }
    // The menu row is added after the project loop, so it is always the last row.
    _entries.add(new ProjectDrawerEntry(ITEMTYPE.MENU));
    // Clearing these temporary lists does not touch the entries, which keep their own references
    // to the ProjectFile objects.
    projects.clear();
    autoSaveProjects.clear();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // An out-of-range position with no recycled view fails with a RuntimeException instead of
    // returning a view.
    if (position >= _entries.size() && convertView == null) {
      throw new RuntimeException("No Entry found at specified position");
    }
    final ProjectDrawerEntry entry = _entries.get(position);
    // Each builder receives convertView so that the row wrapper can reuse a recycled view. A type
    // without a case here returns convertView unchanged.
    switch (entry.getType()) {
      case PURCHASE:
        convertView = createPurchaseView(parent, convertView);
        break;
      case ITEM:
        convertView = createItemView(parent, position, convertView);
        break;
      case CONTINUE:
        convertView = createContinueView(parent, position, convertView);
        break;
      case NEWSAVE:
        convertView = createNewSaveView(parent, convertView);
        break;
      case MENU:
        convertView = createMenuView(parent, position, convertView);
        break;
    }
    return convertView;
  }

  /**
   * Creates a recent item view with its content and initially retrieves the
   * needed bitmap from file. On scrolling the created item view is reused from
   * the view holder.
   * 
   * @param position
   *          the position of the item
   * @param convertView
   *          the previous convertView
   * @return a populated view
   */
  private View createItemView(ViewGroup parent, int position, View convertView) {
    final DrawerItemProject item = new DrawerItemProject(getActivity(),parent, convertView);
    final ProjectFile projectFile = _entries.get(position).getProjectFile();
    // The && binds tighter than ||, so a row is active if it matches the current project name or
    // the long-clicked name, ignoring case in both. Example: current name "Trip" and file name
    // "trip" gives an active row.
    if (_projectRefContainer.getName() != null && _projectRefContainer.getName().equalsIgnoreCase(projectFile.getNameWithoutExtension()) || _longClickedProject.equalsIgnoreCase(projectFile.getNameWithoutExtension())) {
      item.setActive(true);
    }else{
      item.setActive(false);
    }
    // The name is passed through getNameWithoutExtensionTrimmed with 20 as its limit.
    item.projectNameTextView.setText(projectFile.getNameWithoutExtensionTrimmed(20));
    // On a cache hit the bitmap is shown right away. On a miss, an async load starts, and that
    // load is given the cache so later binds of this position can hit.
    final Bitmap bitmap = getCache().get(position);
    if (bitmap == null) {
      loadProjectBitmap(item.backGroundImageView,projectFile,position);
    } else {
      item.backGroundImageView.setImageBitmap(bitmap);
      item.backGroundImageView.setVisibility(View.VISIBLE);
    }
    // All listeners are rebuilt on every bind, so a recycled view acts on the entry now at this
    // position and not on the one it showed before.
    item.deleteButton.setOnClickListener(new OnDeleteButtonListener(_entries.get(position), this));
    item.titleButton.setOnClickListener(new OnTitleButtonListener(getActivity(), projectFile, this, item.projectNameTextView));
    item.getItemView().setOnClickListener(new OnProjectSelectListener(_entries.get(position)));
    item.projectContentTextView.setText(projectFile.getLastModified());
    // A long press marks this row as long-clicked unless it is already active, then redraws the
    // list so the highlight appears. Returning false reports the long press as not handled.
    item.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (!item.isActive()) {
          _longClickedProject = projectFile.getNameWithoutExtension();
        }
        notifyDataSetChanged();
        return false;
      }
    });
    return item.getItemView();
  }

  /**
   * Creates a purchase item view.
   * 
   * @param parent
   *          the parent view
   * @param convertView
   *          the convert view
   * @return a populated view
   */
  private View createPurchaseView(ViewGroup parent, View convertView) {
    DrawerItemPurchase item = new DrawerItemPurchase(getActivity(), parent,convertView);
    // The locked-feature listener is given an empty string as its second argument.
    item.getItemView().setOnClickListener(new OnLockedFeatureButtonClickListener(getActivity(), ""));
    return item.getItemView();
  }

  /**
   * The continue row shows the auto-save name (limit 20) and its last-modified text, joined by one
   * space, and opens that file's path when clicked.
   */
  private View createContinueView(ViewGroup parent, int position,View convertView) {
    final DrawerItemContinue item = new DrawerItemContinue(getActivity(), parent, convertView);
    final ProjectFile file = _entries.get(position).getProjectFile();
    String tempName = file.getNameWithoutExtensionTrimmed(20);
    tempName += " " + file.getLastModified();
    item.projectContentTextView.setText(tempName);
    // This row reads from the same position-keyed cache as the project rows.
    final Bitmap bitmap = getCache().get(position);
    if (bitmap == null) {
      loadProjectBitmap(item.backGroundImageView, file, position);
    } else {
      item.backGroundImageView.setImageBitmap(bitmap);
      item.backGroundImageView.setVisibility(View.VISIBLE);
    }
    item.getItemView().setOnClickListener(new OnContinueProjectSelectListener(_entries.get(position)));
    return item.getItemView();
  }

  /**
   * Creates the save and new button view
   * 
   * @param parent
   *          the parent view
   * @param convertView
   *          the convert view
   * @return a populated view
   */
  private View createNewSaveView(ViewGroup parent, View convertView) {
    final DrawerItemNewSave item = new DrawerItemNewSave(getActivity(), parent, convertView);
    item.newButton.setOnClickListener(this._onNewProjectSelectListener);
    item.saveContinueButton.setOnClickListener(_onSaveButtonListener);
    // Saving is possible only while an arrangement is open. The same check guards openSaveDialog
    // as well.
    if (ProjectAdapter.getInstance().getCurrentArrangement() == null) {
      item.disableSaveButton();
    } else {
      item.enableSaveButton();
    }
    return item.getItemView();
  }

  private View createMenuView(ViewGroup parent, int position, View convertView) {
    final DrawerItemMyMovies holder = new DrawerItemMyMovies(getActivity(), parent, convertView);
    holder.getItemView().setOnClickListener(new OnMyMovieSelectListener());
    // A new load starts only when cancelPotentialWork returns true for this image view. The
    // AsyncDrawable placed on the view keeps a reference to the task so that a later bind of the
    // same view can find it.
    if (MyMoviesWorkerTask.cancelPotentialWork(holder.backGroundImageView)) {
      final MyMoviesWorkerTask task = new MyMoviesWorkerTask(holder.getImageViews(), holder.projectContentTextView, getActivity(), _myMoviesItemHolder);
      holder.backGroundImageView.setImageDrawable(new MyMoviesWorkerTask.AsyncDrawable(getActivity().getResources(), null, task));
      // THREAD_POOL_EXECUTOR lets loads for several rows run in parallel rather than one after
      // another on AsyncTask's default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }
    return holder.getItemView();
  }

  /**
   * Tries to load the thumbnail and associates the view with its task. This
   * allows aborting a bitmap load task if the view is reused for another item
   * (whether a ImageLoad- or a {@link EntryWorkerTask})
   * 
   * @param imageView
   *          the view to populate
   * @param projectFile
   *          the project where the bitmap should be loaded from
   */
  private void loadProjectBitmap(ImageView imageView, ProjectFile projectFile,int position) {
    // A recycled image view may still carry either kind of task, so both are checked. Because ||
    // short-circuits, the MyMovies check runs only when the entry check returns false.
    if (EntryWorkerTask.cancelPotentialWork(position, imageView) || MyMoviesWorkerTask.cancelPotentialWork(imageView)) {
      final EntryWorkerTask task = new EntryWorkerTask(imageView, projectFile, getCache());
      // The placeholder drawable carries the task, which ties this view to its pending load until
      // the task sets the bitmap.
      EntryWorkerTask.AsyncDrawable asyncDrawable = new EntryWorkerTask.AsyncDrawable(getActivity().getResources(), null, task);
      imageView.setImageDrawable(asyncDrawable);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {
    return _entries.size();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(int position) {
    // An index past the end yields null instead of throwing.
    return position >= _entries.size() ? null : _entries.get(position);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int position) {
    // The id is the entry's hashCode, or 0 for an index past the end.
    return position >= _entries.size() ? 0 : _entries.get(position).hashCode();
  }


  /**
   * @return the _cache
   */
  public LruCache<Integer, Bitmap> getCache() {
    return _cache;
  }

  /**
   * @return the hosting activity
   */
  private Activity getActivity() {
    return this._appDrawerActivity;
  }

  /**
   * Empties the rows and the cache and unregisters the error listener added in the constructor.
   * After this, getCount returns 0 until reloadEntries runs again.
   */
  public void clear() {
    clearEntries();
    clearCache();
    ProjectAdapter.getInstance().removeOnProjectErrorListener(_onProjectErrorListener);
  }

  public void clearEntries() {
    _entries.clear();
  }

  public void clearCache() {
    _cache.evictAll();
  }

  /**
   * Removes the entry and deselects all remaining entries.
   * 
   * @param entry
   *          the entry to remove
   * @return true if the entry was removed
   */
  public boolean removeEntry(ProjectDrawerEntry entry) {
    // Removal uses the entry's equals. The selection flag is then reset on every remaining entry,
    // and the list is redrawn.
    boolean returnValue = _entries.remove(entry);
    for (ProjectDrawerEntry otherEntry : _entries) {
      otherEntry.setSelected(false);
    }
    notifyDataSetChanged();
    return returnValue;
  }

  /**
   * Asks for confirmation before deleting the project of the given entry.
   * 
   * @param entry
   *          the entry to delete
   * @param parentAdapter
   *          the adapter holding the entry
   */
  private void openDeleteDialog(final ProjectDrawerEntry entry,final AppDrawerAdapter parentAdapter) {
    // Cancel only closes the dialog. OK deletes the file first and then removes the row.
    new DialogBuilder(this._appDrawerActivity)
        .setTitle(R.string.dialog_delete_project_title)
        .setMessage(R.string.dialog_delete_project_text)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, final int which) {
            entry.getProjectFile().delete();
            parentAdapter.removeEntry(entry);
            // The cache is keyed by position, and removing a row shifts every later position, so
            // cached bitmaps would otherwise appear on the wrong rows.
            clearCache();
            parentAdapter.notifyDataSetChanged();
            // The highlight is reset so that no row stays marked by an earlier long press.
            _longClickedProject = "";
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create()
        .show();
  }

  /**
   * Loads all auto saved projects from the auto save directory.
   */
  private ArrayList<ProjectFile> loadAutoSaveProjectFiles() {
    ArrayList<ProjectFile> projectArray = new ArrayList<ProjectFile>();
    final String dirString = ProjectManagementHelper.getDefaultAutoSavePath(getActivity().getApplicationContext());
    final File extStorageDir = new File(dirString);
    // listFiles returns null when the path is not a readable directory, and in that case an empty
    // list is returned.
    File[] files = extStorageDir.listFiles(_projectFilenameFilter);
    if (files != null) {
      for (File f : files) {
        projectArray.add(new ProjectFile(f, getActivity().getApplicationContext()));
      }
    }
    return projectArray;
  }

  /**
   * Loads all saved projects from the default project directory.
   */
  private ArrayList<ProjectFile> loadProjectFiles() {
    ArrayList<ProjectFile> projectArray = new ArrayList<ProjectFile>();
    final String dirString = ProjectManagementHelper.getDefaultProjectDirPath();
    final File extStorageDir = new File(dirString);
    // Same handling as for auto-saves: a missing or unreadable directory gives an empty list.
    File[] files = extStorageDir.listFiles(_projectFilenameFilter);
    if (files != null) {
      for (File f : files) {
        projectArray.add(new ProjectFile(f, getActivity().getApplicationContext()));
      }
    }
    return projectArray;
  }

  // Filter to select only .mxpl files
  private final FilenameFilter _projectFilenameFilter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.endsWith(".mxpl") || name.endsWith(".MXPL");
    }
  };

  /**
   * Reacts only to errors whose action equals the SAVEARRANGEMENT ordinal, and only after a save
   * has set a completion listener. It unregisters that listener so the dialog's success path never
   * runs, then logs the error and shows a toast.
   */
  private final OnProjectErrorListener _onProjectErrorListener = new OnProjectErrorListener() {

    @Override
    public void onProjectError(int errorcode, int action) {
      if (action == ProjectAction.SAVEARRANGEMENT.ordinal() && _onSaveArrangementListener != null) {
        ProjectAdapter.getInstance().removeOnSaveArrangementCompleteListener(_onSaveArrangementListener);
        Debug.e(TAG, "Error on saving the Project");
        Toast.makeText(AppDrawerAdapter.this.getActivity(), R.string.appdrawer_save_error, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Sorts from youngest to oldest file
   * 
   */
  public class ModificationDateComparator implements Comparator<ProjectFile> {

    @Override
    public int compare(ProjectFile lhs, ProjectFile rhs) {
      // The arguments are swapped to give descending order. Example: lhs modified at 2000 and rhs
      // at 1000 gives Long.compare(1000, 2000) = -1, so lhs comes first. Long.compare also avoids
      // the overflow that subtracting the values could cause.
      return Long.compare(rhs.getFile().lastModified(), lhs.getFile().lastModified());
    }

  }

  /**
   * Listens to the Save Button click and displays the save dialog. The dialog
   * has to be closed on save arrangement complete event, on error a toast
   * should be displayed.
   * 
   */
  class OnSaveButtonListener implements View.OnClickListener {

    private AppDrawerActivity _activity;
    private AppDrawerAdapter _adapter;
    /**
     * Name offered in the save dialog. It is updated after each successful save, so the next
     * dialog starts with the last saved name.
     */
    private String _projectName;
    
    /**
     * Constructor
     * 
     * @param appDrawerActivity
     * @param appDrawerAdapter
     */
    public OnSaveButtonListener(AppDrawerActivity appDrawerActivity, AppDrawerAdapter appDrawerAdapter) {
      this._activity = appDrawerActivity;
      this._adapter = appDrawerAdapter;
      // A fresh default name is generated when there is no current name or when it equals the
      // localized default name. Otherwise the current project's name is offered.
      String defaultName  = this._activity.getString(R.string.default_projectname);
      String currentName = _projectRefContainer!=null?_projectRefContainer.getName():null;
      if (TextUtils.isEmpty(currentName) || currentName.equals(defaultName)) {
        this._projectName = ProjectManagementHelper.createDefaultProjectName();
      } else {
        this._projectName = AppDrawerAdapter.this._projectRefContainer.getName();
      }
    }

    /**
     * Displays a question for replacing existing files with the new chosen file
     * name. Depends on the result :
     * <ol>
     * <li>on no dismisses the dialog</li>
     * <li>on yes the project will be overwritten with the new one</li>
     * </ol>
     * 
     * @param projectName
     *          the new chosen name for the current project
     */
    private void openOverrideDialog(final String projectName, final DialogInterface saveDialog) {

      // The message is built as text1 + " '" + name + "' " + text2.
      String text = this._activity.getString(R.string.dialog_overrideproject_text1);
      text += " '";
      text += projectName;
      text += "' ";
      text += this._activity.getString(R.string.dialog_overrideproject_text2);
      new DialogBuilder(this._activity)
          .setTitle(R.string.dialog_overrideproject_override)
          .setMessage(text)
          .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Continue saves with the save dialog still open, so the success callback can
              // dismiss it. Cancel dismisses the save dialog as well, which abandons the save.
              save(saveDialog, projectName);
            }
          })
          .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              saveDialog.dismiss();
            }
          })
          .create().show();
    }

    /**
     * Opens the dialog for save the current arrangement. On success the dialog
     * should be dismissed.
     */
    @SuppressLint("InflateParams") 
    private void openSaveDialog() {
      // With no open arrangement, only a toast is shown and no dialog opens.
      if (ProjectAdapter.getInstance().getCurrentArrangement() == null) {
        Toast.makeText(this._activity, R.string.dialog_save_error_no_project, Toast.LENGTH_SHORT).show();
      } else {
        final LayoutInflater inflater = this._activity.getLayoutInflater();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        final View saveDialogView = inflater.inflate(R.layout.dialog_savebutton, null);
        final FloatLabel projectNameView = (FloatLabel) saveDialogView.findViewById(R.id.dialog_save_projectname);
        final ProgressBar progressBar = (ProgressBar) saveDialogView.findViewById(R.id.dialog_save_progress);
        final CheckBox checkBoxExport  =  (CheckBox) saveDialogView.findViewById(R.id.dialog_save_export);
        projectNameView.setText(this._projectName);
        // For an empty arrangement, export is forced off and cannot be changed. Otherwise the
        // checkbox starts from the stored preference, which defaults to true, and each toggle is
        // written back.
        if (ProjectManagementHelper.isCurrentArrangementEmpty()) {
          checkBoxExport.setChecked(false);
          checkBoxExport.setEnabled(false);
        } else {
          boolean checked = preferences.getBoolean("preference_export_after_save", true);
          checkBoxExport.setChecked(checked);
          checkBoxExport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences.Editor editor = preferences.edit();
              editor.putBoolean("preference_export_after_save", isChecked);
              // commit writes the preference synchronously before returning.
              editor.commit();
            }
          });
        }
        new DialogBuilder(this._activity)
        .setTitle(R.string.dialog_save_title)
        .setView(saveDialogView)
        .setCancelable(true)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.dialog_save_button_text,
            new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int which) {
            String projectName = projectNameView.getText().toString();
            // The export choice is stored on the activity before saving, because the success
            // callback reads it to decide how the activity closes.
            _activity.setExportAfterSave(checkBoxExport.isChecked());
            // check existence
            if (ProjectManagementHelper.checkExistence(projectName, ProjectManagementHelper.getDefaultProjectDirPath())) {
              openOverrideDialog(projectName, dialog);
            } else {
              save(dialog, projectName);
            }
            // The progress bar is shown on both paths, including while the override question is
            // still open.
            progressBar.setVisibility(View.VISIBLE);
          }

        }).create().show();
      }
    }

    private void save(final DialogInterface alertDialog, final String projectName) {
      // The completion listener is registered before saving starts, so a completion reported
      // during saveProject is not missed.
      _onSaveArrangementListener = new OnSaveArrangementCompleteListener() {
        @Override
        public void onSaveCurrentArrangementComplete(IArrangement arrangement) {
          // The dialog is dismissed on the thread that delivers the callback. Everything after
          // that runs on the UI thread.
          alertDialog.dismiss();
          // The reference to this listener is captured so the runnable below can unregister it.
          OnSaveArrangementCompleteListener completeListener = this;
          // Only execute on UI Thread
          AppDrawerAdapter.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The cache is cleared before reloadEntries because positions may change. A toast
              // confirms the save, the project is saved again under projectName, the list is
              // rebuilt, and this listener is removed. closeNice then gets 2150 when
              // export-after-save is set, and -1 otherwise.
              _adapter.clearCache();
              Toast.makeText(_activity, R.string.dialog_save_success, Toast.LENGTH_SHORT).show();
              ProjectManagementHelper.saveProject(getActivity().getApplicationContext(), ProjectAdapter.getInstance(), projectName,ProjectManagementHelper.getDefaultProjectDirPath());
              _projectName = projectName;
              _adapter.reloadEntries();
              _adapter.notifyDataSetChanged();
              ProjectAdapter.getInstance().removeOnSaveArrangementCompleteListener(completeListener);
              if(_activity.isExportAfterSave()){
                _activity.closeNice(2150);
              }else{
              _activity.closeNice(-1);   
              }
            }
          });
        }
      };
      ProjectAdapter.getInstance().addOnSaveArrangementCompleteListener(_onSaveArrangementListener);
      final Context appContext = getActivity().getApplicationContext();
      
      
      // The project is saved to the project directory and also auto-saved. When the auto-save
      // finishes, its path for this name is stored in preferences and the current-project
      // reference is reloaded, so the highlight follows the new name.
      ProjectManagementHelper.saveProject(appContext, ProjectAdapter.getInstance(), projectName,ProjectManagementHelper.getDefaultProjectDirPath());
      ProjectManagementHelper.autoSave(ProjectAdapter.getInstance(), appContext, new Runnable(){
        @Override
        public void run() {
          String path = ProjectManagementHelper.getAutoSaveProjectPathFromName(projectName, appContext);
          ProjectManagementHelper.saveCurrentProjectToPref(appContext,path);
          AppDrawerAdapter.this._projectRefContainer = ProjectManagementHelper.loadCurrentProjectFromPreferences(appContext);
          
        }});
    }

    @Override
    public void onClick(View v) {
      this.openSaveDialog();
    }
  }

  class OnTitleButtonListener implements View.OnClickListener {

    /**
     * The project file this row renames.
     */
    ProjectFile _entry;
    AppDrawerAdapter _parentAdapter;
    TextView _textView;
    final Context _context;

    public OnTitleButtonListener(Context context, ProjectFile entry, AppDrawerAdapter parentAdapter, TextView textView) {
      _entry = entry;
      _parentAdapter = parentAdapter;
      _context = context;
      _textView = textView;
    }

    /**
     * Displays the question if existing projects should be overridden.
     * 
     * @param toRename
     *          the current entry to be renamed
     * @param toOverride
     *          the current entry to be overridden
     */
    private void openRenameOverrideAlertDialog(final ProjectFile toRename, final ProjectDrawerEntry toOverride) {
      // Confirming deletes the target's file, renames the source to the target's name, and drops
      // the target's row. The renamed row is then marked long-clicked so that it shows as active.
      String text = _appDrawerActivity.getString(R.string.dialog_overrideproject_text1);
      text += " '";
      text += toOverride.getProjectFile().getNameWithoutExtension();
      text += "' ";
      text += _appDrawerActivity.getString(R.string.dialog_overrideproject_text2);
      new DialogBuilder(_appDrawerActivity)
          .setTitle(R.string.dialog_overrideproject_override)
          .setMessage(text)
          .setNegativeButton(R.string.dialog_cancel, null)
          .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String name = toOverride.getProjectFile().getNameWithoutExtension();
              toOverride.getProjectFile().delete();
              toRename.rename(name);
              _entries.remove(toOverride);           
              _longClickedProject=name;
              _parentAdapter.notifyDataSetChanged();
            }
          }).create().show();
    }

    /**
     * Opens the rename dialog for the project.
     */
    @SuppressLint("InflateParams")
    private void openRenameDialog() {
      // The field starts with the current name. Leaving it unchanged does nothing. A name that
      // matches another row exactly, including case, asks before overriding; any other name
      // renames the file and updates the visible label directly.
      View dialogView = LayoutInflater.from(this._context).inflate(R.layout.dialog_renamebutton, null);
      final FloatLabel projectNameExitText = (FloatLabel) dialogView.findViewById(R.id.dialog_title_projectname);
      projectNameExitText.setText(this._entry.getNameWithoutExtension());
      new DialogBuilder(this._context).setTitle(R.string.dialog_rename_title)
          .setView(dialogView)
          .setNegativeButton(R.string.dialog_cancel, null)
          .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (!projectNameExitText.getText().toString().equals(OnTitleButtonListener.this._entry.getNameWithoutExtension())) {
                // check existence
                ProjectDrawerEntry checker = checkExistence(projectNameExitText.getText().toString());
                if (checker != null) {
                  openRenameOverrideAlertDialog(OnTitleButtonListener.this._entry, checker);
                } else {
                  OnTitleButtonListener.this._entry.rename(projectNameExitText.getText().toString());
                  _textView.setText(projectNameExitText.getText().toString());
                  OnTitleButtonListener.this._parentAdapter.notifyDataSetChanged();
                }
              }
            }
          }).create().show();
    }

    @Override
    public void onClick(View v) {
      openRenameDialog();
    }

    /**
     * Checks if the name already exists in one of the entries.
     * 
     * @param name
     *          the name to check
     * @return the project file entry returns if the name was found, otherwise
     *         return null if nothing was found
     */
    private ProjectDrawerEntry checkExistence(final String name) {
      // Linear scan that returns the first entry whose project name equals name exactly, or null
      // if there is none. Entries without a project file are skipped. The row being renamed cannot
      // match itself, because the caller passes only names that differ from its own.
      ProjectDrawerEntry returnValue = null;
      ProjectDrawerEntry entry;
      ProjectFile projectFile;
      Iterator<ProjectDrawerEntry> it = _entries.iterator();
      while (it.hasNext()) {
        entry = it.next();
        projectFile = entry.getProjectFile();
        if (projectFile != null && entry.getProjectFile().getNameWithoutExtension().equals(name)) {
          returnValue = entry;
          break;
        }
      }
      return returnValue;
    }

  }

  class OnDeleteButtonListener implements View.OnClickListener {

    /**
     * Entry whose project the confirmation dialog deletes.
     */
    private final ProjectDrawerEntry _entry;
    private final AppDrawerAdapter _parentAdapter;

    public OnDeleteButtonListener(final ProjectDrawerEntry entry, AppDrawerAdapter parentAdapter) {
      _entry = entry;
      _parentAdapter = parentAdapter;
    }

    @Override
    public void onClick(View v) {
      openDeleteDialog(_entry, _parentAdapter);
    }

  }

  class OnMyMovieSelectListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Opens the My Movies screen for a result with request code 1002.
        final Intent intent = new Intent(getActivity(), MyMoviesActivity.class);
        getActivity().startActivityForResult(intent, 1002);   
    }
  }
  
  class OnNewProjectSelectListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Closes the drawer with result code 3001 and an empty "key_new_projectName" extra.
      Intent intent = new Intent();
      intent.putExtra("key_new_projectName", "");
      _appDrawerActivity.closeNice(3001,intent);
    }

  }

  class OnContinueProjectSelectListener implements View.OnClickListener {

    private final ProjectDrawerEntry _entry;

    public OnContinueProjectSelectListener(final ProjectDrawerEntry entry) {
      _entry = entry;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      // Closes with result code 3004 and the auto-save file's path under "key_load_project_path".
      intent.putExtra("key_load_project_path", _entry.getProjectFile().getPath());
      _appDrawerActivity.closeNice(3004, intent);      
    }
  }

  class OnProjectSelectListener implements View.OnClickListener {

    private final ProjectDrawerEntry _entry;

    public OnProjectSelectListener(final ProjectDrawerEntry entry) {
      _entry = entry;
    }

    private void returnResult() {
      Intent data = new Intent();
      // Closes with result code 3002 and the selected project's path under the same key the
      // continue row uses.
      data.putExtra("key_load_project_path", _entry.getProjectFile().getPath());
      _appDrawerActivity.closeNice(3002, data);
    }

    @Override
    public void onClick(View v) {
      this.returnResult();
    }

  }

}
