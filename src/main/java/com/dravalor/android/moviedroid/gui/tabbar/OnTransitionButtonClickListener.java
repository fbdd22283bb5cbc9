/*
 * Adds or removes the video transition that joins the selected playlist entry to its neighbour in
 * one direction when the transition button is clicked. onClick finds the selection and its
 * neighbour in the current arrangement and stores them, with the arrangement, in weak-reference
 * fields. addRemoveTransition then reads those fields, so it only works after onClick has filled
 * them. Before the change, is1080pVideoAffected checks the clip heights. Unless the stored
 * preference says several full-HD decoders can run, a pair of video clips with either one above
 * 720p gets an information dialog instead of the change.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.preference.PreferenceManager;
import android.view.View;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.application.MovieDroidApplication;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

/**
 * this class registers a listener which adds or removes a video transition
 * between the selected playlist entry and its neighbour in the given direction.
 * 
 * 
 */
public class OnTransitionButtonClickListener extends OnFeatureButtonClickListener {

    /**
     * Set on each click from the project adapter's current arrangement and read again in
     * addRemoveTransition.
     */
    WeakReference<IArrangement> _arrangementReference;
    private WeakReference<IPlaylistEntry> _selectedReference;
    /**
     * The neighbour found by onClick: the entry before the selection for IN, the entry after it
     * for OUT, or null at either end.
     */
    private WeakReference<IPlaylistEntry> _targetReference;
    /**
     * When null, a click can only remove an existing transition, and the 1080p check is skipped.
     */
    private VideoTransition _videoTransition;
    private IMixListEntry.TransitionDirection _transitionDirection;
    /**
     * Read once in the constructor and false when the preference is unset, so later preference
     * changes don't reach an existing listener.
     */
    private boolean _supportsMultiple1080pDecoders;
    
    public IMixListEntry.TransitionDirection getTransitionDirection() {
      return _transitionDirection;
    }
    
    /**
     * Takes effect on the next click, because onClick and addRemoveTransition read the field at
     * that point.
     */
    public void setTransitionDirection(IMixListEntry.TransitionDirection transitionDirection) {
      _transitionDirection = transitionDirection;
    }
    
    public OnTransitionButtonClickListener(final ProjectAdapter projectAdapter, 
        final MainActivityTabs mainActivityTabs, final VideoTransition videoTransition, 
        IMixListEntry.TransitionDirection transitionDirection) {
        super(projectAdapter, mainActivityTabs);
        _videoTransition = videoTransition;
        _transitionDirection = transitionDirection;
        _supportsMultiple1080pDecoders = PreferenceManager.getDefaultSharedPreferences(MovieDroidApplication.getContext())
            .getBoolean("preference_multiple_full_hd_decoder_possible", false);
    }



    @Override
    public void onClick(View v) {
        _selectedReference = _mainActivityTabs.getSelectedPlaylistEntryReference();
        if (_selectedReference != null){
            _arrangementReference = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
            // Entries are walked in order, and every entry other than the selection overwrites
            // _targetReference, so on reaching the selection it holds the preceding entry.
            // Example: with A, B, C and B selected, IN keeps A while OUT replaces it with C. With
            // C selected and OUT, the target becomes null.
            Collection<WeakReference<IPlaylistEntry>> entries = _arrangementReference.get().getPlaylistEntries(0);
            Iterator<WeakReference<IPlaylistEntry>> it = entries.iterator();
            _targetReference = null;
            while (it.hasNext()){
                WeakReference<IPlaylistEntry> currentReference = it.next();
                // Entries are matched by the object they refer to, not by the wrapper. If the
                // selection is never found, the loop ends with the last entry as the target.
                if (currentReference.get() != _selectedReference.get()){
                    _targetReference = currentReference;
                } else {
                    if (_transitionDirection == IMixListEntry.TransitionDirection.OUT){
                        _targetReference = null;
                        if (it.hasNext())
                        {
                            _targetReference = it.next();
                        }
                    }
                    break;
                }                
            }
            if (_videoTransition == null || _supportsMultiple1080pDecoders || !is1080pVideoAffected(_selectedReference, _targetReference)){
                addRemoveTransition(v, _transitionDirection);
            } else {
                show1080pDialog();
            }
            
        }

    }
    
    /**
     * Adds when the button view is not selected and a transition is set. Otherwise it removes the
     * existing transition in that direction, if the selection has one.
     */
    private void addRemoveTransition(View v, IMixListEntry.TransitionDirection transitionDirection){
        IPlaylistEntry target = null;
        if (_targetReference != null){
            target = _targetReference.get();
        }
        // For OUT the selection is the outgoing clip and the neighbour the incoming one. For IN
        // the roles are swapped, so the pair is ordered as it plays.
        IPlaylistEntry transitionOut = (transitionDirection == IMixListEntry.TransitionDirection.OUT ? _selectedReference.get() : target);
        IPlaylistEntry transitionIn = (transitionDirection == IMixListEntry.TransitionDirection.OUT ? target : _selectedReference.get());
        if (!v.isSelected() && _videoTransition != null){
            _projectAdapter.addTransitionAsync(_arrangementReference
                    .get(), transitionOut, transitionIn, _videoTransition);
            // The media player fragment is told about the new transition here, and is told null
            // after a removal.
            _mainActivityTabs.getMediaPlayerFragment().onTransitionButtonSelected(_videoTransition);
        } else {
            // Removal happens only if the selection holds a video mix effect for this direction;
            // otherwise nothing changes.
            if (_selectedReference.get() instanceof IMixEffectUser){
                ITransition transition =((IMixEffectUser) _selectedReference.get()).getMixEffect(ProjectAdapter.MajorType.Video, transitionDirection);
                // remove transition
                if (transition != null){
                    _projectAdapter.removeTransition(_arrangementReference.get(), transitionOut, transitionIn);
                    _mainActivityTabs.getMediaPlayerFragment().onTransitionButtonSelected(null);
                }
            }
        }
    }
    
    /**
     * Check if the transition is in a clip of type Video and if at least one of the two clips is in fullhd.
     * 
     * @param selectedRef Selected PlaylistEntry
     * @param targetRef Target PlaylistEntry
     * @return true if at least one of the clips is in fullhd, false otherwise
     */
    private boolean is1080pVideoAffected(WeakReference<IPlaylistEntry> selectedRef, WeakReference<IPlaylistEntry> targetRef) {
        IPlaylistEntry selectedPLE = null;
        IPlaylistEntry targetPLE = null;
        if (selectedRef != null) {
            selectedPLE = selectedRef.get();
        }
        if (targetRef != null) {
            targetPLE = targetRef.get();
        }
        // A missing neighbour or a cleared reference gives false. Example: heights 1080 and 720
        // give true because 1080 exceeds the 720p height. Heights 720 and 480 give false, as does
        // any pair where one entry is not a Video.
        if (selectedPLE != null && targetPLE != null) {
            int selectedPLEHeight = getHeight(selectedPLE);
            int targetPLEHeight = getHeight(targetPLE);
            if (selectedPLE.getSpecialType() == IPlaylistEntry.SpecialType.Video && targetPLE.getSpecialType() == IPlaylistEntry.SpecialType.Video
                    && (selectedPLEHeight > VideoConstants.VIDEO_RES_720.getHeight() || targetPLEHeight > VideoConstants.VIDEO_RES_720.getHeight())) {
                return true;
            }
        }
        return false;
    }

    private int getHeight(IPlaylistEntry ple) {
        // Entries without metadata or a resolution report 0, which never exceeds the 720p height.
        int height = 0;
        if (ple != null && ple.getMetaData() != null && ple.getMetaData().getVideoRes() != null) {
            height = ple.getMetaData().getVideoRes().getHeight();
        }
        return height;
    }

    /**
     * Shows an information popup about max decoders.
     */
    private void show1080pDialog(){
        // Built on the main activity, and the OK button has no listener of its own.
        DialogBuilder db = new DialogBuilder(_mainActivityTabs);
        db.setTitle(R.string.dialog_multidecoder_error_title).setMessage(R.string.dialog_multidecoder_error_text).setPositiveButton(android.R.string.ok, null).create().show();
    }
}
